// Stand-in for Blaze3D DefaultVertexFormat: the named formats the renderers ask for.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("block");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
}
