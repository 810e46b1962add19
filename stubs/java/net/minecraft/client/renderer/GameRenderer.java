// Stand-in for Minecraft GameRenderer: owns the camera; shaders are placeholders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance PARTICLE_SHADER = new ShaderInstance("particle");
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getParticleShader() {
        return PARTICLE_SHADER;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
