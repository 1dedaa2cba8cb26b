/*
 * Checks SimpleJoinMessage's broadcasts of its generated default messages, the prevent switch that
 * silences them, and the permission on its info and reload commands.
 */
package net.minecrell.bukkit.simplejoinmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.PluginConsole;
import org.junit.jupiter.api.Test;

class SimpleJoinMessageTest extends PluginConsole {

	private static final String CONFIG = "SimpleJoinMessage/config.yml";
	private static final String REFUSAL = "\u00A7cYou don't have access to that command.";

	@Test
	void joinIsBroadcastToEveryPlayerAfterTwoTicksFromTheList() throws Exception {
		start(SimpleJoinMessage.class);
		assertTrue(file(CONFIG).exists());
		run("join Alice");
		long begin = System.nanoTime();
		String joined = run("join Bob");
		// The join message is sent two ticks of 50 ms each after the join, so run takes at least
		// 100 ms; the two accepted lines are the entries of the default list.
		assertTrue(System.nanoTime() - begin >= 100_000_000L);
		assertTrue(joined.equals("[Alice] \u00A7eBob joined the game\n[Bob] \u00A7eBob joined the game\n")
				|| joined.equals("[Alice] \u00A7eWelcome, Bob!\n[Bob] \u00A7eWelcome, Bob!\n"), joined);
	}

	@Test
	void quitAndKickMessagesAreBroadcast() throws Exception {
		start(SimpleJoinMessage.class);
		run("join Alice", "join Bob");
		assertEquals("[Alice] \u00A7eBob left the game\n[Bob] \u00A7eBob left the game\n", run("quit Bob"));
		// Bob has quit, so only Alice hears her own kick.
		assertEquals("[Alice] \u00A7eAlice was kicked\n", run("kick Alice"));
	}

	@Test
	void preventSilencesJoinQuitAndKick() throws Exception {
		write(CONFIG, "prevent: true\njoin-message: hi\nleave-message: bye\nkick-message: out\n");
		start(SimpleJoinMessage.class);
		// With prevent set, none of the four lines produces any output, not even the server's
		// default join or leave text.
		assertEquals("", run("join Alice", "join Bob", "quit Bob", "kick Alice"));
	}

	@Test
	void infoNeedsItsPermission() throws Exception {
		start(SimpleJoinMessage.class);
		run("join Alice");
		assertEquals("[Alice] " + REFUSAL + "\n", run("chat Alice /simplejoinmessage"));
		run("op Alice");
		assertEquals("[Alice] [\u00A73Simple\u00A7cJoin\u00A76Message\u00A7f] - [\u00A7a1.0\u00A7f]\n", run("chat Alice /simplejoinmessage"));
	}

	@Test
	void bothReloadCommandsReadTheEditedFile() throws Exception {
		start(SimpleJoinMessage.class);
		run("join Alice");
		// Alice is not op, so the hyphenated reload is refused before the file changes; the
		// console, which holds every permission, then reloads with rl.
		assertEquals("[Alice] " + REFUSAL + "\n", run("chat Alice /simplejoinmessage-reload"));
		write(CONFIG, "join-message: hello %player\n");
		assertEquals("[console] \u00A7aSimpleJoinMessage reloaded\n", run("simplejoinmessage rl"));
		assertEquals("[Alice] hello Bob\n[Bob] hello Bob\n", run("join Bob"));
		write(CONFIG, "join-message: hi %player\n");
		assertEquals("[console] \u00A7aSimpleJoinMessage reloaded\n", run("simplejoinmessage-reload"));
		assertEquals("[Alice] hi Carol\n[Bob] hi Carol\n[Carol] hi Carol\n", run("join Carol"));
	}
}
