// Stand-in for Minecraft ShaderInstance: a named placeholder; no shader program exists.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
