// Stand-in for the game server, not the server itself.
package org.bukkit.event;

public interface Listener {
}
