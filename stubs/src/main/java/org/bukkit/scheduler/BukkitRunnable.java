// Stand-in for the server API's BukkitRunnable; see README.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	/** Runs after the given ticks of 50 ms, before the console reads its next line. */
	public void runTaskLater(Plugin plugin, long delay) {
		plugin.getServer().runTaskLater(this, delay);
	}
}
