/*
 * Replaces the server's join, quit and kick broadcasts with configured messages, or silences them
 * when prevent is set. Quit and kick text is written straight into the event. The join text is
 * instead blanked and then sent to every online player by a task two ticks later.
 */
package net.minecrell.bukkit.simplejoinmessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class SjmListener implements Listener {

	private final SimpleJoinMessage simpleJoinMessage;
	private final PluginConfiguration cfg;

	SjmListener(SimpleJoinMessage plugin) {
		this.simpleJoinMessage = plugin;
		this.cfg = this.simpleJoinMessage.cfg;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Blanked at HIGHEST priority so the default message is suppressed after lower-priority
		// listeners have run.
		event.setJoinMessage("");

		final Player player = event.getPlayer();

		// The delay of 2 ticks lets the join finish before the broadcast, which therefore also
		// reaches the joining player.
		new BukkitRunnable() {
			@Override
			public void run() {
				// Prevent is read when the task runs, not when the event fired.
				if (!cfg.prevent()) {
					String message = cfg.getJoinMessage(player);

					for (Player p : simpleJoinMessage.getServer().getOnlinePlayers()) {
						p.sendMessage(message);
					}
				}
			}
		}.runTaskLater(this.simpleJoinMessage, 2);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		if (!this.cfg.prevent()) {
			event.setQuitMessage(this.cfg.getLeaveMessage(event.getPlayer()));
		} else {
			event.setQuitMessage("");
		}
	}

	@EventHandler
	public void onPlayerKick(PlayerKickEvent event) {
		if (!this.cfg.prevent()) {
			event.setLeaveMessage(this.cfg.getKickMessage(event.getPlayer()));
		} else {
			event.setLeaveMessage("");
		}
	}

}
