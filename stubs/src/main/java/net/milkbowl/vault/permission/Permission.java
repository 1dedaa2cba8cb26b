// Stand-in for Vault's Permission provider: a player's groups are those given on the console's join line; see README.
package net.milkbowl.vault.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class Permission {

	private final Map<String, String[]> groups = new ConcurrentHashMap<>();

	public String[] getPlayerGroups(Player player) {
		return groups.getOrDefault(player.getName(), new String[0]);
	}

	public void setPlayerGroups(Player player, String[] playerGroups) {
		groups.put(player.getName(), playerGroups);
	}
}
