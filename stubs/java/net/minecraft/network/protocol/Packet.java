// Stand-in for Minecraft Packet: marker for packets sent from server to client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
