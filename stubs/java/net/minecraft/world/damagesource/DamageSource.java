// Stand-in for Minecraft DamageSource: what hurt an entity (message id, fire or not, causing entity).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * Minecraft builds damage sources from registered damage types and reads fire from a tag. Here
 * each is a message id with a fire flag, and the shared ones have no causing entity.
 */
public class DamageSource {
    private static final DamageSource GENERIC = new DamageSource("generic", false, null);
    private static final DamageSource IN_FIRE = new DamageSource("inFire", true, null);
    private static final DamageSource ON_FIRE = new DamageSource("onFire", true, null);
    private static final DamageSource LAVA = new DamageSource("lava", true, null);
    private static final DamageSource EXPLOSION = new DamageSource("explosion", false, null);
    private static final DamageSource LIGHTNING_BOLT = new DamageSource("lightningBolt", false, null);
    private static final DamageSource DROWN = new DamageSource("drown", false, null);

    private final String msgId;
    private final boolean fire;
    private final @Nullable Entity entity;

    public DamageSource(String msgId, boolean fire, @Nullable Entity entity) {
        this.msgId = msgId;
        this.fire = fire;
        this.entity = entity;
    }

    public static DamageSource generic() {
        return GENERIC;
    }

    public static DamageSource inFire() {
        return IN_FIRE;
    }

    public static DamageSource onFire() {
        return ON_FIRE;
    }

    public static DamageSource lava() {
        return LAVA;
    }

    public static DamageSource explosion() {
        return EXPLOSION;
    }

    public static DamageSource lightningBolt() {
        return LIGHTNING_BOLT;
    }

    public static DamageSource drown() {
        return DROWN;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isFire() {
        return fire;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
