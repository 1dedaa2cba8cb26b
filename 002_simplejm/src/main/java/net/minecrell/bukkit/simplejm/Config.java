/*
 * Builds the broadcast text for join, leave and kick events from the plugin's YAML config, and
 * keeps that config file in step with the version bundled in the plugin jar. A message is looked
 * up in this order: the player's own section; then, when Vault permissions are set on the plugin,
 * the first of the player's groups that has a section under "groups"; then the top-level default.
 * The chosen template gets %player replaced, and then its entity and colour codes converted.
 * update() runs at enable and on every reload(); it migrates config.yml step by step through
 * update.yml or regenerates it, moving old files into a bak folder.
 */
package net.minecrell.bukkit.simplejm;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

class Config {
	
	/**
	 * Plugin instance that supplies the loaded config, the data folder, the logger and the
	 * optional Vault permission hook.
	 */
	private final SimpleJm simpleJm;
	
	/**
	 * Creates the config handler.
	 * @param simpleJm SimpleJm Instance
	 */
	Config(final SimpleJm simpleJm) {
		this.simpleJm = simpleJm;
	}
	
	/*
	 * =============================  Getting Values  ======================================
	 */

	private FileConfiguration cfg() {
		return this.simpleJm.getConfig();
	}
	
	/**
	 * Group lookup is on only once SimpleJm.setupPermissions has found a Vault permission
	 * provider; before that, or without one, perms stays null.
	 */
	boolean groupSupport() {
		if (this.simpleJm.perms != null)
			return true;
		else return false;
	}
	
	String getJoinMessage(Player player) {
		// A player named under "players" gets their own message, even if one of their groups also
		// has a section.
		if (this.getPlayers().contains(player.getName()))
			return this.getPlayerJoinMessage(player);
		else if (!this.groupSupport())
			return toChatString(this.replacePlayer(player, this.cfg().getString("join-message")));
		else {
			List<String> groups = Arrays.asList(this.simpleJm.perms.getPlayerGroups(player));
			// Groups are tried in the order Vault returns them and the first one with a config
			// section wins; e.g. groups [default, vip] with only vip configured yields the vip
			// message.
			for (String group : groups) {
				if (this.simpleJm.cfg.getGroups().contains(group))
					return this.simpleJm.cfg.getGroupJoinMessage(player, group);
			}
			// None of the player's groups is configured, so the top-level default applies.
			return toChatString(this.replacePlayer(player, this.cfg().getString("join-message")));
		}
	}
	
	/**
	 * Same lookup order as getJoinMessage, reading leave-message keys; getKickMessage does the
	 * same with kick-message keys.
	 */
	String getLeaveMessage(Player player) {
		if (this.getPlayers().contains(player.getName()))
			return this.getPlayerLeaveMessage(player);
		else if (!this.groupSupport())
			return toChatString(this.replacePlayer(player, this.cfg().getString("leave-message")));
		else {
			List<String> groups = Arrays.asList(this.simpleJm.perms.getPlayerGroups(player));
			for (String group : groups) {
				if (this.simpleJm.cfg.getGroups().contains(group))
					return this.simpleJm.cfg.getGroupLeaveMessage(player, group);
			}
			return toChatString(this.replacePlayer(player, this.cfg().getString("leave-message")));
		}
	}
	
	String getKickMessage(Player player) {
		if (this.getPlayers().contains(player.getName()))
			return this.getPlayerKickMessage(player);
		else if (!this.groupSupport())
			return toChatString(this.replacePlayer(player, this.cfg().getString("kick-message")));
		else {
			List<String> groups = Arrays.asList(this.simpleJm.perms.getPlayerGroups(player));
			for (String group : groups) {
				if (this.simpleJm.cfg.getGroups().contains(group))
					return this.simpleJm.cfg.getGroupKickMessage(player, group);
			}
			return toChatString(this.replacePlayer(player, this.cfg().getString("kick-message")));
		}
	}
	
