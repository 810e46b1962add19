// Stand-in for Minecraft Vec2: an immutable float 2D vector.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vec2 scale(float factor) {
        return new Vec2(x * factor, y * factor);
    }

    public Vec2 add(Vec2 other) {
        return new Vec2(x + other.x, y + other.y);
    }

    public Vec2 normalized() {
        float length = length();
        return length < 1.0E-4F ? ZERO : new Vec2(x / length, y / length);
    }

    @Override
    public boolean equals(Object o) {
        // Float.compare makes -0.0F unequal to 0.0F, unlike Minecraft's Vec2.equals(Vec2), which
        // compares with ==.
        return o instanceof Vec2 v && Float.compare(v.x, x) == 0 && Float.compare(v.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(x) + Float.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
