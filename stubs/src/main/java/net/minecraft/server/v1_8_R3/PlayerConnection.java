// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.ConsoleServer;

public class PlayerConnection {
	private final ConsoleServer server;
	private final String name;

	public PlayerConnection(ConsoleServer server, String name) {
		this.server = server;
		this.name = name;
	}

	public void sendPacket(Packet packet) {
		server.receive(name, packet);
	}
}
