// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_7_R4;

public class NetworkManager {
	private final int version;

	public NetworkManager(int version) {
		this.version = version;
	}

	// The client's protocol version: 47 for a 1.8 client, 5 for a 1.7.10 one.
	public int getVersion() {
		return version;
	}
}
