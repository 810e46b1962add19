// Stand-in for Minecraft ClientboundLevelParticlesPacket: particles for the client; options travel through the type's stream codec.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ClientboundLevelParticlesPacket implements Packet<Object> {
    private final ParticleOptions particle;
    private final boolean overrideLimiter;
    private final double x;
    private final double y;
    private final double z;
    private final float xDist;
    private final float yDist;
    private final float zDist;
    private final float maxSpeed;
    private final int count;

    public <T extends ParticleOptions> ClientboundLevelParticlesPacket(T particle, boolean overrideLimiter, double x, double y, double z,
                                                                       float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.overrideLimiter = overrideLimiter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
    }

    /**
     * The particle type travels as its ResourceLocation at the front of the packet, apart from its
     * options at the end, whereas Minecraft sends the type as a numeric registry id directly
     * before its options.
     */
    public ClientboundLevelParticlesPacket(RegistryFriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(id);
        if (type == null) {
            throw new IllegalStateException("Unknown particle type " + id);
        }
        this.overrideLimiter = buf.readBoolean();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.xDist = buf.readFloat();
        this.yDist = buf.readFloat();
        this.zDist = buf.readFloat();
        this.maxSpeed = buf.readFloat();
        this.count = buf.readInt();
        this.particle = type.streamCodec().decode(buf);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType());
        if (id == null) {
            throw new IllegalStateException("Unregistered particle type " + particle.getType());
        }
        buf.writeResourceLocation(id);
        buf.writeBoolean(overrideLimiter);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(xDist);
        buf.writeFloat(yDist);
        buf.writeFloat(zDist);
        buf.writeFloat(maxSpeed);
        buf.writeInt(count);
        writeOptions(buf, particle.getType());
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> void writeOptions(RegistryFriendlyByteBuf buf, ParticleType<T> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = type.streamCodec();
        codec.encode(buf, (T) particle);
    }

    public ParticleOptions getParticle() {
        return particle;
    }

    public boolean isOverrideLimiter() {
        return overrideLimiter;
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

    public float getXDist() {
        return xDist;
    }

    public float getYDist() {
        return yDist;
    }

    public float getZDist() {
        return zDist;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public int getCount() {
        return count;
    }
}
