// Stand-in for Minecraft VoxelShape: a block shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB out = boxes.get(0);
        for (AABB box : boxes) {
            out = out.minmax(box);
        }
        return out;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB box : boxes) {
            moved.add(box.move(dx, dy, dz));
        }
        return new VoxelShape(moved);
    }

    public @Nullable BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        AABB bestBox = null;
        for (AABB box : boxes) {
            AABB moved = box.move(pos);
            Vec3 hit = moved.clip(from, to).orElse(null);
            if (hit != null && hit.distanceToSqr(from) < bestDist) {
                best = hit;
                bestDist = hit.distanceToSqr(from);
                bestBox = moved;
            }
        }
        if (best == null) {
            return null;
        }
        // When from lies strictly inside a box, the hit is from itself and faceOf falls through to
        // UP; Minecraft instead reports a point a little way along the ray, with the face opposite
        // the ray's direction and inside set to true.
        return new BlockHitResult(best, faceOf(bestBox, best, from), pos, bestBox.contains(from));
    }

    private static Direction faceOf(AABB box, Vec3 hit, Vec3 from) {
        double eps = 1.0E-6;
        if (Math.abs(hit.x - box.minX) < eps && from.x <= box.minX) {
            return Direction.WEST;
        }
        if (Math.abs(hit.x - box.maxX) < eps && from.x >= box.maxX) {
            return Direction.EAST;
        }
        if (Math.abs(hit.y - box.minY) < eps && from.y <= box.minY) {
            return Direction.DOWN;
        }
        if (Math.abs(hit.y - box.maxY) < eps && from.y >= box.maxY) {
            return Direction.UP;
        }
        if (Math.abs(hit.z - box.minZ) < eps && from.z <= box.minZ) {
            return Direction.NORTH;
        }
        return Math.abs(hit.z - box.maxZ) < eps && from.z >= box.maxZ ? Direction.SOUTH : Direction.UP;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
