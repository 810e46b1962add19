// Stand-in for Blaze3D BufferBuilder: records every vertex (position, uv, colour, overlay, light, normal) in a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Vertices are kept as Java objects, and the format is stored but never checked against them. A
 * vertex that lacks an element its format needs is accepted, with colour defaulting to opaque
 * white. Minecraft's BufferBuilder instead throws when a vertex is missing a required element.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();
    private boolean built;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("No vertex started");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (built) {
            throw new IllegalStateException("BufferBuilder already built");
        }
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        vertices.add(v);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        current().color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        Vertex vertex = current();
        vertex.u = u;
        vertex.v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        current().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        current().light = light;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = current();
        v.nx = x;
        v.ny = y;
        v.nz = z;
        return this;
    }

    public @Nullable MeshData build() {
        built = true;
        return vertices.isEmpty() ? null : new MeshData(mode, format, List.copyOf(vertices));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }

    public static final class Vertex {
        public float x, y, z;
        public float u, v;
        public int color = 0xFFFFFFFF;
        public int overlay;
        public int light;
        public float nx, ny, nz;

        public int alpha() {
            return color >>> 24;
        }

        public int red() {
            return (color >> 16) & 0xFF;
        }

        public int green() {
            return (color >> 8) & 0xFF;
        }

        public int blue() {
            return color & 0xFF;
        }

        @Override
        public String toString() {
            return "Vertex[" + x + ", " + y + ", " + z + " uv=" + u + "," + v + " color=" + Integer.toHexString(color) + " light=" + Integer.toHexString(light) + "]";
        }
    }
}
