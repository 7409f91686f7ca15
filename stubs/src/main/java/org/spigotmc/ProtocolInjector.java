// Stand-in for the game server, not the server itself.
// The protocol patch's title packet, for 1.8 clients on a 1.7.10 server.
package org.spigotmc;

import net.minecraft.server.v1_7_R4.IChatBaseComponent;
import net.minecraft.server.v1_7_R4.Packet;

public class ProtocolInjector {
	public static class PacketTitle implements Packet {
		public enum Action {
			TITLE, SUBTITLE, TIMES
		}

		private final Action action;
		private IChatBaseComponent text;
		private int fadeIn;
		private int stay;
		private int fadeOut;

		public PacketTitle(Action action, IChatBaseComponent text) {
			this.action = action;
			this.text = text;
		}

		public PacketTitle(Action action, int fadeIn, int stay, int fadeOut) {
			this.action = action;
			this.fadeIn = fadeIn;
			this.stay = stay;
			this.fadeOut = fadeOut;
		}

		@Override
		public String toString() {
			return action == Action.TIMES ? action + " " + fadeIn + " " + stay + " " + fadeOut : action + " " + text.json;
		}
	}
}
