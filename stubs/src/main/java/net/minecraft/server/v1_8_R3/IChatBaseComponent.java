// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_8_R3;

// A chat component keeps the JSON text that it was made from.
public class IChatBaseComponent {
	public final String json;

	public IChatBaseComponent(String json) {
		this.json = json;
	}

	public static class ChatSerializer {
		public static IChatBaseComponent a(String json) {
			return new IChatBaseComponent(json);
		}
	}
}
