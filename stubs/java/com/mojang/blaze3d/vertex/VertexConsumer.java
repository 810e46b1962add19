// Stand-in for Blaze3D VertexConsumer: the vertex sink; defaults transform positions and unpack baked quads.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Unlike Minecraft's VertexConsumer, there is no setUv1, setUv2 or all-in-one addVertex overload
 * here.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    /**
     * Minecraft defines setOverlay and setLight as defaults that forward to setUv1 and setUv2; in
     * this stub both are abstract, so each implementation stores them itself.
     */
    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    default VertexConsumer setColor(int argb) {
        return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(n.x(), n.y(), n.z());
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float r, float g, float b, float a,
                             int[] lightmap, int overlay, boolean readExistingColor) {
        Vector3f normal = new Vector3f(quad.getDirection().getStepX(), quad.getDirection().getStepY(), quad.getDirection().getStepZ());
        for (int i = 0; i < 4; i++) {
            float cr = r * brightness[i];
            float cg = g * brightness[i];
            float cb = b * brightness[i];
            float ca = a;
            if (readExistingColor) {
                int c = quad.getColor(i);
                cr *= ((c >> 16) & 0xFF) / 255.0F;
                cg *= ((c >> 8) & 0xFF) / 255.0F;
                cb *= (c & 0xFF) / 255.0F;
                ca *= ((c >>> 24) & 0xFF) / 255.0F;
            }
            Vector3f p = quad.getPosition(i);
            addVertex(pose, p.x(), p.y(), p.z())
                    .setColor(cr, cg, cb, ca)
                    .setUv(quad.getU(i), quad.getV(i))
                    .setOverlay(overlay)
                    .setLight(lightmap[i])
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }
}
