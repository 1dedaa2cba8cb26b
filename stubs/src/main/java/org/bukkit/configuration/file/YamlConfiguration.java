// Stand-in for the server API's YamlConfiguration: reads and writes through SnakeYAML; see README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** A missing file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		config.load(file);
		return config;
	}

	public static YamlConfiguration loadConfiguration(InputStream in) {
		YamlConfiguration config = new YamlConfiguration();
		config.load(in);
		return config;
	}

	/** Replaces every value with those in the file. */
	public void load(File file) {
		map.clear();
		// A missing file leaves the configuration empty here, unlike Bukkit, whose load(File)
		// throws FileNotFoundException.
		if (file.exists()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private void load(InputStream in) {
		Object values = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		// A document whose top level is not a map is silently ignored here; Bukkit throws
		// InvalidConfigurationException.
		if (values instanceof Map) {
			((Map<?, ?>) values).forEach((key, value) -> set(String.valueOf(key), value));
		}
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
	}
}
