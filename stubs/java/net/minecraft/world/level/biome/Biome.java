// Stand-in for Minecraft Biome: a biome with only its temperature.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public float getBaseTemperature() {
        return temperature;
    }
}
