// Stand-in for the server API's SimplePluginManager: plug-ins by name and their event handlers; see README.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePluginManager {

	private record Handler(EventPriority priority, boolean ignoreCancelled, Plugin plugin, Listener listener, Method method) {
	}

	/** The server's commands; plug-ins may read it by reflection, as on a real server. */
	@SuppressWarnings("unused")
	private final SimpleCommandMap commandMap;
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	public SimplePluginManager(SimpleCommandMap commandMap) {
		this.commandMap = commandMap;
	}

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Collection<Plugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned here; Bukkit also registers the listener class's own
		// non-public handlers.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null) {
				method.setAccessible(true);
				handlers.add(new Handler(annotation.priority(), annotation.ignoreCancelled(), plugin, listener, method));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/** Calls every handler that takes this event, lowest priority first; ignoreCancelled skips a cancelled command. */
	public void callEvent(PlayerEvent event) {
		for (Handler handler : new ArrayList<>(handlers)) {
			boolean skip = handler.ignoreCancelled() && event instanceof PlayerCommandPreprocessEvent && ((PlayerCommandPreprocessEvent) event).isCancelled();
			if (!skip && handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException e) {
					Logger.getLogger(handler.plugin().getName()).log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
				}
			}
		}
	}

	/** Its listeners stop, and a JavaPlugin's onDisable runs. */
	public void disablePlugin(Plugin plugin) {
		// Handlers are removed here before onDisable runs; Bukkit unregisters them after it and
		// also cancels the plug-in's tasks and services.
		handlers.removeIf(handler -> handler.plugin() == plugin);
		if (plugin instanceof JavaPlugin) {
			((JavaPlugin) plugin).setEnabled(false);
		}
	}
}
