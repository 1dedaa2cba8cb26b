// Stand-in for the server API's CommandSender: the console, or a player; see README.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {

	private final String name;
	private final PrintStream out;
	private boolean op;

	public CommandSender(String name, PrintStream out, boolean op) {
		this.name = name;
		this.out = out;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	/** Every message received is printed as "[NAME] text". */
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	/** An op, and the console, hold every permission; others hold none. */
	public boolean hasPermission(String node) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
