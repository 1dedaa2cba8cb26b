/*
 * Plugin entry point. On enable it builds the PluginConfiguration, tries to hook a Vault
 * permission service for group messages, registers RjmListener and starts metrics. Commands are
 * routed through onCommand to the info, reload and import handlers, each gated by a check from
 * Permissions. The cfg field must be assigned before the listener is created, because RjmListener
 * copies it in its constructor.
 */
package net.minecrell.bukkit.randomjoinmessage;

import net.milkbowl.vault.permission.Permission;
import net.minecrell.bukkit.randomjoinmessage.configuration.ImportConfiguration;
import net.minecrell.bukkit.randomjoinmessage.libraries.RjmVault;
import net.minecrell.bukkit.randomjoinmessage.plugin.RjmJavaPlugin;
import net.minecrell.bukkit.randomjoinmessage.util.RjmPlayer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.mcstats.MetricsLite;

public class RandomJoinMessage extends RjmJavaPlugin {

	/**
	 * Public so RjmListener can read it; set in onEnable and null before then.
	 */
	public PluginConfiguration cfg;
	
	/**
	 * Vault permission service; null when Vault is not installed or the lookup finds none, which
	 * turns group support off.
	 */
	private Permission perms;
	
	@Override
	public void onEnable() {
		getLogger().info("Loading configuration...");
		cfg = new PluginConfiguration(this);
		getLogger().info("Configuration loaded.");
		if(RjmVault.isInstalled(getServer())){
			getLogger().info("Hooking Vault for group support...");
			perms = RjmVault.permissions(getServer());
			// groupSupport only checks that the lookup returned a non-null service.
			if(groupSupport()){
				getLogger().info("Hooked Vault for group support.");
			}else{
				getLogger().warning("Could not find a Vault supporting group permissions plugin!");
				getLogger().warning("Disabling group support...");
			}
		}else{
			getLogger().warning("Could not find Vault!");
			getLogger().warning("Disabling group support...");
		}
		try{
			getLogger().info("Loading listener...");
			getServer().getPluginManager().registerEvents(new RjmListener(this), this);
			getLogger().info("Listener loaded.");
		} catch(Exception e){
			getLogger().severe("Could not load Listener!");
			e.printStackTrace();
			getPluginLoader().disablePlugin(this);
		}
		try {
			getLogger().info("Enabling Metrics...");
		    MetricsLite metrics = new MetricsLite(this);
		    metrics.start();
		    getLogger().info("Metrics enabled.");
		} catch (Throwable t) {
			getLogger().warning("Could not enable Metrics!");
		}
		getLogger().info(getName()+" enabled.");
	}
	
	@Override
	public void onDisable() {
		getLogger().info(getName()+" disabled.");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("randomjoinmessage")){
			// No argument, or an unknown first argument, falls back to the info line.
			if(args.length > 0){
				if(args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")){
					reload(sender);
				}else if(args[0].equalsIgnoreCase("import")){
					if(args.length > 1){
						if(!importConfiguration(sender, args[1])){
							sender.sendMessage(getCommand("randomjoinmessage-import").getUsage());
						}
					}else{
						if(!importConfiguration(sender, null)){
							sender.sendMessage(getCommand("randomjoinmessage-import").getUsage());
						}
					}
				}else{
					info(sender);
				}
			}else{
				info(sender);
			}
		}else if(cmd.getName().equalsIgnoreCase("randomjoinmessage-reload")){
			reload(sender);
		}else if(cmd.getName().equalsIgnoreCase("randomjoinmessage-import")){
			if(args.length > 0){
				return importConfiguration(sender, args[0]);
			}else{
				return importConfiguration(sender, null);
			}
		}
		return true;
	}
	
	private void info(CommandSender sender){
		if(Permissions.hasInfo(sender)){
			sender.sendMessage("["+ChatColor.DARK_AQUA+"Random"+ChatColor.RED+"Join"+ChatColor.GOLD+"Message"+ChatColor.WHITE+"] - ["+ChatColor.GREEN+getDescription().getVersion()+ChatColor.WHITE+"]");
		}else{
			RjmPlayer.noPermission(sender);
		}
	}
	
	private void reload(CommandSender sender){
		if(Permissions.hasReload(sender)){
			try{
				cfg.reload();
				sender.sendMessage(ChatColor.GREEN+getName()+" reloaded");
			}catch(Exception e){
				sender.sendMessage(ChatColor.RED+"Could not reload "+getName());
			}
		}else{
			RjmPlayer.noPermission(sender);
		}
	}
	
	/**
	 * Returns false only for a permitted sender with a missing or unrecognised plugin name, e.g.
	 * "/randomjoinmessage import foo". A sender without the import permission gets the
	 * no-permission notice and true, so no usage is printed. Names match case-insensitively, in
	 * full or short, such as cjm for CustomJoinMessage.
	 */
	private boolean importConfiguration(CommandSender sender, String plugin){
		if(Permissions.hasImport(sender)){
			if(plugin == null) return false;
			if(plugin.equalsIgnoreCase("SimpleJm") || plugin.equalsIgnoreCase("sjm")){
				if(cfg.importConfiguration(ImportConfiguration.SIMPLEJM)){
					sender.sendMessage(ChatColor.GREEN+"Configuration imported");
				}else{
					sender.sendMessage(ChatColor.RED+"Could not find SimpleJm configuration.");
				}
			}else if(plugin.equalsIgnoreCase("CustomJoinMessage") || plugin.equalsIgnoreCase("cjm")){
				if(cfg.importConfiguration(ImportConfiguration.CUSTOMJOINMESSAGE)){
					sender.sendMessage(ChatColor.GREEN+"Configuration imported");
				}else{
					sender.sendMessage(ChatColor.RED+"Could not find CustomJoinMessage configuration.");
				}
			}else if(plugin.equalsIgnoreCase("JoinMessage") || plugin.equalsIgnoreCase("jm")){
				if(cfg.importConfiguration(ImportConfiguration.JOINMESSAGE)){
					sender.sendMessage(ChatColor.GREEN+"Configuration imported");
				}else{
					sender.sendMessage(ChatColor.RED+"Could not find JoinMessage configuration.");
				}
			}else{
				return false;
			}
		}else{
			RjmPlayer.noPermission(sender);
		}
		return true;
	}

	@Override
	public boolean groupSupport() {
		return perms != null;
	}

	@Override
	public Permission perms() {
		return perms;
	}
	
}
