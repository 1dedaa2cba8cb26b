/*
 * Tests whether a command sender holds one of the plugin's permission nodes; each method wraps a
 * single hasPermission call on the sender.
 */
package net.minecrell.bukkit.simplejoinmessage;

import org.bukkit.command.CommandSender;

public class Permissions {

	public static boolean hasInfo(CommandSender sender) {
		return sender.hasPermission("simplejoinmessage.info");
	}

	public static boolean hasReload(CommandSender sender) {
		return sender.hasPermission("simplejoinmessage.reload");
	}

	public static boolean hasImport(CommandSender sender) {
		return sender.hasPermission("simplejoinmessage.import");
	}

}
