// Stand-in for the game server, not the server itself.
package net.minecraft.server.v1_8_R3;

/**
 * Keeps only its fields, with toString printing the action and then either the three times or the
 * JSON.
 */
public class PacketPlayOutTitle implements Packet {
	public enum EnumTitleAction {
		TITLE, SUBTITLE, TIMES
	}

	private final EnumTitleAction action;
	private final IChatBaseComponent component;
	private final int fadeIn;
	private final int stay;
	private final int fadeOut;

	public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent component) {
		this(action, component, 0, 0, 0);
	}

	public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent component, int fadeIn, int stay, int fadeOut) {
		this.action = action;
		this.component = component;
		this.fadeIn = fadeIn;
		this.stay = stay;
		this.fadeOut = fadeOut;
	}

	@Override
	public String toString() {
		return action == EnumTitleAction.TIMES ? action + " " + fadeIn + " " + stay + " " + fadeOut : action + " " + component.json;
	}
}