	// Groups
	Set<String> getGroups() {
		// Only the direct child names of "groups" are returned, so a group counts as configured
		// when it has its own section there.
		return this.cfg().getConfigurationSection("groups").getKeys(false);
	}
	private ConfigurationSection getGroupSection(String group) {
		return this.cfg().getConfigurationSection("groups." + group);
	}
	String getGroupJoinMessage(Player player, String group) {
		return toChatString(replacePlayer(player, this.getGroupSection(group).getString("join-message")));
	}
	String getGroupLeaveMessage(Player player, String group) {
		return toChatString(replacePlayer(player, this.getGroupSection(group).getString("leave-message")));
	}
	String getGroupKickMessage(Player player, String group) {
		return toChatString(replacePlayer(player, this.getGroupSection(group).getString("kick-message")));
	}
	
	// Players
	Set<String> getPlayers() {
		// Keys are player names as written in the config and are matched against Player.getName()
		// with exact, case-sensitive comparison.
		return cfg().getConfigurationSection("players").getKeys(false);
	}
	private ConfigurationSection getPlayerSection(Player player) {
		return this.cfg().getConfigurationSection("players." + player.getName());
	}
	String getPlayerJoinMessage(Player player) {
		return toChatString(replacePlayer(player, this.getPlayerSection(player).getString("join-message")));
	}
	String getPlayerLeaveMessage(Player player) {
		return toChatString(replacePlayer(player, this.getPlayerSection(player).getString("leave-message")));
	}
	String getPlayerKickMessage(Player player) {
		return toChatString(replacePlayer(player, this.getPlayerSection(player).getString("kick-message")));
	}
	
	
	/*
	 * =============================  String operations  ======================================
	 */

	private String replaceColors(String msg) {
		// Turns an ampersand followed by a colour digit 0-9 or a-f, a format letter k-o or reset
		// r, in either letter case, into the section-sign code the client renders; e.g. "&aHi"
		// becomes "§aHi".
		return msg.replaceAll("(?i)&([a-f0-9k-or])", "§$1");
	}
	private String replaceEntities(String msg) {
		// Each of the four named entities becomes its literal character; any other text is left as
		// is.
		String returnstr = msg;
		returnstr = returnstr.replaceAll("&auml;", "ä");
		returnstr = returnstr.replaceAll("&ouml;", "ö");
		returnstr = returnstr.replaceAll("&uuml;", "ü");
		returnstr = returnstr.replaceAll("&szlig;", "ß");
		return returnstr;
	}
	private String toChatString(String msg) {
		String returnstr = msg;
		// Entities must be replaced before colours; otherwise "&auml;" would first become "§auml;"
		// because "&a" is a colour code.
		returnstr = replaceEntities(returnstr);
		returnstr = replaceColors(returnstr);
		return returnstr;
	}
	private String replacePlayer(Player player, String msg) {
		// Every occurrence of %player becomes the name; this runs before toChatString, so the name
		// itself also passes through entity and colour conversion.
		return msg.replaceAll("%player", player.getName());
	}
	
	/*
	 * =============================  SimpleJm Config  ======================================
	 */

	void save() {
		this.simpleJm.saveConfig();
	}
	void saveDefault() {
		this.simpleJm.saveDefaultConfig();
	}
	void reload() {
		// update() runs first so an outdated or missing file on disk is migrated or created before
		// reloadConfig reads it into memory.
		this.update();
		this.simpleJm.reloadConfig();
	}
	private File getDataFolder() {
		return this.simpleJm.getDataFolder();
	}
	
	/*
	 * =============================  Config Update  ======================================
	 */
	
	/**
	 * Checks the Config Version Number. Automatically updates it
	 * or regenerates it automatically.
	 */
	void update() {
	    File cfgFile = new File(this.getDataFolder(), "config.yml");
	    // A missing file simply gets the bundled default; no migration is attempted.
	    if (!cfgFile.exists()) {
	    	this.saveDefault();
	        this.simpleJm.log().info("No Config found, Config generated!");
	    } else {
			FileConfiguration oldConfig = YamlConfiguration.loadConfiguration(cfgFile);
			String cfgVersion = oldConfig.getString("version");
			// Without a version key the file's version is unknown, so it is moved to
			// bak/config.bak.yml and replaced by the default.
			if (cfgVersion == null) {
				this.simpleJm.log().warning("Could not find version info!");
				this.regenerate();
			} else {
				this.cfgUpdate(cfgVersion);
			}
		}
	}
	
