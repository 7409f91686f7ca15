// Stand-in for the game server, not the server itself.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Gives a plug-in only a name, data folder, logger and config, all built from what load sets.
 */
public abstract class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private FileConfiguration config;

	// Reads plugin.yml from the loader and creates its main class, as the server does for each jar.
	public static JavaPlugin load(ClassLoader loader, File serverFolder) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.name = String.valueOf(description.get("name"));
		plugin.dataFolder = new File(serverFolder, "plugins/" + plugin.name);
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * Bukkit's plug-in logger is a separate logger that prefixes messages with the plug-in's name,
	 * but here it is the shared logger registered under that name.
	 */
	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	// Loaded once: config.yml of the data folder, over the bundled config.yml as defaults.
	public FileConfiguration getConfig() {
		if (config == null) {
			try (InputStream bundled = bundledConfig()) {
				config = new FileConfiguration(new File(dataFolder, "config.yml"), bundled);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream bundled = bundledConfig()) {
				Files.copy(bundled, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void saveConfig() {
		getConfig().save(new File(dataFolder, "config.yml"));
	}

	private InputStream bundledConfig() {
		return getClass().getClassLoader().getResourceAsStream("config.yml");
	}
}
