/*
 * Checks how SimpleUc answers commands that no plug-in registered: its default reply and one-edit
 * correction, leaving alone events another listener cancelled, random replies, prevent mode after
 * a reload, and regenerating or updating config.yml with a single backup file.
 */
package net.minecrell.bukkit.simpleuc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.PluginConsole;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.jupiter.api.Test;

class SimpleUcTest extends PluginConsole {

	private static final String CONFIG = "SimpleUc/config.yml";
	private static final String BACKUP = "SimpleUc/config.bak.yml";
	private static final String UNKNOWN = "[Alice] Unknown Command\n";

	/** Starts over this config.yml, or none when null; Alice joins. */
	private void start(String config) throws Exception {
		if (config != null) {
			write(CONFIG, config);
		}
		start(SimpleUc.class);
		run("join Alice");
	}

	@Test
	void unknownCommandIsAnsweredAndCancelledWithACorrectionWithinOneEdit() throws Exception {
		// The cast selects this class's start; a bare null would also fit the inherited one.
		start((String) null);
		// The server's own "Unknown command" reply is absent, so SimpleUc cancelled the command
		// after answering.
		assertEquals(UNKNOWN + "[Alice] \u00A7cNo similar command found.\n", run("chat Alice /nosuch"));
		// simpleu is one letter short of simpleuc, so that is suggested; the trailing argument
		// does not prevent the match.
		assertEquals(UNKNOWN + "[Alice] Did you mean: /simpleuc?\n", run("chat Alice /simpleu now"));
		assertEquals("[Alice] \u00A7cYou don't have access to that command.\n", run("chat Alice /simpleuc"));
	}

	@Test
	void commandCancelledByAnotherPluginIsNotAnswered() throws Exception {
		start((String) null);
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler(priority = EventPriority.LOW)
			public void onCommand(PlayerCommandPreprocessEvent event) {
				event.setCancelled(true);
			}
		}, server.getPluginManager().getPlugin("SimpleUc"));
		// Another plug-in's listener cancels at LOW priority, and nothing is printed at all.
		assertEquals("", run("chat Alice /handled"));
	}

	@Test
	void randomMessagesArePickedFromTheList() throws Exception {
		start("version: '1.1'\nrandom-messages: true\nmessages:\n- '&cNo'\n- 'Nope'\n");
		String answer = run("chat Alice /nosuch");
		// This file has no command-correction key, and the reply is exactly one list entry with no
		// correction line.
		assertTrue(answer.equals("[Alice] \u00A7cNo\n") || answer.equals("[Alice] Nope\n"), answer);
	}

	@Test
	void reloadSwitchesTheListenerToPreventMode() throws Exception {
		start((String) null);
		run("op Alice");
		write(CONFIG, "version: '1.1'\nprevent-messages: true\n");
		assertEquals("[Alice] \u00A72SimpleUc reloaded\n", run("chat Alice /simpleuc"));
		// In prevent mode the unknown command is cancelled with no reply of any kind.
		assertEquals("", run("chat Alice /nosuch"));
	}

	@Test
	void configWithoutOrWithANewerVersionIsRegenerated() throws Exception {
		start("message: mine\n");
		server.stop();
		assertEquals("1.1", value(CONFIG, "version"));
		assertEquals("mine", value(BACKUP, "message"));
		start("version: '1.2'\nmessage: mine\n");
		assertEquals(UNKNOWN + "[Alice] \u00A7cNo similar command found.\n", run("chat Alice /nosuch"));
		// Version 1.2 is also newer, so the file is regenerated, and config.bak.yml now holds that
		// copy instead of the earlier one.
		assertEquals("1.2", value(BACKUP, "version"));
		server.stop();
		start("version: '2.0'\nmessage: mine\n");
		assertEquals("2.0", value(BACKUP, "version"));
		assertEquals("1.1", value(CONFIG, "version"));
	}

	@Test
	void olderConfigIsUpdatedKeepingTheUserValues() throws Exception {
		start("version: '1.0'\nmessage: '&aMine'\ncommand-correction: false\n");
		assertEquals("1.1", value(CONFIG, "version"));
		assertEquals("1.0", value(BACKUP, "version"));
		// The update keeps message and command-correction, so the user's text is the only reply.
		assertEquals("[Alice] \u00A7aMine\n", run("chat Alice /nosuch"));
	}
}
