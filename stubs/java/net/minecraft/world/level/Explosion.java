// Stand-in for Minecraft Explosion: breaks blocks in a rough sphere (by resistance), hurts and pushes entities, may start fires.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }

    private static final ExplosionDamageCalculator DEFAULT_CALCULATOR = new ExplosionDamageCalculator();

    private final Level level;
    @Nullable
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    @Nullable
    private final ParticleOptions particle;
    @Nullable
    private final Holder<SoundEvent> sound;
    private final RandomSource random;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction,
                     @Nullable ParticleOptions particle, @Nullable Holder<SoundEvent> sound) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : DamageSource.explosion();
        this.damageCalculator = calculator != null ? calculator : DEFAULT_CALCULATOR;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.particle = particle;
        this.sound = sound;
        this.random = level.getRandom();
    }

    public void explode() {
        BlockPos centre = BlockPos.containing(x, y, z);
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    double distance = Math.sqrt(pos.distToCenterSqr(x, y, z));
                    if (distance > radius || !level.isLoaded(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    FluidState fluid = level.getFluidState(pos);
                    if (state.isAir() && fluid.isEmpty()) {
                        continue;
                    }
                    // Each block's power is worked out on its own here, so resistant blocks never
                    // shield the blocks behind them as the game's rays do.
                    float power = radius * (0.7F + random.nextFloat() * 0.6F) - (float) distance;
                    float resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid);
                    power -= (resistance + 0.3F) * 0.3F;
                    if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity entity : level.getEntities(source, area)) {
            Vec3 offset = new Vec3(entity.getX() - x, entity.getEyeY() - y, entity.getZ() - z);
            double distance = offset.length();
            if (distance > reach || distance < 1.0E-4) {
                continue;
            }
            double impact = 1.0 - distance / reach;
            // Damage here skips the game's exposure factor, so blocks in between never reduce it,
            // and the push below skips the game's knockback resistance scaling.
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            entity.hurt(damageSource, damage);
            Vec3 push = offset.normalize().scale(impact);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push.x, push.y, push.z));
        }
    }

    public void finalizeExplosion(boolean spawnParticles) {
        if (sound != null) {
            level.playSound(null, x, y, z, sound, SoundSource.BLOCKS, 4.0F, (1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F) * 0.7F);
        }
        if (spawnParticles && particle != null) {
            level.addParticle(particle, x, y, z, 1.0, 0.0, 0.0);
        }
        if (interactsWithBlocks()) {
            for (BlockPos pos : toBlow) {
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) {
                    continue;
                }
                // TRIGGER_BLOCK destroys blocks here just like DESTROY_WITH_DECAY, while the game
                // only triggers them. Decay here drops a whole block's resources with chance
                // 1/radius, instead of going through the game's loot tables.
                boolean drop = blockInteraction == BlockInteraction.DESTROY || random.nextFloat() < 1.0F / radius;
                if (drop) {
                    Block.dropResources(state, level, pos);
                }
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                }
            }
        }
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }
}
