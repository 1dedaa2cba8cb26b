/*
 * Plugin entry point: on enable it builds the configuration, registers the event listener and
 * starts metrics, logging each step. Commands lead either to an info reply showing the plugin
 * version or to a configuration reload. Each is guarded by a permission check that falls back to a
 * shared no-permission message.
 */
package net.minecrell.bukkit.simplejoinmessage;

import net.minecrell.bukkit.simplejoinmessage.util.SjmPlayer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

public class SimpleJoinMessage extends JavaPlugin {

	public PluginConfiguration cfg;

	@Override
	public void onEnable() {
		this.getLogger().info("Loading configuration...");
		// Must run before the listener is built, because SjmListener copies this field in its
		// constructor and would otherwise hold null.
		this.cfg = new PluginConfiguration(this);
		this.getLogger().info("Configuration loaded.");

		try {
			this.getLogger().info("Loading listener...");
			this.getServer().getPluginManager().registerEvents(new SjmListener(this), this);
			this.getLogger().info("Listener loaded.");
		} catch (Exception e) {
			this.getLogger().severe("Could not load Listener!");
			e.printStackTrace();
			// A failed registration disables the plugin, but this method still goes on to the
			// metrics step below.
			this.getPluginLoader().disablePlugin(this);
		}

		try {
			this.getLogger().info("Enabling Metrics...");
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();
			this.getLogger().info("Metrics enabled.");
		} catch (Throwable t) {
			this.getLogger().warning("Could not enable Metrics!");
		}

		this.getLogger().info(this.getName() + " enabled.");
	}

	@Override
	public void onDisable() {
		this.getLogger().info(this.getName() + " disabled.");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Any first argument other than reload or rl (case-insensitive) falls back to the info
		// reply; e.g. '/simplejoinmessage foo' shows the version.
		if (cmd.getName().equalsIgnoreCase("simplejoinmessage")) {
			if (args.length > 0) {
				if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")) {
					this.reload(sender);
				} else {
					this.info(sender);
				}
			} else {
				this.info(sender);
			}
		} else if (cmd.getName().equalsIgnoreCase("simplejoinmessage-reload")) {
			this.reload(sender);
		}

		// Always true, so the server never prints the command's usage text, even for names not
		// matched above.
		return true;
	}

	private void info(CommandSender sender) {
		if (Permissions.hasInfo(sender)) {
			sender.sendMessage("[" + ChatColor.DARK_AQUA + "Simple"
					+ ChatColor.RED + "Join" + ChatColor.GOLD + "Message"
					+ ChatColor.WHITE + "] - ["
					+ ChatColor.GREEN + this.getDescription().getVersion()
					+ ChatColor.WHITE + "]");
		} else {
			SjmPlayer.noPermission(sender);
		}

	}

	private void reload(CommandSender sender) {
		if (Permissions.hasReload(sender)) {
			try {
				// The listener reads settings on each event, so reloaded values apply to the next
				// join, quit or kick without registering it again.
				this.cfg.reload();
				sender.sendMessage(ChatColor.GREEN + this.getName() + " reloaded");
			} catch (Exception e) {
				sender.sendMessage(ChatColor.RED + "Could not reload " + this.getName());
			}
		} else {
			SjmPlayer.noPermission(sender);
		}
	}

}
