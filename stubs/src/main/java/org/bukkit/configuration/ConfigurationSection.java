// Stand-in for the server API's ConfigurationSection: nested maps addressed by dotted paths; see README.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<>();

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		map.forEach((key, value) -> {
			keys.add(key);
			if (deep && value instanceof ConfigurationSection) {
				((ConfigurationSection) value).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
			}
		});
		return keys;
	}

	/**
	 * Paths never fall back to defaults here, unlike Bukkit's sections, where a missing value is
	 * looked up among the root configuration's defaults.
	 */
	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return map.get(path);
		}
		Object section = map.get(path.substring(0, dot));
		return section instanceof ConfigurationSection ? ((ConfigurationSection) section).get(path.substring(dot + 1)) : null;
	}

	/** A map or another section is stored as a section of its own; null removes the path. */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot >= 0) {
			String key = path.substring(0, dot);
			if (!(map.get(key) instanceof ConfigurationSection)) {
				map.put(key, new ConfigurationSection());
			}
			((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
		} else if (value == null) {
			map.remove(path);
		} else if (value instanceof Map || value instanceof ConfigurationSection) {
			ConfigurationSection section = new ConfigurationSection();
			Map<?, ?> values = value instanceof Map ? (Map<?, ?>) value : ((ConfigurationSection) value).toMap();
			values.forEach((key, sub) -> section.set(String.valueOf(key), sub));
			map.put(path, section);
		} else {
			map.put(path, value);
		}
	}

	public ConfigurationSection createSection(String path) {
		set(path, new LinkedHashMap<>());
		return getConfigurationSection(path);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * Every list entry, null included, becomes its String.valueOf text here; Bukkit's version
	 * keeps only strings and primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List) {
			for (Object value : (List<?>) get(path)) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}

	public boolean isString(String path) {
		return get(path) instanceof String;
	}

	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return isConfigurationSection(path) ? (ConfigurationSection) get(path) : null;
	}

	/** The values as plain nested maps, as they are written to YAML. */
	public Map<String, Object> toMap() {
		Map<String, Object> values = new LinkedHashMap<>();
		map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value));
		return values;
	}
}
