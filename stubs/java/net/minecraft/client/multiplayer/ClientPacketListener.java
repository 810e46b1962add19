// Stand-in for Minecraft ClientPacketListener: handles the packets the server hands over (particles, system chat, sounds).
package net.minecraft.client.multiplayer;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class ClientPacketListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final double PARTICLE_RANGE_SQR = 32.0D * 32.0D;

    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create();
    private final List<String> chatLog = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handle(Object packet) {
        if (packet instanceof ClientboundLevelParticlesPacket particles) {
            handleParticles(particles);
        } else if (packet instanceof ClientboundSystemChatPacket chat) {
            handleSystemChat(chat);
        } else if (packet instanceof ClientboundSoundPacket sound) {
            handleSound(sound);
        } else {
            LOGGER.debug("Ignoring packet {}", packet);
        }
    }

    public synchronized List<String> chatLog() {
        return List.copyOf(chatLog);
    }

    private void handleSystemChat(ClientboundSystemChatPacket packet) {
        String text = packet.content().getString();
        synchronized (this) {
            chatLog.add(text);
        }
        // The text is only stored and printed, and the overlay flag is ignored; the game shows
        // overlay messages on the action bar and all others in the chat.
        System.out.println("[Chat] " + text);
    }

    private void handleSound(ClientboundSoundPacket packet) {
        minecraft.getSoundManager().play(new SoundManager.PlayedSound(packet.getSound().value().getLocation(), packet.getSource(),
                packet.getX(), packet.getY(), packet.getZ(), packet.getVolume(), packet.getPitch(), packet.getSeed()));
    }

    private void handleParticles(ClientboundLevelParticlesPacket packet) {
        if (minecraft.level == null) {
            return;
        }
        if (!packet.isOverrideLimiter()) {
            Camera camera = minecraft.gameRenderer.getMainCamera();
            // Range is measured from the player's eyes whenever a player exists; the game measures
            // it from the camera when it adds the particle to the level.
            Vec3 eye = minecraft.player != null ? minecraft.player.getEyePosition() : camera.getPosition();
            if (eye.distanceToSqr(packet.getX(), packet.getY(), packet.getZ()) > PARTICLE_RANGE_SQR) {
                return;
            }
        }
        if (packet.getCount() == 0) {
            double speed = packet.getMaxSpeed();
            minecraft.particleEngine.createParticle(packet.getParticle(), packet.getX(), packet.getY(), packet.getZ(),
                    speed * packet.getXDist(), speed * packet.getYDist(), speed * packet.getZDist());
            return;
        }
        for (int i = 0; i < packet.getCount(); i++) {
            double x = packet.getX() + random.nextGaussian() * packet.getXDist();
            double y = packet.getY() + random.nextGaussian() * packet.getYDist();
            double z = packet.getZ() + random.nextGaussian() * packet.getZDist();
            double xd = random.nextGaussian() * packet.getMaxSpeed();
            double yd = random.nextGaussian() * packet.getMaxSpeed();
            double zd = random.nextGaussian() * packet.getMaxSpeed();
            minecraft.particleEngine.createParticle(packet.getParticle(), x, y, z, xd, yd, zd);
        }
    }
}
