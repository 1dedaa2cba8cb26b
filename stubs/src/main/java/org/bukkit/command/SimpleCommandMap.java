// Stand-in for the server API's SimpleCommandMap: commands by name and alias; see README.
package org.bukkit.command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class SimpleCommandMap {

	private final Map<String, Command> known = new LinkedHashMap<>();

	public void register(Command command) {
		known.put(command.getName().toLowerCase(), command);
		for (String alias : command.getAliases()) {
			known.putIfAbsent(alias.toLowerCase(), command);
		}
	}

	public Command getCommand(String name) {
		return known.get(name.toLowerCase());
	}

	public Collection<Command> getCommands() {
		return new LinkedHashSet<>(known.values());
	}
}
