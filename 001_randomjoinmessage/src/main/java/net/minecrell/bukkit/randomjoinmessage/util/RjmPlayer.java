package net.minecrell.bukkit.randomjoinmessage.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class RjmPlayer {

	/**
	 * Shared denial message for the info, reload and import commands.
	 */
	public static void noPermission(CommandSender sender){
		sender.sendMessage(ChatColor.RED+"You don't have access to that command.");
	}
	
}
