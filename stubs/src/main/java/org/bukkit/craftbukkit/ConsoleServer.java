// Stand-in for the game server, not the server itself.
// Started in a folder that holds plugins/, with the version to run (v1_8_R3 or v1_7_R4), it loads
// each plug-in jar there and then reads console lines: join NAME [PROTOCOL], quit NAME, wait TICKS.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Plug-ins reach its players' events and its one scheduler through Bukkit, and each packet sent to
 * a player is printed and recorded with the current tick instead of going to a client.
 */
public abstract class ConsoleServer implements Server {
	// Each packet a player received, as printed: tick, player's name, packet.
	public final List<String> sent = new ArrayList<String>();
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	protected ConsoleServer(File folder) {
		this.folder = folder;
		// Each new server replaces the previous one in Bukkit, which this Bukkit stub allows,
		// while Bukkit's own setServer throws once a server is already set.
		Bukkit.setServer(this);
	}

	protected abstract Player createPlayer(String name, int protocol);

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void load(ClassLoader loader) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(loader, folder);
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void join(String name, int protocol) {
		Player player = createPlayer(name, protocol);
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(String name) {
		Player player = players.remove(name);
		if (player != null) {
			pluginManager.callEvent(new PlayerQuitEvent(player));
		}
	}

	public void receive(String name, Object packet) {
		String line = scheduler.getCurrentTick() + " " + name + " " + packet;
		sent.add(line);
		System.out.println(line);
	}

	public static ConsoleServer start(String version, File folder) throws Exception {
		return (ConsoleServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").getConstructor(File.class).newInstance(folder);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		ConsoleServer server = start(args[0], new File("."));
		for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, ConsoleServer.class.getClassLoader()));
		}
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("join")) {
				server.join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 47);
			} else if (words[0].equals("quit")) {
				server.quit(words[1]);
			} else if (words[0].equals("wait")) {
				for (int i = Integer.parseInt(words[1]); i > 0; i--) {
					server.scheduler.tick();
				}
			} else {
				System.out.println("commands: join NAME [PROTOCOL], quit NAME, wait TICKS");
			}
		}
		for (JavaPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
	}
}
