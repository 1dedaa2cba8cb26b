// Stand-in for the server API's PlayerCommandPreprocessEvent; see README.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's event, this stub has no setMessage, so a handler cannot rewrite the command.
 */
public class PlayerCommandPreprocessEvent extends PlayerEvent {

	private boolean cancelled;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player, message);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
