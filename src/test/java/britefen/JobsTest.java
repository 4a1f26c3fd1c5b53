package britefen;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.sql.*;

import org.bukkit.Bukkit;
import org.junit.*;
import org.junit.runners.MethodSorters;

import stubs.StandInServer;
import stubs.TeamSpeakServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static final File data = new File("target/run/plugins/BriteFen");
	static StandInServer server;
	static TeamSpeakServer teamspeak;
	static Connection db;
	static int mark;
	static final String VERIFIED = "SELECT concat_ws(' ', d.UUID, d.verified, a.mcname, a.verified) FROM McTsDaten d "
			+ "JOIN TsActionPoints a ON a.UUID = d.UUID WHERE Player='Alice'";

	@BeforeClass
	public static void start() throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		teamspeak = new TeamSpeakServer(socket.getLocalPort(), "Bot-Channel");
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/britefen", "britefen", "britefen");
		// Dropped so that job1's wait for both tables shows the plug-in creating them in this run.
		db.createStatement().execute("DROP TABLE IF EXISTS McTsDaten, TsActionPoints");
		data.mkdirs();
		// Deleted so that job1's class-path check sees a jar put there by this run.
		Files.deleteIfExists(new File(data, "teamspeak3-api.jar").toPath());
		Files.write(new File(data, "config.yml").toPath(), ("Config: {teamspeak: {server: {queryport: " + socket.getLocalPort()
				+ "}}, MySQL: {general: {DBUsername: britefen, DBPassword: britefen, DBName: britefen}}}").getBytes());
		server = new StandInServer(data.getParentFile());
		server.load(new File("target/classes").toURI().toURL());
	}

	/** Types the line into the stand-in server's console (TS: into the TeamSpeak stand-in's); gives what it printed. */
	static String type(String line) throws IOException {
		// Output printed later by other threads lands after mark, which is why await reads from
		// mark as well.
		mark = out.toString("UTF-8").length();
		if (line.startsWith("TS ")) {
			teamspeak.command(line.substring(3));
		} else {
			server.command(line);
		}
		return out.toString("UTF-8").substring(mark);
	}

	/** Waits for the printed text, or the database's rows, that holds the expected text. */
	static void await(String sql, String expected) throws Exception {
		String actual = "";
		// At most 100 tries 100 ms apart, about ten seconds; the loop ends early once the text
		// appears.
		for (int i = 0; i < 100 && !actual.contains(expected); i++, Thread.sleep(100)) {
			actual = out.toString("UTF-8").substring(mark);
			if (sql != null) {
				ResultSet rows = db.createStatement().executeQuery(sql);
				// Each row's first column is followed by a space, so SHOW TABLES yields "McTsDaten
				// TsActionPoints ".
				for (actual = ""; rows.next();) {
					actual += rows.getString(1) + " ";
				}
			}
		}
		assertThat(actual, containsString(expected));
	}

	@Test
	public void job1Start() throws Exception {
		assertThat(new String(Files.readAllBytes(new File(data, "config.yml").toPath())), containsString("botchannel: Bot-Channel"));
		// The cast holds only when the system class loader is a URLClassLoader.
		URL[] classPath = ((URLClassLoader) ClassLoader.getSystemClassLoader()).getURLs();
		assertEquals(new File(data, "teamspeak3-api.jar").toURI().toURL(), classPath[0]);
		await("SHOW TABLES", "McTsDaten TsActionPoints");
		assertThat(out.toString("UTF-8"), containsString("[server] BriteFen-Bot is online!\n[move] ServerBot -> Bot-Channel"));
	}

	@Test
	public void job2PlayerJoin() throws Exception {
		SQL.sqlconnecting().close();
		type("join Steve");
		type("join Steve");
		// MySQL's concat_ws skips NULLs, so the expected null is text in the UUID column; a count
		// of 1 shows the second join added no row.
		await("SELECT concat_ws(' ', count(*), UUID, verified) FROM McTsDaten WHERE Player='Steve'", "1 null false");
	}

	@Test
	public void job3TeamspeakCommand() throws Exception {
		assertThat(type("/ts"), containsString("§cYou are no player!"));
		type("join Bob");
		assertThat(type("Bob /ts"), containsString("[Bob] §e[§bBriteFen§e] §4Error: §cYou are not permited to do this!"));
		type("op Bob");
		assertThat(type("Bob /ts"), containsString("§5Verifys you on the teamspeak."));
		assertThat(type("Bob /teamspeak list"), containsString("§5Verifys you on the teamspeak."));
	}

	@Test
	public void job4Verify() throws Exception {
		type("join Alice");
		type("op Alice");
		type("Alice /ts verify");
		await(null, "[Alice] §e[§bBriteFen§e] §4Error: §cYou need to have the same nickname in the Teamspeak.");
		type("TS join Alice");
		await("SELECT mcname FROM TsActionPoints WHERE UUID='id-Alice'", "name");
		type("Alice /ts verify");
		await(null, "[to Alice] §e[§bTs3§e] You verified with the account Alice.\n[Alice] Verifiziert.\n[group 0] +Alice (dbid 2)");
		await(VERIFIED, "id-Alice true Alice true");

		type("TS leave Alice");
		type("TS join Alice other-Alice");
		await("SELECT mcname FROM TsActionPoints WHERE UUID='other-Alice'", "name");
		type("Alice /ts verify");
		await(null, "[group 0] -Alice (dbid 2)\n[group 0] +Alice (dbid 3)");
		await(null, "§aSuccesfully verified with §6Alice.");
		await(VERIFIED, "other-Alice true Alice true");
		await("SELECT concat_ws(' ', mcname, verified) FROM TsActionPoints WHERE UUID='id-Alice'", "name false");

		db.createStatement().execute("DELETE FROM McTsDaten WHERE Player='Alice'");
		type("Alice /ts verify");
		await(null, "§cPlease rejoin");
	}

	@Test
	public void job5BotChat() throws Exception {
		type("TS join Dave");
		// Even entries are what Dave sends, odd ones the expected reply; the online count is read
		// here, so it includes players joined by earlier jobs.
		String[] answers = { "!help", "Minecraft-Commands:\n/ts verify", "!player", "A total of [b]" + Bukkit.getOnlinePlayers().size()
				+ "/20[/b] users", "!info", "Your IP: [b]127.0.0.1[/b]\nYour connections: [b]1[/b]", "hello", "[color=red]!help[/color] lists" };
		for (int i = 0; i < answers.length; i += 2) {
			type("TS msg Dave " + answers[i]);
			await(null, answers[i + 1]);
		}
	}

	@Test
	public void job6ClientJoinsTeamspeak() throws Exception {
		type("TS join Erin");
		await(null, "[to Erin] Welcome on the server [b]Erin[/b] please use");
		// Erin's dbid 5 follows id-Alice 2, other-Alice 3 and Dave 4, so it holds only when the
		// jobs run in order.
		await("SELECT concat_ws(' ', tsactivipoints, verified, databaseid, mcname) FROM TsActionPoints WHERE UUID='id-Erin'", "0 false 5 name");
	}

	/** The stop of job 1, run last. */
	@Test
	public void job7Stop() throws Exception {
		// stop() does not go through type, so mark is set here for await.
		mark = out.toString("UTF-8").length();
		server.stop();
		await(null, "[quit] ServerBot");
	}
}
