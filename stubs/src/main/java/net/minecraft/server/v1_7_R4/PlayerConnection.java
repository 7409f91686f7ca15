// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_7_R4;

import org.bukkit.craftbukkit.ConsoleServer;

/**
 * Packets sent here go to the console server's record, not to a client.
 */
public class PlayerConnection {
	public final NetworkManager networkManager;
	private final ConsoleServer server;
	private final String name;

	public PlayerConnection(ConsoleServer server, String name, int protocol) {
		this.networkManager = new NetworkManager(protocol);
		this.server = server;
		this.name = name;
	}

	public void sendPacket(Packet packet) {
		server.receive(name, packet);
	}
}
