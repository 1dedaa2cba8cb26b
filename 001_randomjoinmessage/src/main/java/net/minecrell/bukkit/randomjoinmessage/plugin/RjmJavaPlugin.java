package net.minecrell.bukkit.randomjoinmessage.plugin;

import net.milkbowl.vault.permission.Permission;
import net.minecrell.bukkit.randomjoinmessage.configuration.RjmConfiguration;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of the plugin: its configuration is an RjmConfiguration, which reads group settings through
 * the plugin's Vault permissions.
 */
public abstract class RjmJavaPlugin extends JavaPlugin {
	
	private RjmConfiguration config;
	
	/**
	 * Loaded on first use, after the default file is written if none exists.
	 */
	@Override
	public RjmConfiguration getConfig(){
		if(config == null){
			config = new RjmConfiguration(this);
		}
		return config;
	}
	
	public abstract boolean groupSupport();
	
	public abstract Permission perms();
	
}
