// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_8_R3;

public interface Packet {
}
