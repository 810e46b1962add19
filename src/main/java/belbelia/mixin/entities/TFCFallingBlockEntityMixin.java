package belbelia.mixin.entities;

import net.dries007.tfc.common.entities.misc.TFCFallingBlockEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fix for TFC falling block entities getting stuck on edges or flying around.
 * This mixin improves their stability and reliability.
 */
@Mixin(TFCFallingBlockEntity.class)
public abstract class TFCFallingBlockEntityMixin extends FallingBlockEntity
{
    /**
     * Consecutive ticks with near-zero velocity; any tick with real movement resets it to 0.
     */
    @Unique private int stuckTicks = 0;
    /**
     * Ticks survived. It is only incremented at the end of a tick that did not discard the entity.
     */
    @Unique private int age = 0;

    public TFCFallingBlockEntityMixin(EntityType<? extends FallingBlockEntity> entityType, Level level)
    {
        super(entityType, level);
    }

    /**
     * Runs after TFC's own tick, so the velocity checked is the one left by this tick's movement.
     */
    @Inject(method = "tick", at = @At("TAIL"), cancellable = true)
    private void inject$tick(CallbackInfo ci)
    {
        // If the entity is too old or its chunk is missing, remove it to prevent weirdness
        if (age > 600 || !this.level().hasChunkAt(this.blockPosition()))
        {
            this.discard();
            ci.cancel();
            return;
        }

        Vec3 vel = this.getDeltaMovement();

        // Detect a stuck entity and remove it
        if (vel.lengthSqr() < 0.0001)
        {
            stuckTicks++;
            // Needs 20 consecutive slow ticks; a single faster tick starts the count over.
            if (stuckTicks >= 20) // 1 second of stillness
            {
                this.discard();
                ci.cancel();
                return;
            }
        }
        else
        {
            stuckTicks = 0;
        }

        // The age check runs before this increment, so the entity is discarded on the tick after
        // age passes 600 (about 30 seconds at 20 ticks per second).
        age++;
    }

    // Never report as burning.
    public boolean isOnFire()
    {
        return false;
    }

    // Emit all movement events
    public Entity.MovementEmission getMovementEmission()
    {
        return Entity.MovementEmission.ALL;
    }

    // Disable step-up ability
    public float maxUpStep()
    {
        return 0f;
    }

    // Disable "walking off ledges"
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type)
    {
        return movement;
    }

    // Disable checks for blocks the entity is inside.
    public void tryCheckInsideBlocks()
    {
    }

    // Ignore block speed factors.
    public float getBlockSpeedFactor()
    {
        return 1.0f;
    }

    // Disable pushing
    public boolean isPushable()
    {
        return false;
    }

    /**
     * Pushes are ignored to match isPushable returning false.
     */
    public void push(Entity entity)
    { /* NO-OP */ }

    public void push(Vec3 vector)
    { /* NO-OP */ }

    public void push(double x, double y, double z)
    { /* NO-OP */ }

    public boolean canCollideWith(Entity entity)
    {
        return false;
    }

    public boolean isPickable()
    {
        return false;
    }
}
