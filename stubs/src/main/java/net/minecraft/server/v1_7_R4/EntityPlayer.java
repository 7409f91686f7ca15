// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_7_R4;

public class EntityPlayer {
	public final PlayerConnection playerConnection;

	public EntityPlayer(PlayerConnection playerConnection) {
		this.playerConnection = playerConnection;
	}
}
