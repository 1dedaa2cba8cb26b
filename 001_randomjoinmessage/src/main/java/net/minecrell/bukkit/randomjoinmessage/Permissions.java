/*
 * Static permission checks on a command sender, one node per plugin subcommand, so the command
 * handlers can refuse a sender who lacks that node.
 */
package net.minecrell.bukkit.randomjoinmessage;

import org.bukkit.command.CommandSender;

public class Permissions {

	public static boolean hasInfo(CommandSender sender){
		return sender.hasPermission("randomjoinmessage.info");
	}
	
	public static boolean hasReload(CommandSender sender){
		return sender.hasPermission("randomjoinmessage.reload");
	}
	
	public static boolean hasImport(CommandSender sender){
		return sender.hasPermission("randomjoinmessage.import");
	}
	
}
