/*
 * Sends the red no-permission reply that the plugin's commands use when a permission check fails.
 */
package net.minecrell.bukkit.simplejoinmessage.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class SjmPlayer {

	public static void noPermission(CommandSender sender) {
		sender.sendMessage(ChatColor.RED + "You don't have access to that command.");
	}

}
