// Stand-in for MetricsLite: it sends nothing anywhere; see README.
package org.mcstats;

import org.bukkit.plugin.Plugin;

public class MetricsLite {

	public MetricsLite(Plugin plugin) {
	}

	public boolean start() {
		return true;
	}
}
