/*
 * Resolves each player's join, leave and kick texts and prevent flag from the plugin's
 * RjmConfiguration, and copies settings over from three other join-message plugins. Every read
 * goes through getConfig, which asks the plugin for its configuration on each call, so a reload
 * takes effect at once. Each importer looks for that plugin's config.yml in a folder beside this
 * plugin's data folder. It writes the converted values into the configuration, saves it and
 * returns true. A missing file returns false and changes nothing.
 */
package net.minecrell.bukkit.randomjoinmessage;

import java.io.File;

import net.minecrell.bukkit.randomjoinmessage.configuration.ImportConfiguration;
import net.minecrell.bukkit.randomjoinmessage.configuration.RjmConfiguration;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PluginConfiguration {
	
	private final RandomJoinMessage randomJoinMessage;
	
	public PluginConfiguration(RandomJoinMessage plugin) {
		randomJoinMessage = plugin;
		getConfig();
	}
	
	private RjmConfiguration getConfig(){
		return this.randomJoinMessage.getConfig();
	}

	public String getPreventKey(){
		return "prevent";
	}
	
	/**
	 * True when the boolean at the path that getPlayerPath builds from the player and the prevent
	 * key is set; the listener then suppresses this player's join, leave and kick texts.
	 */
	public boolean prevent(Player player){
		return getConfig().getBoolean(getConfig().getPlayerPath(player, getPreventKey()));
	}
	
	public String getMessagePrefixKey(){
		return "message-prefix";
	}
	
	public String getMessagePrefix(Player player){
		return getConfig().getPlayerMessage(player, getMessagePrefixKey());
	}
	
	/**
	 * Prepends the player's prefix and also expands each %prefix in the text, so with prefix "[S]
	 * " the text "%prefix hi" becomes "[S] [S]  hi".
	 */
	public String getMessage(Player player, String message){
		String prefix = getMessagePrefix(player);
		return (prefix + message.replace("%prefix", prefix));
	}
	
	public String getJoinKey(){
		return "join-message";
	}
	
	/**
	 * Join, leave and kick lookups share one pattern: fetch the player's text under the key, then
	 * pass it through getMessage for the prefix.
	 */
	public String getJoinMessage(Player player){
		return getMessage(player, getConfig().getPlayerMessage(player, getJoinKey()));
	}
	
	public String getLeaveKey(){
		return "leave-message";
	}
	
	public String getLeaveMessage(Player player){
		return getMessage(player, getConfig().getPlayerMessage(player, getLeaveKey()));
	}
	
	public String getKickKey(){
		return "kick-message";
	}
	
	public String getKickMessage(Player player){
		return getMessage(player, getConfig().getPlayerMessage(player, getKickKey()));
	}
	
	public void save(){
		getConfig().save();
	}
	
	public void saveDefault(){
		getConfig().saveDefault();
	}
	
	public void reload(){
		getConfig().reload();
	}
	
	private File getDataFolder(){
		return randomJoinMessage.getDataFolder();
	}
	
	/**
	 * Parent of the data folder, where the other plugins' folders are looked up.
	 */
	private File getPluginsFolder(){
		return getDataFolder().getParentFile();
	}
	
	/**
	 * Dispatches on the enum constant; a constant not matched by one of the three branches yields
	 * false without touching the configuration.
	 */
	public boolean importConfiguration(ImportConfiguration cfg){
		if(cfg.equals(ImportConfiguration.SIMPLEJM)){
			return importSjm();
		}else if(cfg.equals(ImportConfiguration.CUSTOMJOINMESSAGE)){
			return importCjm();
		}else if(cfg.equals(ImportConfiguration.JOINMESSAGE)){
			return importJoinMessage();
		}
		return false;
	}
	
	private boolean importSjm(){
		File sjmFile = new File(getPluginsFolder(), "SimpleJm/config.yml");
		if(sjmFile.exists()){
			YamlConfiguration sjmCfg = YamlConfiguration.loadConfiguration(sjmFile);
			randomJoinMessage.getLogger().info("SimpleJm-Configuration found.");
			randomJoinMessage.getLogger().info("Starting Configuration Import...");
			// getKeys(true) walks every nested path, so each value is copied under the same path;
			// only the top-level version key is skipped, so this configuration's own version entry
			// stays unchanged.
			for(String path : sjmCfg.getKeys(true)){
				if(!(path.equals("version"))){
					getConfig().set(path, sjmCfg.get(path));
				}
			}
			randomJoinMessage.getLogger().info("Done.");
			save();
			randomJoinMessage.getLogger().info("Import successful.");
			return true;
		}else{
			return false;
		}
	}
	
	private boolean importCjm(){
		File cjmFile = new File(getPluginsFolder(), "CustomJoinMessage/config.yml");
		if(cjmFile.exists()){
			randomJoinMessage.getLogger().info("CustomJoinMessage-Configuration found.");
			randomJoinMessage.getLogger().info("Starting Configuration Import...");
			YamlConfiguration cjmCfg = YamlConfiguration.loadConfiguration(cjmFile);
			// Default texts go to the top-level keys, and only when the source enables
			// use-default; the %u placeholder is rewritten to %player.
			if(cjmCfg.getBoolean("use-default")){
				randomJoinMessage.getLogger().info("Importing Default Messages...");
				getConfig().set(getJoinKey(), replaceCjm(cjmCfg.getString("default.join-message")));
				getConfig().set(getLeaveKey(), replaceCjm(cjmCfg.getString("default.leave-message")));
				getConfig().set(getKickKey(), replaceCjm(cjmCfg.getString("default.kick-message")));
				randomJoinMessage.getLogger().info("Done.");
			}
			// Each child of the source groups section is copied under the same group name in this
			// configuration's groups section, with three texts per group.
			if(cjmCfg.getBoolean("use-groups")){
				randomJoinMessage.getLogger().info("Importing Group Messages...");
				ConfigurationSection cjmGroupsSection = cjmCfg.getConfigurationSection("groups");
				ConfigurationSection rjmGroupsSection = getConfig().getGroupsSection();
				for(String group : cjmGroupsSection.getKeys(false)){
					ConfigurationSection cjmGroupSection = cjmGroupsSection.getConfigurationSection(group);
					rjmGroupsSection.set(group+"."+getJoinKey(), replaceCjm(cjmGroupSection.getString("join-message")));
					rjmGroupsSection.set(group+"."+getLeaveKey(), replaceCjm(cjmGroupSection.getString("leave-message")));
					rjmGroupsSection.set(group+"."+getKickKey(), replaceCjm(cjmGroupSection.getString("kick-message")));
				}
				randomJoinMessage.getLogger().info("Done.");
			}
			randomJoinMessage.getLogger().info("Importing Player Messages...");
			ConfigurationSection cjmPlayersSection = cjmCfg.getConfigurationSection("users");
			ConfigurationSection rjmPlayersSection = getConfig().getPlayersSection();
			// A file with only default or group messages has no users section.
			if(cjmPlayersSection != null){
				// Player entries keep their source key as their name under the players section.
				for(String player: cjmPlayersSection.getKeys(false)){
					ConfigurationSection cjmPlayerSection = cjmPlayersSection.getConfigurationSection(player);
					rjmPlayersSection.set(player+"."+getJoinKey(), replaceCjm(cjmPlayerSection.getString("join-message")));
					rjmPlayersSection.set(player+"."+getLeaveKey(), replaceCjm(cjmPlayerSection.getString("leave-message")));
					rjmPlayersSection.set(player+"."+getKickKey(), replaceCjm(cjmPlayerSection.getString("kick-message")));
				}
			}
			randomJoinMessage.getLogger().info("Done.");
			// Saved once, after all sections, so an exception part-way leaves the file on disk as
			// it was.
			save();
			randomJoinMessage.getLogger().info("Import successful.");
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Maps the source's %u placeholder to %player, e.g. "%u joined" becomes "%player joined".
	 */
	private String replaceCjm(String msg){
		return msg.replace("%u", "%player");
	}
	
	private boolean importJoinMessage(){
		File jmFile = new File(getPluginsFolder(), "JoinMessage/config.yml");
		if(jmFile.exists()){
			randomJoinMessage.getLogger().info("JoinMessage-Configuration found.");
			randomJoinMessage.getLogger().info("Starting Config Import...");
			YamlConfiguration cfgJm = YamlConfiguration.loadConfiguration(jmFile);
			// The source's enableDisplayName setting decides whether <player> becomes %dplayer
			// (when true) or %player.
			boolean displayname = cfgJm.getBoolean("settings.enableDisplayName");
			randomJoinMessage.getLogger().info("Importing Default Messages...");
			ConfigurationSection msgSection = cfgJm.getConfigurationSection("messages");
			getConfig().set(getJoinKey(), replaceJoinMessage(displayname, msgSection.getString("joinMessage")));
			getConfig().set(getLeaveKey(), replaceJoinMessage(displayname, msgSection.getString("leftMessage")));
			// Only joinMessage and leftMessage are read from the source, so the kick text is
			// filled from leftMessage as well.
			getConfig().set(getKickKey(), replaceJoinMessage(displayname, msgSection.getString("leftMessage")));
			randomJoinMessage.getLogger().info("Done.");
			save();
			randomJoinMessage.getLogger().info("Import successful.");
			return true;
		}else{
			return false;
		}
	}
	
	private String replaceJoinMessage(boolean displayname, String msg){
		if(!displayname){
			return msg.replace("<player>", "%player");
		}else{
			return msg.replace("<player>", "%dplayer");
		}
	}
	
}
