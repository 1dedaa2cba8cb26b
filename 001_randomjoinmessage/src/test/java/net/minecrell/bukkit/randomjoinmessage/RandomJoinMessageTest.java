/*
 * Drives the RandomJoinMessage plug-in through console lines and compares what run prints, one
 * "[receiver] text" line per message received, with the exact expected text. Each test writes a
 * config.yml, or lets start create one, and then checks one area: random choice from a list, the
 * player-over-group-over-global lookup, the prevent switch, command permissions, reloading, or
 * imports from three other join-message plug-ins.
 */
package net.minecrell.bukkit.randomjoinmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecrell.bukkit.simplejm.SimpleJm;

import org.bukkit.PluginConsole;
import org.junit.jupiter.api.Test;

class RandomJoinMessageTest extends PluginConsole {

	private static final String CONFIG = "RandomJoinMessage/config.yml";
	private static final String REFUSAL = "\u00A7cYou don't have access to that command.";
	private static final String IMPORTED = "[console] \u00A7aConfiguration imported\n";
	private static final String USAGE = "[console] /randomjoinmessage-import <SimpleJm|CustomJoinMessage|JoinMessage>\n";

	@Test
	void joinIsBroadcastToEveryPlayerAfterTwoTicksWithPrefixFromTheList() throws Exception {
		// The prefix '&6[S] ' goes before the chosen entry and also replaces %prefix, so the
		// second entry comes out with the prefix twice, as the second expected string shows.
		write(CONFIG, "message-prefix: '&6[S] '\njoin-message:\n- 'Hi %player'\n- '%prefixHey %dplayer'\n");
		start(RandomJoinMessage.class);
		run("join Alice");
		long begin = System.nanoTime();
		String joined = run("join Bob");
		// Two ticks of 50 ms each give the 100 000 000 ns floor; Alice joins first, so Bob's
		// message must reach both players.
		assertTrue(System.nanoTime() - begin >= 100_000_000L);
		assertTrue(joined.equals("[Alice] \u00A76[S] Hi Bob\n[Bob] \u00A76[S] Hi Bob\n")
				|| joined.equals("[Alice] \u00A76[S] \u00A76[S] Hey Bob\n[Bob] \u00A76[S] \u00A76[S] Hey Bob\n"), joined);
	}

	@Test
	void settingsGoPlayerOverGroupOverGlobalAndPreventSilencesAPlayer() throws Exception {
		// Dave has only prevent set, so his join and quit would fall back to the global messages,
		// yet they print nothing; the empty prefix keeps the expected lines bare.
		write(CONFIG, "message-prefix: ''\njoin-message: 'Hi %player'\nleave-message: 'Bye %player'\nkick-message: 'Out %player'\n"
				+ "groups:\n  admin:\n    join-message: 'Admin %player'\n    kick-message: 'Admin out'\n"
				+ "players:\n  Carol:\n    join-message: 'Carol here'\n  Dave:\n    prevent: true\n");
		start(RandomJoinMessage.class);
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
		assertEquals("[Alice] Hi Bob\n[Bob] Hi Bob\n", run("join Bob"));
		assertEquals("[Alice] Carol here\n[Bob] Carol here\n[Carol] Carol here\n", run("join Carol admin"));
		assertEquals("", run("join Dave", "quit Dave"));
		assertEquals("[Alice] Bye Bob\n[Bob] Bye Bob\n[Carol] Bye Bob\n", run("quit Bob"));
		// Bob has left by now; Carol has no kick-message of her own, so her admin group's is used,
		// and she hears it herself.
		assertEquals("[Alice] Admin out\n[Carol] Admin out\n", run("kick Carol"));
		assertEquals("", run("join Dave", "kick Dave"));
	}

	@Test
	void infoAndReloadNeedTheirPermissions() throws Exception {
		start(RandomJoinMessage.class);
		assertTrue(file(CONFIG).exists());
		run("join Alice");
		// rl is the short reload subcommand; both it and the info command are refused to a player
		// who is not op.
		assertEquals("[Alice] " + REFUSAL + "\n[Alice] " + REFUSAL + "\n", run("chat Alice /randomjoinmessage", "chat Alice /randomjoinmessage rl"));
		run("op Alice");
		assertEquals("[Alice] [\u00A73Random\u00A7cJoin\u00A76Message\u00A7f] - [\u00A7a1.0\u00A7f]\n", run("chat Alice /randomjoinmessage"));
	}

