package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the plug-ins' tests: runs console lines on the stand-in server in a temporary folder, with
 * the plug-ins loaded as the console loads their jars, and returns what was printed.
 */
public abstract class PluginConsole {

	@TempDir
	protected File root;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Server server;

	/** A file under the server's plugins folder, e.g. "SimpleJm/config.yml". */
	protected File file(String path) {
		return new File(root, "plugins/" + path);
	}

	protected void write(String path, String content) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.writeString(file(path).toPath(), content);
	}

	protected String value(String path, String key) {
		return YamlConfiguration.loadConfiguration(file(path)).getString(key);
	}

	/** Loads and enables the plug-ins whose main classes these are. */
	protected void start(Class<?>... plugins) throws Exception {
		File[] jars = new File[plugins.length];
		for (int i = 0; i < plugins.length; i++) {
			jars[i] = new File(plugins[i].getProtectionDomain().getCodeSource().getLocation().toURI());
		}
		server = Server.start(root, new PrintStream(out, true, StandardCharsets.UTF_8), jars);
	}

	protected String run(String... lines) {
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
}
