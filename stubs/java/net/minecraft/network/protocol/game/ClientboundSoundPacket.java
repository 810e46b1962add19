// Stand-in for Minecraft ClientboundSoundPacket: a positioned sound for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<Object> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public ClientboundSoundPacket(RegistryFriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(id);
        // An unknown id is read back as a direct variable-range event instead of failing, and
        // write below always sends only the location, unlike Minecraft, whose holder codec sends a
        // registered sound by numeric id and a direct one inline with its range.
        this.sound = event != null ? BuiltInRegistries.SOUND_EVENT.wrapAsHolder(event) : Holder.direct(SoundEvent.createVariableRangeEvent(id));
        this.source = SoundSource.values()[buf.readVarInt()];
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.volume = buf.readFloat();
        this.pitch = buf.readFloat();
        this.seed = buf.readLong();
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(sound.value().getLocation());
        buf.writeVarInt(source.ordinal());
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(volume);
        buf.writeFloat(pitch);
        buf.writeLong(seed);
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public long getSeed() {
        return seed;
    }
}
