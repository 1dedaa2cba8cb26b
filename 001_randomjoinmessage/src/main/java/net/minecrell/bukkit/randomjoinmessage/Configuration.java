/*
 * Wraps the plugin's RjmConfiguration to read per-player prevent flags and join, leave and kick
 * messages under fixed keys, and to save, reload or write defaults. It also imports settings from
 * the config.yml of three other plugins found beside this plugin's data folder: SimpleJm,
 * CustomJoinMessage and JoinMessage. Each import loads the foreign YAML, copies or rewrites its
 * values into this config, saves, logs progress and returns true, or returns false when the file
 * is absent. saveDefault tries the imports in a fixed order and stops at the first one that finds
 * its file.
 */
package net.minecrell.bukkit.randomjoinmessage;

import java.io.File;

import net.minecrell.bukkit.randomjoinmessage.configuration.ImportConfiguration;
import net.minecrell.bukkit.randomjoinmessage.configuration.RjmConfiguration;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Configuration
{
	/**
	 * Owning plugin, used for the config, the data folder and the logger; every accessor reads
	 * through it rather than caching the config.
	 */
	private final RandomJoinMessage randomJoinMessage;
	
	public Configuration(RandomJoinMessage randomJoinMessage)
	{
		this.randomJoinMessage = randomJoinMessage;
		
		// The returned config is discarded here; each later access fetches it again from the
		// plugin.
		getConfig();
	}
	
	private RjmConfiguration getConfig()
	{
		return this.randomJoinMessage.getConfig();
	}

	// Prevent-Key
	public String getPreventKey()
	{
		return "prevent";
	}
	
	public boolean prevent(Player player)
	{
		// Builds the player's path for the "prevent" key with getPlayerPath and reads it as a
		// boolean, which Bukkit reports as false when the path is missing.
		return getConfig().getBoolean(getConfig().getPlayerPath(player, this.getPreventKey()));
	}
	
	// Join-Key
	public String getJoinKey()
	{
		return "join-message";
	}
	
	public String getJoinMessage(Player player)
	{
		// The player-specific lookup is left to getPlayerMessage, which receives only the key.
		return getConfig().getPlayerMessage(player, this.getJoinKey());
	}
	
	// Leave-Key
	public String getLeaveKey()
	{
		return "leave-message";
	}
	
	public String getLeaveMessage(Player player)
	{
		return getConfig().getPlayerMessage(player, this.getLeaveKey());
	}
	
	// Kick-Key
	public String getKickKey()
	{
		return "kick-message";
	}
	
	public String getKickMessage(Player player)
	{
		return getConfig().getPlayerMessage(player, this.getKickKey());
	}	
	
	// Save & Reload & Default
	public void save()
	{
		this.getConfig().save();
	}
	
	public void saveDefault()
	{
		this.getConfig().saveDefault();
		
		// Short-circuit order: SimpleJm is tried first, CustomJoinMessage only if no SimpleJm file
		// exists, and JoinMessage only if neither exists, so at most one import runs.
		if (!this.importSjm() && !this.importCjm()) this.importJoinMessage();
	}
	
	public void reload()
	{
		this.getConfig().reload();
	}
	
	private File getDataFolder()
	{
		return this.randomJoinMessage.getDataFolder();
	}
	
	private File getPluginsFolder()
	{
		// The parent of the data folder is the plugins directory, e.g. plugins/RandomJoinMessage
		// gives plugins.
		return this.getDataFolder().getParentFile();
	}
	
	// Import
	public boolean importConfiguration(ImportConfiguration cfg)
	{
		// Any other constant leaves the config untouched and reports false.
		if (cfg.equals(ImportConfiguration.SIMPLEJM)) return this.importSjm();
		else if (cfg.equals(ImportConfiguration.CUSTOMJOINMESSAGE)) return this.importCjm();
		else if (cfg.equals(ImportConfiguration.JOINMESSAGE)) return this.importJoinMessage();
		else return false;
	}
	
	// Import SimpleJm Configuration
	private boolean importSjm()
	{
		File sjmFile = new File(this.getPluginsFolder(), "SimpleJm/config.yml");
		
		if (sjmFile.exists())
		{
			YamlConfiguration sjmCfg = YamlConfiguration.loadConfiguration(sjmFile);
			
			this.randomJoinMessage.getLogger().info("SimpleJm-Configuration found.");
			this.randomJoinMessage.getLogger().info("Starting Configuration Import...");
			
			// getKeys(true) walks every nested path, so values are copied at their full dotted
			// paths; only the top-level "version" entry is skipped.
			for (String path : sjmCfg.getKeys(true))
			{
				if (!path.equals("version"))
				this.getConfig().set(path, sjmCfg.get(path));
			}
			
			this.randomJoinMessage.getLogger().info("Done.");
			
			this.save();
			
			this.randomJoinMessage.getLogger().info("Import successful.");
			
			return true;
		}
		else return false;
	}
	
	// Import CustomJoinMessage Configuration
	private boolean importCjm()
	{
		File cjmFile = new File(this.getPluginsFolder(), "CustomJoinMessage/config.yml");
		
		if (cjmFile.exists())
		{
			this.randomJoinMessage.getLogger().info("CustomJoinMessage-Configuration found.");
			this.randomJoinMessage.getLogger().info("Starting Configuration Import...");
			
			YamlConfiguration cjmCfg = YamlConfiguration.loadConfiguration(cjmFile);
			
			// Defaults are copied only when use-default is true; a missing flag reads as false and
			// skips this block.
			if (cjmCfg.getBoolean("use-default"))
			{
				this.randomJoinMessage.getLogger().info("Importing Default Messages...");
				
				this.getConfig().set(this.getJoinKey(), this.replaceCjm(cjmCfg.getString("default.join-message")));
				this.getConfig().set(this.getLeaveKey(), this.replaceCjm(cjmCfg.getString("default.leave-message")));
				this.getConfig().set(this.getKickKey(), this.replaceCjm(cjmCfg.getString("default.kick-message")));
				
				this.randomJoinMessage.getLogger().info("Done.");
			}
			
			if (cjmCfg.getBoolean("use-groups"))
			{
				this.randomJoinMessage.getLogger().info("Importing Group Messages...");
				
				ConfigurationSection cjmGroupsSection = cjmCfg.getConfigurationSection("groups");
				ConfigurationSection rjmGroupsSection = this.getConfig().getGroupsSection();
				
				for (String group : cjmGroupsSection.getKeys(false))
				{
					ConfigurationSection cjmGroupSection = cjmGroupsSection.getConfigurationSection(group);
					
					// Paths are relative to the groups section, e.g. group "admin" gets
					// "admin.join-message".
					rjmGroupsSection.set(group + '.' + this.getJoinKey(), this.replaceCjm(cjmGroupSection.getString("join-message")));
					rjmGroupsSection.set(group + '.' + this.getLeaveKey(), this.replaceCjm(cjmGroupSection.getString("leave-message")));
					rjmGroupsSection.set(group + '.' + this.getKickKey(), this.replaceCjm(cjmGroupSection.getString("kick-message")));
				}
				
				this.randomJoinMessage.getLogger().info("Done.");
			}
			
			this.randomJoinMessage.getLogger().info("Importing Player Messages...");
			
			ConfigurationSection cjmPlayersSection = cjmCfg.getConfigurationSection("users");
			ConfigurationSection rjmPlayersSection = this.getConfig().getPlayersSection();
			
			// A file with only default or group messages has no users section.
			if (cjmPlayersSection != null)
			{
				for (String player : cjmPlayersSection.getKeys(false))
				{
					ConfigurationSection cjmPlayerSection = cjmPlayersSection.getConfigurationSection(player);
					
					rjmPlayersSection.set(player + '.' + this.getJoinKey(), this.replaceCjm(cjmPlayerSection.getString("join-message")));
					rjmPlayersSection.set(player + '.' + this.getLeaveKey(), this.replaceCjm(cjmPlayerSection.getString("leave-message")));
					rjmPlayersSection.set(player + '.' + this.getKickKey(), this.replaceCjm(cjmPlayerSection.getString("kick-message")));
				}
			}
			
			this.randomJoinMessage.getLogger().info("Done.");
			
			this.save();
			
			this.randomJoinMessage.getLogger().info("Import successful.");
			
			return true;
			
		}
		else return false;
	}
	
	private String replaceCjm(String msg)
	{
		// replaceAll treats "%u" as a regex, but it has no special characters, so "%u joined"
		// becomes "%player joined".
		return msg.replaceAll("%u", "%player");
	}
	
	// Import JoinMessage Configuration
	private boolean importJoinMessage()
	{
		File jmFile = new File(this.getPluginsFolder(), "JoinMessage/config.yml");
		
		if (jmFile.exists())
		{
			this.randomJoinMessage.getLogger().info("JoinMessage-Configuration found.");
			this.randomJoinMessage.getLogger().info("Starting Config Import...");
			
			YamlConfiguration cfgJm = YamlConfiguration.loadConfiguration(jmFile);
			
			// This flag decides which placeholder replaceJoinMessage writes into every imported
			// message.
			boolean displayname = cfgJm.getBoolean("settings.enableDisplayName");
			
			this.randomJoinMessage.getLogger().info("Importing Default Messages...");
			
			ConfigurationSection msgSection = cfgJm.getConfigurationSection("messages");
			
			this.getConfig().set(this.getJoinKey(), this.replaceJoinMessage(displayname, msgSection.getString("joinMessage")));
			this.getConfig().set(this.getLeaveKey(), this.replaceJoinMessage(displayname, msgSection.getString("leftMessage")));
			// The kick message takes the same leftMessage text as the leave message.
			this.getConfig().set(this.getKickKey(), this.replaceJoinMessage(displayname, msgSection.getString("leftMessage")));
			
			this.randomJoinMessage.getLogger().info("Done.");
			
			this.save();
			
			this.randomJoinMessage.getLogger().info("Import successful.");
			
			return true;
		}
		else return false;
	}
	
	private String replaceJoinMessage(boolean displayname, String msg)
	{
		// With displayname true, "<player> left" becomes "%dplayer left"; with it false it becomes
		// "%player left".
		if (!displayname) return msg.replaceAll("<player>", "%player");
		else return msg.replaceAll("<player>", "%dplayer");
	}
}
