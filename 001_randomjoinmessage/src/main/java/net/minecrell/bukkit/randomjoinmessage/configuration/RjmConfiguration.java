package net.minecrell.bukkit.randomjoinmessage.configuration;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import net.minecrell.bukkit.randomjoinmessage.plugin.RjmJavaPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * The plugin's config.yml. Settings are looked up for the player first, then for the player's
 * groups, then globally.
 */
public class RjmConfiguration extends YamlConfiguration {
	
	private final RjmJavaPlugin plugin;
	private final Random rnd = new Random();
	
	public RjmConfiguration(RjmJavaPlugin plugin){
		this.plugin = plugin;
		saveDefault();
		reload();
	}
	
	private File getConfigFile(){
		return new File(plugin.getDataFolder(), "config.yml");
	}
	
	/**
	 * An existing file is never overwritten, so user edits survive restarts.
	 */
	public void saveDefault(){
		plugin.saveDefaultConfig();
	}
	
	public void reload(){
		load(getConfigFile());
	}
	
	public void save(){
		try{
			save(getConfigFile());
		}catch(IOException e){
			plugin.getLogger().log(Level.SEVERE, "Could not save configuration!", e);
		}
	}
	
	public ConfigurationSection getGroupsSection(){
		return getSection("groups");
	}
	
	public ConfigurationSection getPlayersSection(){
		return getSection("players");
	}
	
	/**
	 * Made when missing, so imports can write into it.
	 */
	private ConfigurationSection getSection(String path){
		return isConfigurationSection(path) ? getConfigurationSection(path) : createSection(path);
	}
	
	/**
	 * players.NAME.key when set; else, with group support, groups.GROUP.key for the first of the
	 * player's groups that sets it; else the global key.
	 */
	public String getPlayerPath(Player player, String key){
		String path = "players."+player.getName()+"."+key;
		if(contains(path)){
			return path;
		}
		if(plugin.groupSupport()){
			for(String group : plugin.perms().getPlayerGroups(player)){
				path = "groups."+group+"."+key;
				if(contains(path)){
					return path;
				}
			}
		}
		return key;
	}
	
	/**
	 * The setting for this player; a list gives a random entry. "&" colour codes become chat codes,
	 * then %player and %dplayer become the player's name and display name. Null when unset.
	 */
	public String getPlayerMessage(Player player, String key){
		String path = getPlayerPath(player, key);
		String message;
		if(isList(path)){
			List<String> messages = getStringList(path);
			message = messages.get(rnd.nextInt(messages.size()));
		}else{
			message = getString(path);
		}
		if(message == null){
			return null;
		}
		message = message.replaceAll("(?i)&([a-f0-9k-or])", "\u00A7$1");
		return message.replace("%player", player.getName()).replace("%dplayer", player.getDisplayName());
	}
	
}
