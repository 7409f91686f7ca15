/*
 * Drives the plug-in end to end on the server version named by the server.version property. Each
 * test writes a config into a temporary server folder, loads the plug-in from the test class path,
 * joins players and advances ticks by hand. It then compares server.sent, whose lines read tick,
 * name and packet, with the packets expected in order.
 */
package fr.zentelix.tmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Run by each edition on the server version its pom names.
public class MainTest {
	/**
	 * When the property is unset this is null, so start looks for a CraftServer in a package named
	 * null and fails.
	 */
	private static final String VERSION = System.getProperty("server.version");
	/**
	 * The message is quoted because a plain YAML value may not begin with &, which marks an
	 * anchor.
	 */
	private static final String TYPED = "timepercharmsg: 3\ntimepercharsub: 2\nmessage: '&aHi'\nsubtitle: Yo\n"
			+ "isdynamic:\n  message: true\n  subtitle: true\ntransition: 10\n";
	/**
	 * The two isdynamic flags are the only true values in TYPED, so this turns off just those two.
	 */
	private static final String STATIC = TYPED.replace("true", "false");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JavaPlugin puts a plug-in's data folder at plugins/ followed by its name, here TMP, so the
	 * plug-in reads and writes this file.
	 */
	private File config() {
		return new File(folder.getRoot(), "plugins/TMP/config.yml");
	}

	/**
	 * The config has to be on disk before load, because load enables the plug-in at once; null
	 * writes no file, which leaves the plug-in to create it.
	 */
	private ConsoleServer start(String config) throws Exception {
		if (config != null) {
			config().getParentFile().mkdirs();
			Files.write(config().toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		ConsoleServer server = ConsoleServer.start(VERSION, folder.getRoot());
		server.load(getClass().getClassLoader());
		return server;
	}

	private static void pass(ConsoleServer server, int ticks) {
		for (int i = 0; i < ticks; i++) {
			server.getScheduler().tick();
		}
	}

	@Test
	public void firstStartWritesTheBundledConfigAndTheNextStartReadsIt() throws Exception {
		start(null);
		// The resource must be a plain file rather than a jar entry for its URI to become a File.
		byte[] bundled = Files.readAllBytes(new File(getClass().getResource("/config.yml").toURI()).toPath());
		assertArrayEquals(bundled, Files.readAllBytes(config().toPath()));

		// This second start uses the same folder: it overwrites the copy with each true turned
		// false and runs a new scheduler from tick zero.
		ConsoleServer server = start(new String(bundled, StandardCharsets.UTF_8).replace("true", "false"));
		server.join("alice", 47);
		pass(server, 13);
		assertEquals(Arrays.asList("13 alice TITLE {\"text\": \"§r§6Welcome on the server!\"}"), server.sent);
	}

	@Test
	public void staticGreetingShowsTheTitleThenTheSubtitle() throws Exception {
		ConsoleServer server = start(STATIC);
		server.join("alice", 47);
		pass(server, 50);
		assertEquals(Arrays.asList(
				"3 alice TITLE {\"text\": \"§r§aHi\"}",
				"6 alice SUBTITLE {\"text\": \"§rYo\"}"), server.sent);
	}

	@Test
	public void typedGreetingTypesTheTitleThenTheSubtitle() throws Exception {
		// A colour code at the end of the title is typed whole, and the typing still ends.
		ConsoleServer server = start(TYPED.replace("Hi", "Hi&b"));
		server.join("alice", 47);
		pass(server, 50);
		assertEquals(Arrays.asList(
				"4 alice TITLE {\"text\": \"§9§k>>§r§aH§9§k>>\"}",
				"4 alice TIMES 10 75 25",
				"7 alice TITLE {\"text\": \"§9§k>>§r§aHi§9§k>>\"}",
				"7 alice TIMES 10 75 25",
				"10 alice TITLE {\"text\": \"§9§k>>§r§aHi§b§9§k>>\"}",
				"10 alice TIMES 10 75 25",
				"13 alice TITLE {\"text\": \"§9§k>>§r§aHi§b§9§k>>\"}",
				"13 alice TIMES 10 75 25",
				"14 alice SUBTITLE {\"text\": \"§rY\"}",
				"14 alice TIMES 10 75 25",
				"16 alice SUBTITLE {\"text\": \"§rYo\"}",
				"16 alice TIMES 10 75 25"), server.sent);
		// Once the subtitle is fully typed, no task is left with the scheduler.
		assertTrue(server.getScheduler().getPendingTasks().isEmpty());
	}

	@Test
	public void twoPlayersTypedAtOnceEachGetTheirWholeGreeting() throws Exception {
		ConsoleServer server = start(TYPED);
		server.join("alice", 47);
		// Tasks run in the order they were scheduled, so within each tick alice's packets come
		// before bob's.
		server.join("bob", 47);
		pass(server, 50);
		assertEquals(Arrays.asList(
				"4 alice TITLE {\"text\": \"§9§k>>§r§aH§9§k>>\"}",
				"4 alice TIMES 10 75 25",
				"4 bob TITLE {\"text\": \"§9§k>>§r§aH§9§k>>\"}",
				"4 bob TIMES 10 75 25",
				"7 alice TITLE {\"text\": \"§9§k>>§r§aHi§9§k>>\"}",
				"7 alice TIMES 10 75 25",
				"7 bob TITLE {\"text\": \"§9§k>>§r§aHi§9§k>>\"}",
				"7 bob TIMES 10 75 25",
				"8 alice SUBTITLE {\"text\": \"§rY\"}",
				"8 alice TIMES 10 75 25",
				"8 bob SUBTITLE {\"text\": \"§rY\"}",
				"8 bob TIMES 10 75 25",
				"10 alice SUBTITLE {\"text\": \"§rYo\"}",
				"10 alice TIMES 10 75 25",
				"10 bob SUBTITLE {\"text\": \"§rYo\"}",
				"10 bob TIMES 10 75 25"), server.sent);
		assertTrue(server.getScheduler().getPendingTasks().isEmpty());
	}

	@Test
	public void quitDuringTheTypingStopsIt() throws Exception {
		final List<String> log = new ArrayList<String>();
		Logger logger = Logger.getLogger("TMP");
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		ConsoleServer server = start(TYPED);
		server.join("alice", 47);
		// Five ticks get past the first typed step at tick 4 and no further, so quitting has to
		// end the rest of the typing.
		pass(server, 5);
		server.quit("alice");
		pass(server, 50);
		assertEquals(Arrays.asList(
				"4 alice TITLE {\"text\": \"§9§k>>§r§aH§9§k>>\"}",
				"4 alice TIMES 10 75 25"), server.sent);
		assertTrue(log.contains("tasks of alice has been removed !"));
	}

	@Test
	public void onlyClientsOnProtocol47AreGreeted() throws Exception {
		// Only the v1_7_R4 connection carries a protocol, and the v1_8_R3 one ignores it, so the
		// test is skipped on that version.
		assumeTrue(VERSION.equals("v1_7_R4"));
		ConsoleServer server = start(STATIC);
		server.join("old", 5);
		server.join("new", 47);
		pass(server, 50);
		assertEquals(Arrays.asList(
				"3 new TITLE {\"text\": \"§r§aHi\"}",
				"6 new SUBTITLE {\"text\": \"§rYo\"}"), server.sent);
	}
}
