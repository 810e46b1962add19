// Stand-in for Minecraft Options: the client settings the mod reads, with vanilla's defaults.
package net.minecraft.client;

/**
 * Unlike Minecraft's Options, this never loads options.txt, so each value keeps its default until
 * set.
 */
public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("particles", ParticleStatus.ALL);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("screenEffectScale", 1.0D);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
