// Stand-in for Blaze3D BufferUploader: nothing reaches a GPU; draw calls and their vertices are counted.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static long drawCount;
    private static long vertexCount;
    private static MeshData lastDrawn;

    public static void drawWithShader(MeshData mesh) {
        drawCount++;
        vertexCount += mesh.vertexCount();
        lastDrawn = mesh;
    }

    public static long drawCount() {
        return drawCount;
    }

    public static long vertexCount() {
        return vertexCount;
    }

    public static MeshData lastDrawn() {
        return lastDrawn;
    }
}
