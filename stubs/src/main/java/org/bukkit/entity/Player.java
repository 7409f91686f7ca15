// Stand-in for the game server, not the server itself.
package org.bukkit.entity;

public interface Player {
	String getName();
}
