/*
 * Replaces the server's join, leave and kick texts with the configured per-player ones, or with
 * empty strings for players whose prevent flag is set.
 */
package net.minecrell.bukkit.randomjoinmessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class RjmListener implements Listener {
	
	private final RandomJoinMessage randomJoinMessage;
	private final PluginConfiguration cfg;
	
	RjmListener(RandomJoinMessage plugin){
		randomJoinMessage = plugin;
		cfg = randomJoinMessage.cfg;
	}
	
	/**
	 * HIGHEST priority runs after lower-priority handlers, so this cleared join text wins over
	 * theirs.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent event){
		event.setJoinMessage("");
		final Player player = event.getPlayer();
		// Broadcast the join message shortly after the player joined
		new BukkitRunnable(){
			@Override
			public void run(){
				// Runs two ticks after the join, so the prevent flag and text are read then and
				// sent to each online player directly.
				if(!cfg.prevent(player)){
					String message = cfg.getJoinMessage(player);
					for(Player onlinePlayer: randomJoinMessage.getServer().getOnlinePlayers()){
						onlinePlayer.sendMessage(message);
					}
				}
			}
		}.runTaskLater(randomJoinMessage, 2L);
	}	

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		Player player = event.getPlayer();
		// When prevented, the quit text becomes an empty string; kicks follow the same rule for
		// the leave text.
		if(!cfg.prevent(player)){
			event.setQuitMessage(randomJoinMessage.cfg.getLeaveMessage(event.getPlayer()));
		}else{
			event.setQuitMessage("");
		}
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent event){
		Player player = event.getPlayer();
		if(!cfg.prevent(player)){
			event.setLeaveMessage(randomJoinMessage.cfg.getKickMessage(event.getPlayer()));
		}else{
			event.setLeaveMessage("");
		}
	}
	
}