	private void cfgUpdate(String initialVersion) {
		// Strips everything but digits and dots, e.g. "v1.2" becomes "1.2"; firstVersionStr is
		// kept to tell which pass is the first.
		String firstVersionStr = initialVersion.replaceAll("[^0-9.]", "");
		String fromVersionStr = firstVersionStr;
		// The target version comes from the config.yml bundled in the plugin jar, not from the
		// file on disk.
		FileConfiguration toConfig = YamlConfiguration.loadConfiguration(this.simpleJm.getResource("config.yml"));
		String toVersionStr = toConfig.getString("version").replaceAll("[^0-9.]", "");
		// split final target version
		String[] toSplit = toVersionStr.split("\\.");
		Integer[] toVersion = new Integer[3];
		// Pads to three parts with zeros, e.g. "1.2" becomes [1, 2, 0], so versions of different
		// lengths compare part by part.
		for (Integer i = 0; i <= 2; i++) {
			if (i < toSplit.length)
				toVersion[i] = Integer.parseInt(toSplit[i]);
			else toVersion[i] = 0;
		}
		// loop until config is up to date
		while (!fromVersionStr.equals(toVersionStr)) {
			// split current version
			String[] fromSplit = fromVersionStr.split("\\.");
			Integer[] fromVersion = new Integer[3];
			for (Integer i = 0; i <= 2; i++) {
				if (i < fromSplit.length)
					fromVersion[i] = Integer.parseInt(fromSplit[i]);
				else fromVersion[i] = 0;
			}
			// update needed?
			boolean needsUpdate = false;
			// Compares major, minor and patch in order, and the first differing part decides; e.g.
			// going from [1, 0, 5] to [1, 1, 0] stops at the minor part and needs an update.
			for (Integer i = 0; i <= 2; i++) {
				if (toVersion[i] > fromVersion[i]) {
					needsUpdate = true;
					break;
				} else if (toVersion[i] < fromVersion[i]) {
					// A config newer than the plugin is backed up as bak/config.v<version>.yml and
					// replaced with the bundled default.
					this.regenerate(fromVersionStr);
					this.simpleJm.log().warning("The config version is newer than the plugin version!");
					return;
				}
			}
			if (needsUpdate) {
				this.simpleJm.log().info("Starting Config Update...");
				File fileConfig = new File(this.getDataFolder(), "config.yml");
				FileConfiguration oldConfig = YamlConfiguration.loadConfiguration(fileConfig);
				FileConfiguration cfgUpdate = YamlConfiguration.loadConfiguration(this.simpleJm.getResource("update.yml"));
				// Steps are looked up in update.yml by the current version with dots turned into
				// dashes, e.g. section "1-0" for version 1.0; each step names the version it leads
				// to.
				ConfigurationSection cfgVersion = cfgUpdate.getConfigurationSection(fromVersionStr.replaceAll("\\.", "-"));
				if (cfgVersion.isConfigurationSection("update")) {
					ConfigurationSection sectionUpdate = cfgVersion.getConfigurationSection("update");
					// Only the first pass moves the user's file to a backup; later passes just
					// delete the intermediate file written by the previous step. regen also
					// reloads, so cfg() then holds the fresh default that the old values are
					// copied onto.
					this.regenerate(fromVersionStr, fromVersionStr.equals(firstVersionStr));
					Iterator<String> it = sectionUpdate.getKeys(false).iterator();
					while (it.hasNext()) {
						String key = it.next();
						// Each plain key in the update section is an old path whose value names
						// the new path; the old value is moved there if the old file had it.
						if (!sectionUpdate.isConfigurationSection(key) && oldConfig.contains(key)) {
							this.cfg().set(sectionUpdate.getString(key), oldConfig.getString(key));
						}
					}
					it = oldConfig.getKeys(true).iterator();
					while (it.hasNext()) {
						String key = it.next();
						// All other leaf values from the old file are copied to the same path, so
						// user settings override the new defaults; paths renamed above are
						// skipped.
						if (!oldConfig.isConfigurationSection(key) && !sectionUpdate.contains(key)) {
							this.cfg().set(key, oldConfig.get(key));
						}
					}
					// apply version number
					fromVersionStr = cfgVersion.getString("version");
					// The step's target becomes the current version, so the while loop moves on to
					// the next update.yml section until the bundled version is reached, e.g. 1.0
					// to 1.1 to 1.2.
					this.cfg().set("version", fromVersionStr);
					this.save();
					this.simpleJm.log().info("Config updated to version v" + fromVersionStr + "!");
				} else {
					String strUpdate = cfgVersion.getString("update");
					// "*" keeps every old leaf value on top of the new default, with no path
					// renames.
					if (strUpdate.equals("*")) {
						this.regenerate(fromVersionStr, fromVersionStr.equals(firstVersionStr));
						Iterator<String> it = oldConfig.getKeys(true).iterator();
						while (it.hasNext()) {
							String key = it.next();
							if (!oldConfig.isConfigurationSection(key)) {
								this.cfg().set(key, oldConfig.get(key));
							}
						}
						// apply version number
						fromVersionStr = cfgVersion.getString("version");
						this.cfg().set("version", fromVersionStr);
						this.save();
						this.simpleJm.log().info("Config updated to version v" + fromVersionStr + "!");
					} else if (strUpdate.equals("-")) {
						// nothing to do here
						// apply version number
						fromVersionStr = cfgVersion.getString("version");
						// "-" changes only the version in the loaded config; this branch neither
						// regenerates nor saves the file.
						this.cfg().set("version", fromVersionStr);
						this.simpleJm.log().info("No config update needed to v" + fromVersionStr + "!");
					}
				}
			} else {
				// The same version written differently, e.g. "1.1.0" for "1.1", needs no update.
				return;
			}
		}
	}
	
