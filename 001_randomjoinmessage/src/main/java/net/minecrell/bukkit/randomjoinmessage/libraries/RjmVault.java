package net.minecrell.bukkit.randomjoinmessage.libraries;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Finds Vault and its permission provider, which give a player's groups.
 */
public class RjmVault {
	
	public static boolean isInstalled(Server server){
		return server.getPluginManager().getPlugin("Vault") != null;
	}
	
	/**
	 * Null when no permission plugin registered a provider with Vault.
	 */
	public static Permission permissions(Server server){
		RegisteredServiceProvider<Permission> provider = server.getServicesManager().getRegistration(Permission.class);
		return provider != null ? provider.getProvider() : null;
	}
	
}
