package net.minecrell.bukkit.simplejoinmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleJoinMessageTest {

	private static final String REFUSAL = "\u00A7cYou don't have access to that command.";

	@TempDir
	File root;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private File config() {
		return new File(root, "plugins/SimpleJoinMessage/config.yml");
	}

	/** Loads and enables the plug-in as the console does, with this config.yml, or the bundled one when null. */
	private void start(String config) throws Exception {
		if (config != null) {
			config().getParentFile().mkdirs();
			Files.writeString(config().toPath(), config);
		}
		server = Server.start(root, new PrintStream(out, true, StandardCharsets.UTF_8),
				new File(SimpleJoinMessage.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void joinIsBroadcastToEveryPlayerAfterTwoTicksFromTheList() throws Exception {
		start(null);
		assertTrue(config().exists());
		run("join Alice");
		long begin = System.nanoTime();
		String joined = run("join Bob");
		assertTrue(System.nanoTime() - begin >= 100_000_000L);
		assertTrue(joined.equals("[Alice] \u00A7eBob joined the game\n[Bob] \u00A7eBob joined the game\n")
				|| joined.equals("[Alice] \u00A7eWelcome, Bob!\n[Bob] \u00A7eWelcome, Bob!\n"), joined);
	}

	@Test
	void quitAndKickMessagesAreBroadcast() throws Exception {
		start(null);
		run("join Alice", "join Bob");
		assertEquals("[Alice] \u00A7eBob left the game\n[Bob] \u00A7eBob left the game\n", run("quit Bob"));
		assertEquals("[Alice] \u00A7eAlice was kicked\n", run("kick Alice"));
	}

	@Test
	void preventSilencesJoinQuitAndKick() throws Exception {
		start("prevent: true\njoin-message: hi\nleave-message: bye\nkick-message: out\n");
		assertEquals("", run("join Alice", "join Bob", "quit Bob", "kick Alice"));
	}

	@Test
	void infoNeedsItsPermission() throws Exception {
		start(null);
		run("join Alice");
		assertEquals("[Alice] " + REFUSAL + "\n", run("chat Alice /simplejoinmessage"));
		run("op Alice");
		assertEquals("[Alice] [\u00A73Simple\u00A7cJoin\u00A76Message\u00A7f] - [\u00A7a1.0\u00A7f]\n", run("chat Alice /simplejoinmessage"));
	}

	@Test
	void bothReloadCommandsReadTheEditedFile() throws Exception {
		start(null);
		run("join Alice");
		assertEquals("[Alice] " + REFUSAL + "\n", run("chat Alice /simplejoinmessage-reload"));
		Files.writeString(config().toPath(), "join-message: hello %player\n");
		assertEquals("[console] \u00A7aSimpleJoinMessage reloaded\n", run("simplejoinmessage rl"));
		assertEquals("[Alice] hello Bob\n[Bob] hello Bob\n", run("join Bob"));
		Files.writeString(config().toPath(), "join-message: hi %player\n");
		assertEquals("[console] \u00A7aSimpleJoinMessage reloaded\n", run("simplejoinmessage-reload"));
		assertEquals("[Alice] hi Carol\n[Bob] hi Carol\n[Carol] hi Carol\n", run("join Carol"));
	}
}
