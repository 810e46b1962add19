// Stand-in for Minecraft Player: a named living entity that can sneak and respawns in place on death.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private boolean shiftKeyDown;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        refreshDimensions();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The pose is ignored here, while Minecraft gives a smaller box for crouching, swimming
        // and sleeping.
        return getType().getDimensions().withEyeHeight(1.62F);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return shiftKeyDown;
    }

    @Override
    public void die(DamageSource source) {
        // No respawn screen here: the player comes back at once where it fell.
        setHealth(getMaxHealth());
        clearFire();
        setAirSupply(getMaxAirSupply());
        removeAllEffects();
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
