// Stand-in for the game server, not the server itself.
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.File;

import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.PlayerConnection;

import org.bukkit.craftbukkit.ConsoleServer;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Each player gets the protocol passed to join rather than one from a client handshake.
 */
public class CraftServer extends ConsoleServer {
	public CraftServer(File folder) {
		super(folder);
	}

	@Override
	protected Player createPlayer(String name, int protocol) {
		return new CraftPlayer(name, new EntityPlayer(new PlayerConnection(this, name, protocol)));
	}
}
