// Stand-in for Blaze3D MeshData: the finished vertices of one BufferBuilder, ready to be "drawn" (recorded).
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices) {
    public int vertexCount() {
        return vertices.size();
    }
}
