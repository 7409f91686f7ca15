// Stand-in for the game server, not the server itself.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads its data file in its constructor, which Bukkit's FileConfiguration does not, and takes any
 * path missing from that file from the bundled defaults.
 */
public class FileConfiguration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	public FileConfiguration(File file, InputStream defaults) throws IOException {
		this.defaults = read(defaults);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values = read(in);
			}
		} else {
			values = new LinkedHashMap<String, Object>();
		}
	}

	private static Map<String, Object> read(InputStream in) {
		Map<String, Object> map = new Yaml().load(in);
		return map == null ? new LinkedHashMap<String, Object>() : map;
	}

	// The options live on the configuration itself in this stand-in.
	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	// A dotted path such as isdynamic.message goes down one section per name.
	private static Object find(Object section, String path) {
		for (String name : path.split("\\.")) {
			section = section instanceof Map ? ((Map<?, ?>) section).get(name) : null;
		}
		return section;
	}

	public void save(File file) {
		Map<String, Object> saved = new LinkedHashMap<String, Object>();
		if (copyDefaults) {
			saved.putAll(defaults);
		}
		saved.putAll(values);
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file)) {
			new Yaml().dump(saved, out);
		} catch (IOException e) {
			// Bukkit's save declares IOException, but here a failed write comes out as an
			// UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}
}
