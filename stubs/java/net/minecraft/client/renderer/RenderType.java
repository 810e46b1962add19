// Stand-in for Minecraft RenderType: a named render layer with its vertex format; no GL state behind it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.BLOCK);
    private static final RenderType CUTOUT = new RenderType("cutout", DefaultVertexFormat.BLOCK);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.BLOCK);
    public static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", DefaultVertexFormat.BLOCK);

    private final String name;
    private final VertexFormat format;

    protected RenderType(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public VertexFormat format() {
        return format;
    }

    /**
     * Every type reports quads here, whereas Minecraft's line types, among others, use other draw
     * modes.
     */
    public VertexFormat.Mode mode() {
        return VertexFormat.Mode.QUADS;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
