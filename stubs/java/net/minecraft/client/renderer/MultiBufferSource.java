// Stand-in for Minecraft MultiBufferSource: one recording BufferBuilder per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private Map<RenderType, MeshData> lastBatch = Map.of();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
        }

        public Map<RenderType, BufferBuilder> buffers() {
            return Collections.unmodifiableMap(buffers);
        }

        /**
         * Besides drawing, this stub keeps each drawn mesh for lastBatch until the next call.
         */
        public void endBatch() {
            Map<RenderType, MeshData> drawn = new LinkedHashMap<>();
            buffers.forEach((type, builder) -> {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    BufferUploader.drawWithShader(mesh);
                    drawn.put(type, mesh);
                }
            });
            buffers.clear();
            lastBatch = Collections.unmodifiableMap(drawn);
        }

        public Map<RenderType, MeshData> lastBatch() {
            return lastBatch;
        }
    }
}
