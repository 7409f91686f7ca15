// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_7_R4;

public interface Packet {
}
