// Stand-in for the server: loads plug-in jars and runs the console of the README; see README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private static final Logger LOG = Logger.getLogger("Server");

	private final File root;
	private final PrintStream out;
	private final CommandSender console;
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final SimplePluginManager pluginManager = new SimplePluginManager(commandMap);
	private final ServicesManager servicesManager = new ServicesManager();
	private final Permission permission = new Permission();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private final Queue<Future<?>> tasks = new ConcurrentLinkedQueue<>();

	/** Plug-in data goes under root/plugins; every message received is printed to out. */
	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		this.console = new CommandSender("console", out, true);
		servicesManager.register(Permission.class, permission);
		// A plugin named Vault is present on every server here, beside the Permission provider
		// registered above; on a real Bukkit server a lookup by that name gives null unless Vault
		// is installed.
		pluginManager.addPlugin(new Plugin() {
			@Override
			public String getName() {
				return "Vault";
			}

			@Override
			public Server getServer() {
				return Server.this;
			}
		});
	}

	/** java -jar stubs.jar PLUGIN.jar...: loads and enables the plug-ins, then reads console lines. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		File[] jars = Arrays.stream(args).map(File::new).toArray(File[]::new);
		Server server = start(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8), jars);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.line(line);
		}
		server.stop();
	}

	/** Loads the plug-in jars, or folders of their classes, and enables them. */
	public static Server start(File root, PrintStream out, File... plugins) throws Exception {
		Server server = new Server(root, out);
		for (File plugin : plugins) {
			server.load(plugin);
		}
		server.enable();
		return server;
	}

	/** Loads a plug-in jar, or a folder of its classes: its plugin.yml, main class and commands. */
	private void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, loader, new File(root, "plugins/" + description.getName()));
		ConfigurationSection commands = description.getCommands();
		for (String name : commands.getKeys(false)) {
			commandMap.register(new Command(name, commands.getString(name + ".usage"), commands.getStringList(name + ".aliases"), plugin));
		}
		pluginManager.addPlugin(plugin);
	}

	/** A plug-in whose onEnable throws is logged and disabled. */
	private void enable() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (plugin instanceof JavaPlugin) {
				try {
					((JavaPlugin) plugin).setEnabled(true);
				} catch (Throwable t) {
					LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
					pluginManager.disablePlugin(plugin);
				}
			}
		}
		awaitTasks();
	}

	/** Runs one console line, then waits until the tasks scheduled so far have run. */
	public void line(String line) {
		String[] words = line.trim().split("\\s+", 3);
		try {
			switch (words[0]) {
			case "" -> {
			}
			case "join" -> join(words[1], words.length > 2 ? words[2].split(",") : new String[0]);
			case "quit" -> leave(new PlayerQuitEvent(players.get(words[1]), words[1] + " left the game"));
			case "kick" -> leave(new PlayerKickEvent(players.get(words[1]), words[1] + " left the game"));
			case "chat" -> chat(players.get(words[1]), words[2]);
			case "op" -> players.get(words[1]).setOp(true);
			default -> dispatch(console, line.trim());
			}
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, "Could not run '" + line + "'", e);
		}
		awaitTasks();
	}

	/** Waits for the tasks, disables the plug-ins and ends the scheduler. */
	public void stop() {
		awaitTasks();
		pluginManager.getPlugins().forEach(pluginManager::disablePlugin);
		scheduler.shutdown();
	}

	private void join(String name, String[] groups) {
		Player player = new Player(name, out);
		players.put(name, player);
		permission.setPlayerGroups(player, groups);
		PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
		pluginManager.callEvent(event);
		broadcast(event.getMessage());
	}

	private void leave(PlayerEvent event) {
		pluginManager.callEvent(event);
		broadcast(event.getMessage());
		players.remove(event.getPlayer().getName());
	}

	private void chat(Player player, String message) {
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			dispatch(player, event.getMessage().replaceFirst("^/", ""));
		}
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] args = commandLine.split("\\s+");
		Command command = commandMap.getCommand(args[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
		}
	}

	private void broadcast(String message) {
		if (message != null && !message.isEmpty()) {
			getOnlinePlayers().forEach(player -> player.sendMessage(message));
		}
	}

	public void runTaskLater(Runnable task, long ticks) {
		// Each tick becomes 50 ms on one background thread, so two ticks wait 100 ms; Bukkit runs
		// such a delayed task through its scheduler on the main server thread once that many ticks
		// have passed.
		tasks.add(scheduler.schedule(task, ticks * 50, TimeUnit.MILLISECONDS));
	}

	private void awaitTasks() {
		for (Future<?> task = tasks.poll(); task != null; task = tasks.poll()) {
			try {
				task.get();
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "A scheduled task failed", e);
			}
		}
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	public SimplePluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Command getPluginCommand(String name) {
		return commandMap.getCommand(name);
	}
}
