// Stand-in for Blaze3D BufferUploader: nothing reaches a GPU; draw calls and their vertices are counted, and the frame's draws kept with their bound texture.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class BufferUploader {
    private static long drawCount;
    private static long vertexCount;
    private static MeshData lastDrawn;
    private static final List<Draw> frameDraws = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        drawCount++;
        vertexCount += mesh.vertexCount();
        lastDrawn = mesh;
        frameDraws.add(new Draw(RenderSystem.getShaderTexture(0), mesh));
    }

    public static void startFrame() {
        frameDraws.clear();
    }

    public static List<Draw> frameDraws() {
        return List.copyOf(frameDraws);
    }

    public record Draw(ResourceLocation texture, MeshData mesh) {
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
