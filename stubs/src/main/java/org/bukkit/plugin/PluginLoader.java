// Stand-in for the server API's PluginLoader; see README.
package org.bukkit.plugin;

public interface PluginLoader {

	void disablePlugin(Plugin plugin);
}
