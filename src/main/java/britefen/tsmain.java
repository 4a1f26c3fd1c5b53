/*
 * Plugin entry point that wires the Bukkit and TeamSpeak sides together. onEnable writes config
 * defaults, publishes the instance, loads the bundled TeamSpeak library onto the system class
 * path, registers the command and join listener, opens the query, creates both tables and finally
 * starts the bot through connect.connection. The query API and the plugin instance are static so
 * Commands, Ingame, SQL and connect reach them without references; connecting lazily creates the
 * API on first call and reuses it afterwards.
 */
package britefen;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.TS3Config;
import com.github.theholywaffle.teamspeak3.TS3Query;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class tsmain extends JavaPlugin {

	public static tsmain instance;

	@SuppressWarnings("deprecation")
	public void onEnable() {
		System.out.println("[BriteFen]This is the liteversion");
		loadConfig();
		// Must be set before connecting() and SQL.sqlconnecting() run, since both read config
		// through getInstance().
		instance = this;
		
		
		File[] libs = new File[] {
				new File(this.getDataFolder(), "teamspeak3-api.jar") };
		{
			try {
				for (File lib : libs) {
					// Each library missing from the data folder is extracted first, then a second
					// pass disables the plugin if any is still absent.
					if (!lib.exists()) {
						JarUtils.extractFromJar(lib.getName(),
								lib.getAbsolutePath());
					}
				}
				for (File lib : libs) {
					if (!lib.exists()) {
						this.getLogger()
								.warning(
										"There was a critical error loading My plugin! Could not find lib: "
												+ lib.getName());
						Bukkit.getServer().getPluginManager().disablePlugin(this);
						return;
					}
					addClassPath(JarUtils.getJarUrl(lib));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		this.getCommand("teamspeak").setExecutor(new Commands());
		Bukkit.getPluginManager().registerEvents(new JoinListener(), this);

		final TS3Api api = connecting();
		try {
			Statement s = SQL.sqlconnecting().createStatement();
			s.execute("CREATE TABLE IF NOT EXISTS McTsDaten (Player VARCHAR (128), UUID VARCHAR (128), verified TEXT, PRIMARY KEY (Player));");
			s.execute("CREATE TABLE IF NOT EXISTS TsActionPoints (UUID VARCHAR (128), tsactivipoints INTEGER, verified TEXT, databaseid INTEGER, mcname VARCHAR (128), PRIMARY KEY (UUID));");
		} catch (SQLException e) {
			e.printStackTrace();
			// The query opened above stays connected even when table creation fails and the plugin
			// is disabled.
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		
		connect.connection(api);
	
		}
	
	private void addClassPath(URL url) throws IOException {
		// The cast requires the system class loader to be a URLClassLoader; addURL is protected,
		// hence the reflective call with setAccessible.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader
				.getSystemClassLoader();
		Class<URLClassLoader> sysclass = URLClassLoader.class;
		try {
			Method method = sysclass.getDeclaredMethod(
					"addURL", new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { url });
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Error adding " + url
					+ " to system classloader");
		}
	}

	public void onDisable() {
		// Calling connecting() here opens a new query if none was ever made, only to quit it.
		final TS3Api api = connecting();
		api.quit();
	}
	
	/**
	 * Shared query API, null until the first connecting() call.
	 */
	private static TS3Api api = null;

	public static TS3Api connecting() {
		if (api == null) {
			TS3Config config = new TS3Config();
			TS3Query query = new TS3Query(config);
			// Host and query port are set on config before query.connect(), which is when they are
			// needed.
			config.setDebugLevel(Level.OFF);
			api = query.getApi();
			config.setHost(getInstance().getConfig().getString("Config.teamspeak.server.ip"));
			config.setQueryPort(getInstance().getConfig().getInt("Config.teamspeak.server.queryport"));
			query.connect();
			api.login(getInstance().getConfig().getString("Config.teamspeak.server.queryname"), getInstance().getConfig().getString("Config.teamspeak.server.querrypassword"));
			api.selectVirtualServerByPort(getInstance().getConfig().getInt("Config.teamspeak.server.port"));
			api.setNickname(getInstance().getConfig().getString("Config.teamspeak.server.botname"));
		}
		return api;
	}

	public void loadConfig() {

		// addDefault only fills missing keys, and copyDefaults plus saveConfig write them to the
		// file, so user edits survive.
		getConfig().addDefault("Config.teamspeak.server.ip", "127.0.0.1");
		getConfig().addDefault("Config.teamspeak.server.port", 9987);
		getConfig().addDefault("Config.teamspeak.server.queryport", 10011);
		getConfig().addDefault("Config.teamspeak.server.queryname", "ServerAdmin");
		getConfig().addDefault("Config.teamspeak.server.querrypassword", "Password");
		getConfig().addDefault("Config.teamspeak.server.botchannel", "Bot-Channel");
		getConfig().addDefault("Config.teamspeak.server.joinmessage", "Welcome on the server [b]%player%[/b] please use [color=red]/ts verify[/color] to get your rank.");
		getConfig().addDefault("Config.teamspeak.server.botname", "ServerBot");
		getConfig().addDefault("Config.teamspeak.server.groupid", 0);

		getConfig().addDefault("Config.MySQL.general.DBUsername", "localhost");
		getConfig().addDefault("Config.MySQL.general.DBPassword", "Password");
		getConfig().addDefault("Config.MySQL.general.DBHost", "localhost");
		getConfig().addDefault("Config.MySQL.general.DBName", "localhost");
		getConfig().addDefault("Config.MySQL.general.DBPort", "3306");
	
		FileConfiguration cfg = getConfig();
		cfg.options().copyDefaults(true);
		this.saveConfig();
	}
	
	public static tsmain getInstance() { return instance; }
	
}
