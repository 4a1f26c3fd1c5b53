// Stand-in for a Minecraft server (a host program, not rebuilt): loads plugins/*.jar as a server does and takes
// players' actions from its console.
package stubs;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> online = new ConcurrentHashMap<>();
	private final Set<String> operators = ConcurrentHashMap.newKeySet();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { System.out.println(message); }
		public boolean hasPermission(String permission) { return true; }
	};

	public StandInServer(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("plugins"));
		File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar.toURI().toURL());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.command(line.trim());
		}
		server.stop();
		System.exit(0);
	}

	/** Loads the plug-in in a jar or folder as a server does. */
	@SuppressWarnings("unchecked")
	public void load(URL url) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { url }, ClassLoader.getSystemClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<String, PluginCommand> own = new HashMap<>();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", new HashMap<>());
		for (String key : declared.keySet()) {
			PluginCommand command = new PluginCommand(key);
			own.put(key, command);
			commands.put(key.toLowerCase(), command);
			for (Object alias : (List<?>) declared.get(key).getOrDefault("aliases", new ArrayList<>())) {
				commands.put(alias.toString().toLowerCase(), command);
			}
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name, new File(pluginsFolder, name), own);
		plugins.add(plugin);
		System.out.println("[" + name + "] Enabling " + name);
		try {
			plugin.onEnable();
		} catch (Throwable t) {
			t.printStackTrace();
			disable(plugin);
		}
	}

	private void disable(JavaPlugin plugin) {
		try {
			pluginManager.disablePlugin(plugin);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void stop() {
		// Disables in load order, unlike Bukkit, which disables plug-ins in reverse order.
		plugins.forEach(this::disable);
	}

	/** One console line: join NAME, op NAME, NAME /LABEL ARGS..., or /LABEL ARGS... typed by the console. */
	public void command(String line) {
		String[] words = line.split("\\s+", 2);
		if (line.startsWith("/")) {
			dispatch(console, line.substring(1));
		} else if (words.length > 1 && words[0].equals("join")) {
			// A name already online is replaced silently, unlike a Minecraft server, which kicks
			// the earlier login.
			Player player = new OnlinePlayer(words[1]);
			online.put(words[1], player);
			System.out.println(words[1] + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words.length > 1 && words[0].equals("op")) {
			operators.add(words[1]);
			System.out.println("Made " + words[1] + " a server operator");
		} else if (words.length > 1 && words[1].startsWith("/") && online.containsKey(words[0])) {
			dispatch(online.get(words[0]), words[1].substring(1));
		} else {
			System.out.println("Type join NAME, op NAME, NAME /COMMAND (NAME online), /COMMAND or stop.");
		}
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public CommandSender getConsoleSender() { return console; }
	public Collection<? extends Player> getOnlinePlayers() { return online.values(); }
	/**
	 * Fixed at 20 here, where a server takes the limit from its settings.
	 */
	public int getMaxPlayers() { return 20; }

	private class OnlinePlayer implements Player {
		private final String name;

		OnlinePlayer(String name) { this.name = name; }
		public String getName() { return name; }
		public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
		/** No permission is declared here: an undeclared one is held by operators only. */
		public boolean hasPermission(String permission) { return operators.contains(name); }
	}
}
