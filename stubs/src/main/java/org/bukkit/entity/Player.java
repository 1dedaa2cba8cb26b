// Stand-in for the server API's Player; see README.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	public Player(String name, PrintStream out) {
		super(name, out, false);
	}

	public String getDisplayName() {
		return getName();
	}
}
