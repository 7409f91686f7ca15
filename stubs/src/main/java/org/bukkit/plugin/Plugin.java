// Stand-in for the game server, not the server itself.
package org.bukkit.plugin;

public interface Plugin {
}
