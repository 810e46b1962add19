// Stand-in for Minecraft Particle: a client-side moving point with a box, gravity, friction, block collision and a lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Particle {
    private static final double EPSILON = 1.0E-7;

    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float friction = 0.98F;
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // The velocities are kept exactly as given; the game's Particle adds random spread to
        // them, rescales them and adds a small upward push.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // The game's tick can also multiply horizontal motion by 1.1 when a particle's flag asks
        // for it and its Y movement was blocked; this stub has no such step.
        yd -= 0.04D * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);

    public abstract ParticleRenderType getRenderType();

    public AABB getRenderBoundingBox(float partialTicks) {
        return getBoundingBox().inflate(1.0D);
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    protected void setSize(float width, float height) {
        if (width != bbWidth || height != bbHeight || bb == null) {
            bbWidth = width;
            bbHeight = height;
            double half = width / 2.0D;
            double bx = bb == null ? 0 : (bb.minX + bb.maxX) / 2.0D;
            double bz = bb == null ? 0 : (bb.minZ + bb.maxZ) / 2.0D;
            double by = bb == null ? 0 : bb.minY;
            bb = new AABB(bx - half, by, bz - half, bx + half, by + height, bz + half);
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double half = bbWidth / 2.0D;
        bb = new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public void move(double dx, double dy, double dz) {
        double wantX = dx;
        double wantY = dy;
        double wantZ = dz;
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            List<AABB> obstacles = collisionBoxes(bb.expandTowards(dx, dy, dz));
            // Axes are always clipped in the order Y, X, Z here; the game clips Z before X when
            // the Z motion is the larger of the two.
            dy = Entity.clipAxis(1, bb, obstacles, dy);
            AABB moved = bb.move(0, dy, 0);
            dx = Entity.clipAxis(0, moved, obstacles, dx);
            moved = moved.move(dx, 0, 0);
            dz = Entity.clipAxis(2, moved, obstacles, dz);
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            bb = bb.move(dx, dy, dz);
            x = (bb.minX + bb.maxX) / 2.0D;
            y = bb.minY;
            z = (bb.minZ + bb.maxZ) / 2.0D;
        }
        onGround = wantY != dy && wantY < 0;
        if (wantX != dx) {
            xd = 0;
        }
        if (wantZ != dz) {
            zd = 0;
        }
    }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        int x0 = (int) Math.floor(area.minX - EPSILON);
        int y0 = (int) Math.floor(area.minY - EPSILON);
        int z0 = (int) Math.floor(area.minZ - EPSILON);
        int x1 = (int) Math.floor(area.maxX + EPSILON);
        int y1 = (int) Math.floor(area.maxY + EPSILON);
        int z1 = (int) Math.floor(area.maxZ + EPSILON);
        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 4096) {
            return boxes;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    pos.set(bx, by, bz);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (!shape.isEmpty()) {
                        for (AABB box : shape.toAabbs()) {
                            boxes.add(box.move(bx, by, bz));
                        }
                    }
                }
            }
        }
        return boxes;
    }

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return level.hasChunkAt(pos) ? LevelRenderer.getLightColor(level, pos) : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + x + ", " + y + ", " + z + " age=" + age + "/" + lifetime + "]";
    }
}
