/*
 * Serves as the plugin entry point. On enable it creates Config, migrates the config file, hooks
 * Vault permissions when that plugin is present, and registers JmListener so the custom messages
 * take effect. Its only command reloads the config for senders holding the reload permission.
 */
package net.minecrell.bukkit.simplejm;

import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleJm extends JavaPlugin {
	
	// =============================  Main Instance ======================================
	
	Config cfg;

	
	Logger log() {
		return getLogger();
	}

	Server svr() {
		return this.getServer();
	}
	
	// =============================  Listeners  ======================================
	
	@Override
    public void onEnable() {
		this.cfg = new Config(this);
		// The file is checked and migrated before the listener is registered, so the first event
		// already sees an up-to-date config.
		this.cfg.update();
        try {
            if (getServer().getPluginManager().getPlugin("Vault") != null)
            	if (this.setupPermissions()) {
            		log().info("Group support enabled.");
            	} else log().warning("Disabled group support, you don't have Vault installed!");
            JmListener jml = new JmListener(this);
            getServer().getPluginManager().registerEvents(jml, this);
            getLogger().info(getDescription().getName() + " enabled.");
        } catch (Exception e) {
            // Any failure during setup disables the plugin rather than leaving it half enabled.
            e.printStackTrace();
            getPluginLoader().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info(getDescription().getName() + " disabled.");
    }
    
    
    /*
     * =============================  Commands  ======================================
     */
    @Override
    public boolean onCommand(CommandSender cs, Command cmd, String commandLabel, String[] args) {
        try {
            // Every command routed to this plugin is handled as a reload, regardless of label or
            // arguments.
            if (Permissions.hasReload(cs)) {
        		this.cfg.reload();
        		cs.sendMessage(ChatColor.DARK_GREEN + getDescription().getName() + " reloaded");
        	} else {
        		cs.sendMessage(ChatColor.RED + "You don't have access to that command.");
                getLogger().warning("Player '" + cs.getName() + "' has no permission to reload " + getDescription().getName() + "!");
    		}
        } catch (Exception e) {
        	cs.sendMessage("Could not reload " + getDescription().getName() + "!");
        }
        // Returning true in every case stops Bukkit from printing the command's usage text.
        return true;
    }
    
    /*
     * =============================  Permissions  ======================================
     */
	Permission perms = null;
    /**
     * Stores the Vault provider in perms, which Config.groupSupport reads, and returns whether one
     * was found.
     */
    private boolean setupPermissions() {
    	RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null)
            perms = permissionProvider.getProvider();
        return (perms != null);
    }
	
}
