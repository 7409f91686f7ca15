// Stand-in for the game server, not the server itself.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.entity.Player;

/**
 * Keeps just a name and the server handle.
 */
public class CraftPlayer implements Player {
	private final String name;
	private final EntityPlayer handle;

	public CraftPlayer(String name, EntityPlayer handle) {
		this.name = name;
		this.handle = handle;
	}

	public String getName() {
		return name;
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
