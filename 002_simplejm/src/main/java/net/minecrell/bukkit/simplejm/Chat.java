package net.minecrell.bukkit.simplejm;

import org.bukkit.entity.Player;

class Chat {

	/**
	 * Sends a Message to the Player.
	 * @param player Player to send a Message too.
	 * @param message Message to send.
	 */
	static void sendMessage(Player player, String message) {
		// Empty messages are skipped so no blank chat line is sent; a null message throws.
		if (!message.equals("")) {
			player.sendMessage(message);
		}
	}
}
