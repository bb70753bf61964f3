// Stand-in for Bukkit's configuration: a YAML tree of maps, read and written with SnakeYAML, reached by dotted paths.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
	private final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) { this.map = map; }

	public static ConfigurationSection load(File file) throws IOException {
		if (!file.exists())
			return new ConfigurationSection(new LinkedHashMap<String, Object>());
		try (InputStream in = new FileInputStream(file)) {
			Object tree = new Yaml().load(in);
			// Any non-map top level, an empty file included, loads as empty here; Bukkit's YAML
			// config rejects a non-empty one as invalid.
			return new ConfigurationSection(withStringKeys(tree instanceof Map ? (Map<?, ?>) tree : new LinkedHashMap<String, Object>()));
		}
	}

	// A key such as a floor id 0 loads as a number; paths name it as text.
	private static Map<String, Object> withStringKeys(Map<?, ?> tree) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : tree.entrySet())
			map.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? withStringKeys((Map<?, ?>) e.getValue()) : e.getValue());
		return map;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(map, out);
		}
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map))
				return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	public boolean contains(String path) { return get(path) != null; }

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/**
	 * deep is ignored, giving only this level's keys; Bukkit with deep true also gives every
	 * nested path.
	 */
	public Set<String> getKeys(boolean deep) { return map.keySet(); }

	// A null value removes the key.
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}
}
