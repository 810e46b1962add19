// Stand-in for Sodium MutableQuadViewImpl: a quad being built, with four ARGB vertex colours and the tint index it carries.
package net.caffeinemc.mods.sodium.client.render.frapi.mesh;

import java.util.Arrays;

public class MutableQuadViewImpl {
    private final int[] colors = new int[4];
    private int colorIndex = -1;

    public MutableQuadViewImpl() {
        Arrays.fill(colors, 0xFFFFFFFF);
    }

    public int colorIndex() {
        return colorIndex;
    }

    public MutableQuadViewImpl colorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        return this;
    }

    public boolean hasColor() {
        return colorIndex != -1;
    }

    public int color(int vertex) {
        return colors[vertex];
    }

    public MutableQuadViewImpl color(int vertex, int argb) {
        colors[vertex] = argb;
        return this;
    }
}
