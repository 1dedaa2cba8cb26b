// Stand-in for the server API's PluginDescriptionFile: what a plug-in's plugin.yml says; see README.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

	private final YamlConfiguration yml;

	public PluginDescriptionFile(InputStream in) {
		this.yml = YamlConfiguration.loadConfiguration(in);
	}

	public String getName() {
		return yml.getString("name");
	}

	public String getVersion() {
		return yml.getString("version");
	}

	public String getMain() {
		return yml.getString("main");
	}

	/** Each command's section: usage and aliases. */
	public ConfigurationSection getCommands() {
		return yml.isConfigurationSection("commands") ? yml.getConfigurationSection("commands") : new ConfigurationSection();
	}
}
