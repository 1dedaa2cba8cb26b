/*
 * Checks SimpleJm's join, quit and kick messages and its config handling: the player, group and
 * global lookup, the reload command with its permission and log warning, and how a config.yml with
 * no version, a newer, the same or an older one is regenerated, kept or updated, with backups
 * under bak.
 */
package net.minecrell.bukkit.simplejm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.PluginConsole;
import org.junit.jupiter.api.Test;

class SimpleJmTest extends PluginConsole {

	private static final String CONFIG = "SimpleJm/config.yml";
	/**
	 * In the expected lines below, '&a' comes out as §a and the &ouml; entity as ö.
	 */
	private static final String MESSAGES = "version: '1.1'\n"
			+ "join-message: '&aHello %player, sch&ouml;n!'\nleave-message: 'Bye %player'\nkick-message: 'Out %player'\n"
			+ "groups:\n  admin:\n    join-message: 'Admin %player'\n    leave-message: 'Admin bye'\n    kick-message: 'Admin out'\n"
			+ "players:\n  Carol:\n    join-message: 'Carol is here'\n    leave-message: 'Carol bye'\n    kick-message: 'Carol out'\n";

	@Test
	void messagesPreferPlayerThenGroupThenGlobal() throws Exception {
		write(CONFIG, MESSAGES);
		start(SimpleJm.class);
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
		assertEquals("[Alice] \u00A7aHello Bob, sch\u00F6n!\n[Bob] \u00A7aHello Bob, sch\u00F6n!\n", run("join Bob"));
		assertEquals("[Alice] Carol is here\n[Bob] Carol is here\n[Carol] Carol is here\n", run("join Carol admin"));
		assertEquals("[Alice] Bye Bob\n[Bob] Bye Bob\n[Carol] Bye Bob\n", run("quit Bob"));
		// Carol's own kick-message beats her admin group; Bob has quit, so only Alice and Carol
		// hear it.
		assertEquals("[Alice] Carol out\n[Carol] Carol out\n", run("kick Carol"));
		// Alice has no players entry, so her admin group's kick-message is used, and she is the
		// only one left online.
		assertEquals("[Alice] Admin out\n", run("kick Alice"));
	}

	@Test
	void commandReloadsWithItsPermissionElseIsRefusedAndLogged() throws Exception {
		start(SimpleJm.class);
		assertEquals("1.1", value(CONFIG, "version"));
		List<String> warnings = new ArrayList<>();
		// The handler collects every record logged under the SimpleJm logger, so the warning for
		// the refused player can be checked.
		Logger.getLogger("SimpleJm").addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		run("join Alice");
		assertEquals("[Alice] \u00A7cYou don't have access to that command.\n", run("chat Alice /simplejm"));
		assertTrue(warnings.contains("Player 'Alice' has no permission to reload SimpleJm!"), warnings.toString());
		write(CONFIG, MESSAGES);
		run("op Alice");
		// Any argument still reloads; the quit message below can only come from the rewritten
		// file.
		assertEquals("[Alice] \u00A72SimpleJm reloaded\n", run("chat Alice /simplejm anything"));
		assertEquals("[Alice] Bye Alice\n", run("quit Alice"));
	}

	@Test
	void configWithoutOrWithANewerVersionIsRegeneratedWithABackup() throws Exception {
		write(CONFIG, "join-message: mine\n");
		start(SimpleJm.class);
		// Stopping waits for scheduled tasks and disables the plug-in before the files are read
		// back.
		server.stop();
		assertEquals("1.1", value(CONFIG, "version"));
		// A file without a version is backed up as bak/config.bak.yml, while one with version 2.0
		// becomes bak/config.v2_0.yml, its dot turned into an underscore.
		assertEquals("mine", value("SimpleJm/bak/config.bak.yml", "join-message"));
		write(CONFIG, "version: '2.0'\njoin-message: mine\n");
		start(SimpleJm.class);
		assertEquals("1.1", value(CONFIG, "version"));
		assertEquals("&e%player joined the game", value(CONFIG, "join-message"));
		assertEquals("2.0", value("SimpleJm/bak/config.v2_0.yml", "version"));
	}

	@Test
	void sameVersionWrittenDifferentlyIsKept() throws Exception {
		write(CONFIG, MESSAGES.replace("'1.1'", "'1.1.0'"));
		// '1.1.0' must count as the same version as '1.1', so the file is kept and start has to
		// finish within ten seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> start(SimpleJm.class));
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
	}

	@Test
	void olderConfigIsUpdatedKeepingTheUserValues() throws Exception {
		write(CONFIG, MESSAGES.replace("'1.1'", "'1.0'"));
		start(SimpleJm.class);
		assertEquals("1.1", value(CONFIG, "version"));
		// The user's player entry survives the update from 1.0.
		assertEquals("Carol is here", value(CONFIG, "players.Carol.join-message"));
		assertEquals("1.0", value("SimpleJm/bak/config.v1_0.yml", "version"));
		assertEquals("[Alice] \u00A7aHello Alice, sch\u00F6n!\n", run("join Alice"));
	}
}
