// Stand-in for the server API's JavaPlugin: data folder, config.yml, resources from the jar; see README.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {

	private Server server;
	private PluginDescriptionFile description;
	private URLClassLoader loader;
	private File dataFolder;
	private FileConfiguration config;
	private Logger logger;
	private boolean enabled;

	/** Called once by the server that loads the plug-in. */
	public final void init(Server server, PluginDescriptionFile description, URLClassLoader loader, File dataFolder) {
		this.server = server;
		this.description = description;
		this.loader = loader;
		this.dataFolder = dataFolder;
		// A plain named Logger here, whereas Bukkit's PluginLogger also prefixes each record with
		// the plug-in's name.
		this.logger = Logger.getLogger(description.getName());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** Enabling runs onEnable, disabling onDisable. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public String getName() {
		return description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginLoader getPluginLoader() {
		return server.getPluginManager()::disablePlugin;
	}

	public Command getCommand(String name) {
		return server.getPluginCommand(name);
	}

	/** A file bundled in the plug-in's own jar, or null. */
	public InputStream getResource(String name) {
		try {
			URL url = loader.findResource(name);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	private File getConfigFile() {
		return new File(dataFolder, "config.yml");
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, the bundled config.yml is not set as defaults here, so keys missing from
		// the file read as absent.
		config = YamlConfiguration.loadConfiguration(getConfigFile());
	}

	public void saveConfig() {
		try {
			getConfig().save(getConfigFile());
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + getConfigFile(), e);
		}
	}

	/** Copies the bundled config.yml only when none exists. */
	public void saveDefaultConfig() {
		if (!getConfigFile().exists()) {
			try (InputStream in = getResource("config.yml")) {
				dataFolder.mkdirs();
				Files.copy(in, getConfigFile().toPath());
			} catch (IOException e) {
				getLogger().log(Level.SEVERE, "Could not save config.yml to " + getConfigFile(), e);
			}
		}
	}
}
