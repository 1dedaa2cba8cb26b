// Stand-in for the server API's BukkitRunnable; see README.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	/** Runs on the scheduler's thread after the given ticks of 50 ms. */
	public void runTaskLaterAsynchronously(Plugin plugin, long delay) {
		plugin.getServer().runTaskLater(this, delay);
	}
}
