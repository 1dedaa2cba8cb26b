/*
 * Exposes the plugin's settings as typed reads from the shared plugin config, fetched anew on
 * every call so that a reload takes effect at once. The message getters hand the path to the base
 * class, which swaps in colour codes and player names.
 */
package net.minecrell.bukkit.simplejoinmessage;

import net.minecrell.bukkit.simplejoinmessage.configuration.SjmConfiguration;

import org.bukkit.entity.Player;

public class PluginConfiguration extends SjmConfiguration {

	public PluginConfiguration(SimpleJoinMessage plugin) {
		super(plugin);
	}

	public boolean prevent() {
		return getConfig().getBoolean("prevent");
	}

	public String getJoinMessage(Player player) {
		return getChatString(player, "join-message");
	}

	public String getLeaveMessage(Player player) {
		return getChatString(player, "leave-message");
	}

	public String getKickMessage(Player player) {
		return getChatString(player, "kick-message");
	}

}