	/*
	 * =============================  Regen Config  ======================================
	 */
	
	private File getBackupDir() {
		return new File(this.getDataFolder(), "bak");
	}
	private File getBackupFile() {
		return new File(this.getBackupDir(), "config.bak.yml");
	}
	private File getBackupFile(String version) {
		// Per-version backups use underscores, e.g. version 1.2 gives bak/config.v1_2.yml.
		return new File(this.getBackupDir(), "config.v" + version.replaceAll("\\.", "_") + ".yml");
	}
	void regenerate() {
		this.regen(this.getBackupFile(), true);
	}
	void regenerate(boolean backup) {
		this.regen(this.getBackupFile(), backup);
	}
	void regenerate(String version) {
		this.regen(this.getBackupFile(version), true);
	}
	void regenerate(String version, boolean backup) {
		this.regen(this.getBackupFile(version), backup);
	}
	private void regen(File backupfile, boolean backup) {
		if (backup) {
			File bakdir = this.getBackupDir();
			if (!bakdir.exists()) {
				if (!bakdir.mkdir()) {
					this.simpleJm.log().severe("Could not create Config Backup Directory '\bak'!");
				}
			}
			// An older backup of the same name is removed first so the rename into it does not
			// clash.
			if (backupfile.exists()) {
				backupfile.delete();
			}
	    	File configfile = new File(this.getDataFolder(), "config.yml");
			configfile.renameTo(backupfile);	
			// saveDefault writes the bundled file only when none exists, which is why config.yml
			// is moved away or deleted first; reload then loads the new file into memory.
			this.saveDefault();
			this.reload();
			this.simpleJm.log().info("Your config has been regenerated! Your old config is stored in 'bak\\" + backupfile.getName() + "'!");
		} else {
	    	File configfile = new File(this.getDataFolder(), "config.yml");
	    	// Without a backup the current file is discarded outright.
	    	configfile.delete();
			this.saveDefault();
			this.reload();
		}
	    
	}
}
