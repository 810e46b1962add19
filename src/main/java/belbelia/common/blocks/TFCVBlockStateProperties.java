package belbelia.common.blocks;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class TFCVBlockStateProperties
{
    /**
     * Burn level of soil, grass and logs: 0 is unburnt and 10 is fully charred.
     */
    public static final IntegerProperty CHARRED = IntegerProperty.create("charred", 0, 10);
    /**
     * A fully charred log that fire can bring down together with its tree.
     */
    public static final BooleanProperty SCORCHED = BooleanProperty.create("scorched");
    /**
     * A fluid source that formed on its own rather than being placed by a player.
     */
    public static final BooleanProperty NATURAL = BooleanProperty.create("natural");
    /**
     * Extra age on fire that drives its smoke, next to the vanilla age used for spreading.
     */
    public static final IntegerProperty FIRE_AGE = IntegerProperty.create("fire_age", 0, 15);
    public static final IntegerProperty MINERAL_AMOUNT = IntegerProperty.create("mineral_amount", 0, 8);
}
