// Stand-in for Minecraft BakedQuad: four positioned, textured vertices of a block face with its tint index.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class BakedQuad {
    private final float[] positions;
    private final float[] uvs;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(float[] positions, float[] uvs, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        // Minecraft's BakedQuad stores packed vertex ints and checks no length, whereas this stub
        // rejects anything but four vertices.
        if (positions.length != 12 || uvs.length != 8) {
            throw new IllegalArgumentException("A quad has 4 vertices");
        }
        this.positions = positions.clone();
        this.uvs = uvs.clone();
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public boolean isShade() {
        return shade;
    }

    public Vector3f getPosition(int vertex) {
        return new Vector3f(positions[vertex * 3], positions[vertex * 3 + 1], positions[vertex * 3 + 2]);
    }

    public float getU(int vertex) {
        return uvs[vertex * 2];
    }

    public float getV(int vertex) {
        return uvs[vertex * 2 + 1];
    }

    public int getColor(int vertex) {
        return 0xFFFFFFFF;
    }
}
