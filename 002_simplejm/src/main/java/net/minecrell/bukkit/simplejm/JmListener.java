/*
 * Hands each player join, quit and kick event to Config and replaces the server's broadcast
 * message with the text Config returns.
 */
package net.minecrell.bukkit.simplejm;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JmListener implements Listener {
	
	private final SimpleJm simpleJm;

    JmListener(final SimpleJm simpleJm) {
    	this.simpleJm = simpleJm;
    }

    @EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
    	event.setJoinMessage(this.simpleJm.cfg.getJoinMessage(event.getPlayer()));
	}
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
    	event.setQuitMessage(this.simpleJm.cfg.getLeaveMessage(event.getPlayer()));
	}
    @EventHandler
    public void onPlayerKick(PlayerKickEvent event) {
    	// For a kick this sets the leave message broadcast to others, not the kick reason.
    	event.setLeaveMessage(this.simpleJm.cfg.getKickMessage(event.getPlayer()));
	}
}
