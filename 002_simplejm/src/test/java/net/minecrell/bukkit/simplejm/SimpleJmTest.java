package net.minecrell.bukkit.simplejm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleJmTest {

	private static final String CONFIG = "version: '1.1'\n"
			+ "join-message: '&aHello %player, sch&ouml;n!'\nleave-message: 'Bye %player'\nkick-message: 'Out %player'\n"
			+ "groups:\n  admin:\n    join-message: 'Admin %player'\n    leave-message: 'Admin bye'\n    kick-message: 'Admin out'\n"
			+ "players:\n  Carol:\n    join-message: 'Carol is here'\n    leave-message: 'Carol bye'\n    kick-message: 'Carol out'\n";

	@TempDir
	File root;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private File file(String name) {
		return new File(root, "plugins/SimpleJm/" + name);
	}

	/** Loads and enables the plug-in as the console does, over this config.yml, or none when null. */
	private void start(String config) throws Exception {
		if (config != null) {
			file("config.yml").getParentFile().mkdirs();
			Files.writeString(file("config.yml").toPath(), config);
		}
		server = Server.start(root, new PrintStream(out, true, StandardCharsets.UTF_8),
				new File(SimpleJm.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private String configValue(String path) {
		return YamlConfiguration.loadConfiguration(file("config.yml")).getString(path);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void messagesPreferPlayerThenGroupThenGlobal() throws Exception {
		start(CONFIG);
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
		assertEquals("[Alice] \u00A7aHello Bob, sch\u00F6n!\n[Bob] \u00A7aHello Bob, sch\u00F6n!\n", run("join Bob"));
		assertEquals("[Alice] Carol is here\n[Bob] Carol is here\n[Carol] Carol is here\n", run("join Carol admin"));
		assertEquals("[Alice] Bye Bob\n[Bob] Bye Bob\n[Carol] Bye Bob\n", run("quit Bob"));
		assertEquals("[Alice] Carol out\n[Carol] Carol out\n", run("kick Carol"));
		assertEquals("[Alice] Admin out\n", run("kick Alice"));
	}

	@Test
	void commandReloadsWithItsPermissionElseIsRefusedAndLogged() throws Exception {
		start(null);
		assertEquals("1.1", configValue("version"));
		List<String> warnings = new ArrayList<>();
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
		Files.writeString(file("config.yml").toPath(), CONFIG);
		run("op Alice");
		assertEquals("[Alice] \u00A72SimpleJm reloaded\n", run("chat Alice /simplejm anything"));
		assertEquals("[Alice] Bye Alice\n", run("quit Alice"));
	}

	@Test
	void configWithoutOrWithANewerVersionIsRegeneratedWithABackup() throws Exception {
		start("join-message: mine\n");
		server.stop();
		assertEquals("1.1", configValue("version"));
		assertEquals("mine", YamlConfiguration.loadConfiguration(file("bak/config.bak.yml")).getString("join-message"));
		start("version: '2.0'\njoin-message: mine\n");
		assertEquals("1.1", configValue("version"));
		assertEquals("&e%player joined the game", configValue("join-message"));
		assertEquals("2.0", YamlConfiguration.loadConfiguration(file("bak/config.v2_0.yml")).getString("version"));
	}

	@Test
	void olderConfigIsUpdatedKeepingTheUserValues() throws Exception {
		start(CONFIG.replace("'1.1'", "'1.0'"));
		assertEquals("1.1", configValue("version"));
		assertEquals("Carol is here", configValue("players.Carol.join-message"));
		assertEquals("1.0", YamlConfiguration.loadConfiguration(file("bak/config.v1_0.yml")).getString("version"));
		assertEquals("[Alice] \u00A7aHello Alice, sch\u00F6n!\n", run("join Alice"));
	}
}
