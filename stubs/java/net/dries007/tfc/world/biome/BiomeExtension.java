// Stand-in for TFC BiomeExtension: which centred volcano features a biome has and how often.
package net.dries007.tfc.world.biome;

public class BiomeExtension {
    private final boolean volcanic;
    private final float frequency;

    public BiomeExtension(boolean volcanic, float frequency) {
        this.volcanic = volcanic;
        this.frequency = frequency;
    }

    public boolean hasCinderCones() {
        return volcanic;
    }

    public boolean hasStratovolcanoes() {
        return volcanic;
    }

    public boolean hasTuffRings() {
        return volcanic;
    }

    public boolean hasTuyas() {
        return volcanic;
    }

    public float getCenteredFeatureFrequency() {
        return volcanic ? frequency : 0;
    }
}
