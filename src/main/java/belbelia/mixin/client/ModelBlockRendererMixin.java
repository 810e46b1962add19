/*
 * An empty mixin on ModelBlockRenderer at priority 1000; it changes nothing.
 */
package belbelia.mixin.client;

import net.minecraft.client.renderer.block.ModelBlockRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ModelBlockRenderer.class, priority = 1000)
public abstract class ModelBlockRendererMixin {
}
