/*
 * Checks whether a command sender holds the simplejm.reload permission node.
 */
package net.minecrell.bukkit.simplejm;

import org.bukkit.command.CommandSender;

class Permissions {

	static boolean hasReload(CommandSender sender) {
		return sender.hasPermission("simplejm.reload");
    }
}
