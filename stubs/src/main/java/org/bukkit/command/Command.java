// Stand-in for the server API's plug-in command, as a plugin.yml declares it; see README.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

	private final String name;
	private final String usage;
	private final List<String> aliases;
	private final JavaPlugin plugin;

	public Command(String name, String usage, List<String> aliases, JavaPlugin plugin) {
		this.name = name;
		this.usage = usage;
		this.aliases = aliases;
		this.plugin = plugin;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public List<String> getAliases() {
		return aliases;
	}

	/** A false answer from onCommand gets the usage, with {@code <command>} replaced by the label. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (!plugin.onCommand(sender, this, label, args)) {
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
