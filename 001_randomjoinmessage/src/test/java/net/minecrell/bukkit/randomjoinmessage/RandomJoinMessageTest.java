package net.minecrell.bukkit.randomjoinmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecrell.bukkit.simplejm.SimpleJm;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomJoinMessageTest {

	private static final String REFUSAL = "\u00A7cYou don't have access to that command.";
	private static final String IMPORTED = "[console] \u00A7aConfiguration imported\n";
	private static final String USAGE = "[console] /randomjoinmessage-import <SimpleJm|CustomJoinMessage|JoinMessage>\n";

	@TempDir
	File root;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private File file(String name) {
		return new File(root, "plugins/" + name);
	}

	private void write(String name, String content) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.writeString(file(name).toPath(), content);
	}

	/** Loads and enables the plug-ins as the console does, over this config.yml, or none when null. */
	private void start(String config, Class<?>... plugins) throws Exception {
		if (config != null) {
			write("RandomJoinMessage/config.yml", config);
		}
		File[] jars = new File[plugins.length + 1];
		jars[0] = new File(RandomJoinMessage.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (int i = 0; i < plugins.length; i++) {
			jars[i + 1] = new File(plugins[i].getProtectionDomain().getCodeSource().getLocation().toURI());
		}
		server = Server.start(root, new PrintStream(out, true, StandardCharsets.UTF_8), jars);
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
	void joinIsBroadcastToEveryPlayerAfterTwoTicksWithPrefixFromTheList() throws Exception {
		start("message-prefix: '&6[S] '\njoin-message:\n- 'Hi %player'\n- '%prefixHey %dplayer'\n");
		run("join Alice");
		long begin = System.nanoTime();
		String joined = run("join Bob");
		assertTrue(System.nanoTime() - begin >= 100_000_000L);
		assertTrue(joined.equals("[Alice] \u00A76[S] Hi Bob\n[Bob] \u00A76[S] Hi Bob\n")
				|| joined.equals("[Alice] \u00A76[S] \u00A76[S] Hey Bob\n[Bob] \u00A76[S] \u00A76[S] Hey Bob\n"), joined);
	}

	@Test
	void settingsGoPlayerOverGroupOverGlobalAndPreventSilencesAPlayer() throws Exception {
		start("message-prefix: ''\njoin-message: 'Hi %player'\nleave-message: 'Bye %player'\nkick-message: 'Out %player'\n"
				+ "groups:\n  admin:\n    join-message: 'Admin %player'\n    kick-message: 'Admin out'\n"
				+ "players:\n  Carol:\n    join-message: 'Carol here'\n  Dave:\n    prevent: true\n");
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
		assertEquals("[Alice] Hi Bob\n[Bob] Hi Bob\n", run("join Bob"));
		assertEquals("[Alice] Carol here\n[Bob] Carol here\n[Carol] Carol here\n", run("join Carol admin"));
		assertEquals("", run("join Dave", "quit Dave"));
		assertEquals("[Alice] Bye Bob\n[Bob] Bye Bob\n[Carol] Bye Bob\n", run("quit Bob"));
		assertEquals("[Alice] Admin out\n[Carol] Admin out\n", run("kick Carol"));
		assertEquals("", run("join Dave", "kick Dave"));
	}

	@Test
	void infoAndReloadNeedTheirPermissions() throws Exception {
		start(null);
		assertTrue(file("RandomJoinMessage/config.yml").exists());
		run("join Alice");
		assertEquals("[Alice] " + REFUSAL + "\n[Alice] " + REFUSAL + "\n", run("chat Alice /randomjoinmessage", "chat Alice /randomjoinmessage rl"));
		run("op Alice");
		assertEquals("[Alice] [\u00A73Random\u00A7cJoin\u00A76Message\u00A7f] - [\u00A7a1.0\u00A7f]\n", run("chat Alice /randomjoinmessage"));
	}

	@Test
	void bothReloadCommandsReadTheEditedFile() throws Exception {
		start(null);
		write("RandomJoinMessage/config.yml", "message-prefix: ''\njoin-message: hello %player\n");
		assertEquals("[console] \u00A7aRandomJoinMessage reloaded\n", run("randomjoinmessage reload"));
		assertEquals("[Alice] hello Alice\n", run("join Alice"));
		write("RandomJoinMessage/config.yml", "message-prefix: ''\njoin-message: hi %player\n");
		assertEquals("[console] \u00A7aRandomJoinMessage reloaded\n", run("randomjoinmessage-reload"));
		assertEquals("[Alice] hi Bob\n[Bob] hi Bob\n", run("join Bob"));
	}

	@Test
	void importsTheConfigurationThatSimpleJmWrote() throws Exception {
		start(null, SimpleJm.class);
		assertEquals(IMPORTED, run("randomjoinmessage import sjm"));
		assertEquals("[Alice] \u00A7cAdmin Alice joined the game\n", run("join Alice admin"));
	}

	@Test
	void importsCustomJoinMessageAndJoinMessageConfigurations() throws Exception {
		start(null);
		write("CustomJoinMessage/config.yml", "use-default: true\ndefault:\n  join-message: '%u arrived'\n  leave-message: '%u went'\n"
				+ "  kick-message: '%u out'\nuse-groups: true\ngroups:\n  admin:\n    join-message: 'Admin %u'\n"
				+ "    leave-message: x\n    kick-message: x\nusers:\n  Carol:\n    join-message: 'Carol!'\n    leave-message: x\n    kick-message: x\n");
		assertEquals(IMPORTED, run("randomjoinmessage-import CustomJoinMessage"));
		assertEquals("[Alice] Admin Alice\n", run("join Alice admin"));
		assertEquals("[Alice] Bob arrived\n[Bob] Bob arrived\n", run("join Bob"));
		assertEquals("[Alice] Carol!\n[Bob] Carol!\n[Carol] Carol!\n", run("join Carol"));
		write("JoinMessage/config.yml", "settings:\n  enableDisplayName: true\nmessages:\n  joinMessage: '<player> is in'\n  leftMessage: '<player> is off'\n");
		assertEquals(IMPORTED, run("randomjoinmessage import jm"));
		assertEquals("%dplayer is off", YamlConfiguration.loadConfiguration(file("RandomJoinMessage/config.yml")).getString("kick-message"));
		assertEquals("[Alice] Bob is off\n[Bob] Bob is off\n[Carol] Bob is off\n", run("kick Bob"));
	}

	@Test
	void missingSourceFileOrMissingOrUnknownNameIsReported() throws Exception {
		start(null);
		assertEquals("[console] \u00A7cCould not find SimpleJm configuration.\n", run("randomjoinmessage import SimpleJm"));
		assertEquals(USAGE, run("randomjoinmessage import"));
		assertEquals(USAGE, run("randomjoinmessage-import nosuch"));
	}
}