	@Test
	void bothReloadCommandsReadTheEditedFile() throws Exception {
		start(RandomJoinMessage.class);
		write(CONFIG, "message-prefix: ''\njoin-message: hello %player\n");
		// The file is rewritten after start, so these lines match only if each reload reads it
		// again; the console holds every permission.
		assertEquals("[console] \u00A7aRandomJoinMessage reloaded\n", run("randomjoinmessage reload"));
		assertEquals("[Alice] hello Alice\n", run("join Alice"));
		write(CONFIG, "message-prefix: ''\njoin-message: hi %player\n");
		assertEquals("[console] \u00A7aRandomJoinMessage reloaded\n", run("randomjoinmessage-reload"));
		assertEquals("[Alice] hi Bob\n[Bob] hi Bob\n", run("join Bob"));
	}

	@Test
	void importsTheConfigurationThatSimpleJmWrote() throws Exception {
		start(RandomJoinMessage.class, SimpleJm.class);
		// sjm is accepted as a short name; SimpleJm, started alongside, has written its own
		// default file, and its admin group message answers Alice below.
		assertEquals(IMPORTED, run("randomjoinmessage import sjm"));
		assertEquals("[Alice] \u00A7cAdmin Alice joined the game\n", run("join Alice admin"));
	}

	@Test
	void importsCustomJoinMessageAndJoinMessageConfigurations() throws Exception {
		start(RandomJoinMessage.class);
		// CustomJoinMessage's default, groups and users sections land in the global keys, groups
		// and players, and its %u becomes %player.
		write("CustomJoinMessage/config.yml", "use-default: true\ndefault:\n  join-message: '%u arrived'\n  leave-message: '%u went'\n"
				+ "  kick-message: '%u out'\nuse-groups: true\ngroups:\n  admin:\n    join-message: 'Admin %u'\n"
				+ "    leave-message: x\n    kick-message: x\nusers:\n  Carol:\n    join-message: 'Carol!'\n    leave-message: x\n    kick-message: x\n");
		assertEquals(IMPORTED, run("randomjoinmessage-import CustomJoinMessage"));
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
		assertEquals("[Alice] Bob arrived\n[Bob] Bob arrived\n", run("join Bob"));
		assertEquals("[Alice] Carol!\n[Bob] Carol!\n[Carol] Carol!\n", run("join Carol"));
		write("CustomJoinMessage/config.yml", "use-default: true\ndefault:\n  join-message: '%u came'\n  leave-message: x\n  kick-message: x\n");
		assertEquals(IMPORTED, run("randomjoinmessage import cjm"));
		assertEquals("%player came", value(CONFIG, "join-message"));
		// With enableDisplayName true, <player> becomes %dplayer, and leftMessage also fills
		// kick-message.
		write("JoinMessage/config.yml", "settings:\n  enableDisplayName: true\nmessages:\n  joinMessage: '<player> is in'\n  leftMessage: '<player> is off'\n");
		assertEquals(IMPORTED, run("randomjoinmessage import jm"));
		assertEquals("%dplayer is off", value(CONFIG, "kick-message"));
		assertEquals("[Alice] Bob is off\n[Bob] Bob is off\n[Carol] Bob is off\n", run("kick Bob"));
	}

	@Test
	void missingSourceFileOrMissingOrUnknownNameIsReported() throws Exception {
		start(RandomJoinMessage.class);
		// SimpleJm was not started, so its file does not exist and the import reports that in red.
		assertEquals("[console] \u00A7cCould not find SimpleJm configuration.\n", run("randomjoinmessage import SimpleJm"));
		// A missing name and an unknown one both get the hyphenated command's usage line,
		// whichever form of the command was typed.
		assertEquals(USAGE, run("randomjoinmessage import"));
		assertEquals(USAGE, run("randomjoinmessage-import nosuch"));
	}
}
