package net.minecrell.bukkit.simpleuc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleUcTest {

	private static final String UNKNOWN = "[Alice] Unknown Command\n";

	@TempDir
	File root;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private File file(String name) {
		return new File(root, "plugins/SimpleUc/" + name);
	}

	/** Loads and enables the plug-in as the console does, over this config.yml, or none when null; Alice joins. */
	private void start(String config) throws Exception {
		if (config != null) {
			file("config.yml").getParentFile().mkdirs();
			Files.writeString(file("config.yml").toPath(), config);
		}
		server = Server.start(root, new PrintStream(out, true, StandardCharsets.UTF_8),
				new File(SimpleUc.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		server.line("join Alice");
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private String configValue(String name, String path) {
		return YamlConfiguration.loadConfiguration(file(name)).getString(path);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void unknownCommandIsAnsweredAndCancelledWithACorrectionWithinOneEdit() throws Exception {
		start(null);
		assertEquals(UNKNOWN + "[Alice] \u00A7cNo similar command found.\n", run("chat Alice /nosuch"));
		assertEquals(UNKNOWN + "[Alice] Did you mean: /simpleuc?\n", run("chat Alice /simpleu now"));
		assertEquals("[Alice] \u00A7cYou don't have access to that command.\n", run("chat Alice /simpleuc"));
	}

	@Test
	void randomMessagesArePickedFromTheList() throws Exception {
		start("version: '1.1'\nrandom-messages: true\nmessages:\n- '&cNo'\n- 'Nope'\n");
		String answer = run("chat Alice /nosuch");
		assertTrue(answer.equals("[Alice] \u00A7cNo\n") || answer.equals("[Alice] Nope\n"), answer);
	}

	@Test
	void reloadSwitchesTheListenerToPreventMode() throws Exception {
		start(null);
		run("op Alice");
		Files.writeString(file("config.yml").toPath(), "version: '1.1'\nprevent-messages: true\n");
		assertEquals("[Alice] \u00A72SimpleUc reloaded\n", run("chat Alice /simpleuc"));
		assertEquals("", run("chat Alice /nosuch"));
	}

	@Test
	void configWithoutOrWithANewerVersionIsRegenerated() throws Exception {
		start("message: mine\n");
		server.stop();
		assertEquals("1.1", configValue("config.yml", "version"));
		assertEquals("mine", configValue("config.bak.yml", "message"));
		start("version: '1.2'\nmessage: mine\n");
		assertEquals(UNKNOWN + "[Alice] \u00A7cNo similar command found.\n", run("chat Alice /nosuch"));
		assertEquals("1.2", configValue("config.bak.yml", "version"));
	}

	@Test
	void olderConfigIsUpdatedKeepingTheUserValues() throws Exception {
		start("version: '1.0'\nmessage: '&aMine'\ncommand-correction: false\n");
		assertEquals("1.1", configValue("config.yml", "version"));
		assertEquals("1.0", configValue("config.bak.yml", "version"));
		assertEquals("[Alice] \u00A7aMine\n", run("chat Alice /nosuch"));
	}
}
