// Stand-in for the server API's PlayerQuitEvent; see README.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

	public PlayerQuitEvent(Player player, String message) {
		super(player, message);
	}

	public void setQuitMessage(String message) {
		this.message = message;
	}
}
