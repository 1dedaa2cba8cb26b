/*
 * Wraps the plugin's Bukkit config: the constructor writes the bundled default config.yml if none
 * exists, and reload and save hand off to the plugin while logging. getChatString reads a message
 * path holding either one string or a list, picking a random entry from a list. It then turns &
 * colour codes into section-sign codes and substitutes player names.
 */
package net.minecrell.bukkit.simplejoinmessage.configuration;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import net.minecrell.bukkit.simplejoinmessage.SimpleJoinMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class SjmConfiguration {

	private Random rnd;
	protected final SimpleJoinMessage simpleJoinMessage;

	public SjmConfiguration(SimpleJoinMessage plugin) {
		this.simpleJoinMessage = plugin;
		this.rnd = new Random();
		// Runs at construction, so the default file exists before any setting is read.
		this.saveDefault();
	}

	private File getConfigFile() {
		return new File(this.simpleJoinMessage.getDataFolder(), "config.yml");
	}

	protected FileConfiguration getConfig() {
		return this.simpleJoinMessage.getConfig();
	}

	protected Logger getLogger() {
		return this.simpleJoinMessage.getLogger();
	}

	public void reload() {
		this.getLogger().info("Reloading configuration...");
		this.simpleJoinMessage.reloadConfig();
		this.getLogger().info("Configuration reloaded.");
	}

	public void save() {
		this.getLogger().info("Saving configuration...");
		this.simpleJoinMessage.saveConfig();
		this.getLogger().info("Configuration saved.");
	}

	public void saveDefault() {
		if (!this.getConfigFile().exists()) {
			this.getLogger().info("Generating configuration...");
			this.simpleJoinMessage.saveDefaultConfig();
			this.getLogger().info("Configuration generated.");
		}
	}

	protected String getChatString(Player player, String path) {
		// E.g. with join-message: ['&aHi %player', 'Welcome'] one entry is chosen at random, while
		// an empty list makes nextInt(0) throw. A missing or non-text path yields null.
		if (this.getConfig().isString(path)) {
			return this.toChatString(player, this.getConfig().getString(path));
		} else if (this.getConfig().isList(path)) {
			List<String> messages = this.getConfig().getStringList(path);
			return this.toChatString(player, messages.get(this.rnd.nextInt(messages.size())));
		} else {
			return null;
		}
	}

	private String toChatString(Player player, String string) {
		return this.replacePlayer(player, this.replaceColors(string));
	}

	protected String replaceColors(String string) {
		// Case-insensitive, so '&aHi' and '&AHi' both become the section sign followed by the
		// code; only codes a-f, 0-9, k-o and r are converted, and other & pairs stay as written.
		return string.replaceAll("(?i)&([a-f0-9k-or])", "\u00A7$1");
	}

	protected String replacePlayer(Player player, String string) {
		// For a player named Steve, '%player joined' becomes 'Steve joined'; %dplayer does not
		// contain %player, so it survives this step and gets the display name next.
		string = string.replace("%player", player.getName());
		string = string.replace("%dplayer", player.getDisplayName());

		return string;
	}

}
