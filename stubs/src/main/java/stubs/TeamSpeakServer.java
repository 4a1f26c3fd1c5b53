// Stand-in for a TeamSpeak 3 server's ServerQuery (a game's voice server, not rebuilt): answers what teamspeak3-api
// sends for the plug-in's calls, keeps clients, their database entries and server groups, prints what the bot does.
package stubs;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

public class TeamSpeakServer extends Thread {
	/** An empty list is answered as a real server does (error 1281), which the library reads as no entries. */
	private static final String OK = "id=0 msg=ok", EMPTY = "id=1281 msg=database\\sempty\\sresult\\sset",
			NO_CLIENT = "id=512 msg=invalid\\sclientID";
	/** The characters that the protocol escapes, and each one's escape letter. */
	private static final String PLAIN = "\\/ |\n\r\t\007\b\f\013", CODES = "\\/spnrtabfv";

	private final List<String> channels = new ArrayList<>(); // the channel id is the index + 1
	private final Map<String, Client> database = new HashMap<>();
	private final Map<Integer, Client> online = new HashMap<>();
	private final Map<String, Set<Integer>> groups = new HashMap<>(); // server group id: database ids
	private final List<Query> queries = new CopyOnWriteArrayList<>();
	private final ServerSocket socket;
	private int nextClientId = 1;

	private static class Client {
		String nickname, identity;
		int clientId, databaseId, connections;
		long lastConnected;
	}

	public TeamSpeakServer(int port, String... channelNames) throws IOException {
		channels.add("Default Channel");
		channels.addAll(Arrays.asList(channelNames));
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				new Query(socket.accept()).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws IOException {
		TeamSpeakServer server = new TeamSpeakServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			server.command(line.trim());
		}
	}

	/** One console line: join NICK [IDENTITY], leave NICK, msg NICK TEXT... */
	public synchronized void command(String line) {
		String[] words = line.split("\\s+", 3);
		Client client = words.length < 2 ? null : online.values().stream().filter(c -> c.nickname.equals(words[1])).findFirst().orElse(null);
		if (words[0].equals("join") && words.length > 1) {
			String identity = words.length > 2 ? words[2] : "id-" + words[1];
			client = database.computeIfAbsent(identity, id -> new Client());
			if (client.identity == null) {
				client.identity = identity;
				client.databaseId = database.size() + 1;
			}
			client.nickname = words[1];
			client.clientId = nextClientId++;
			client.connections++;
			client.lastConnected = System.currentTimeMillis() / 1000;
			online.put(client.clientId, client);
			System.out.println("[join] " + client.nickname + " (clid " + client.clientId + ", dbid " + client.databaseId + ")");
			sendEvent("server", "notifycliententerview " + entry("cfid", 0, "ctid", 1, "reasonid", 0, "clid", client.clientId,
					"client_unique_identifier", client.identity, "client_nickname", client.nickname, "client_database_id", client.databaseId, "client_type", 0));
		} else if (client == null || !words[0].equals("leave") && !(words[0].equals("msg") && words.length > 2)) {
			System.out.println("Type join NICK [IDENTITY], leave NICK or msg NICK TEXT, NICK connected");
		} else if (words[0].equals("leave")) {
			// No notifyclientleftview is sent, unlike a real server, which tells connections
			// registered for server events that the client left.
			online.remove(client.clientId);
			System.out.println("[leave] " + client.nickname);
		} else {
			// The message goes to every connection registered for textprivate; a real server
			// delivers a private message only to the client it is sent to.
			sendEvent("textprivate", "notifytextmessage " + entry("targetmode", 1, "msg", words[2], "invokerid", client.clientId,
					"invokername", client.nickname, "invokeruid", client.identity));
		}
	}

	private void sendEvent(String event, String line) {
		for (Query query : queries) {
			if (query.events.contains(event)) {
				query.send(line);
			}
		}
	}

	/** Answers one command of a query connection: at most one data line, then its error line. */
	private synchronized void answer(Query query, String line) throws IOException {
		String[] words = line.split(" ");
		Map<String, String> p = new HashMap<>();
		for (String word : words) {
			p.put(word.replaceAll("=.*", ""), decode(word.replaceAll("^[^=]*=?", "")));
		}
		String client = p.get("clid") != null ? p.get("clid") : p.get("target");
		Client c = client != null ? online.get(Integer.valueOf(client)) : database.values().stream()
				.filter(d -> String.valueOf(d.databaseId).equals(p.get("cldbid")) || d.identity.equals(p.get("cluid"))).findFirst().orElse(null);
		StringJoiner data = new StringJoiner("|");
		String error = OK;
		switch (words[0]) {
		case "login":
			// Any name and password are accepted, where a real server rejects wrong credentials.
			System.out.println("[login] " + decode(words[1]));
			break;
		case "use":
			// Any virtual server is accepted; a real server answers with an error for one that
			// does not exist.
			break;
		case "clientupdate":
			if (p.containsKey("client_nickname")) {
				System.out.println("[nickname] " + (query.nickname = p.get("client_nickname")));
			}
			break;
		case "sendtextmessage":
			if (!p.get("targetmode").equals("1")) {
				System.out.println("[server] " + p.get("msg"));
			} else if (c == null) {
				error = NO_CLIENT;
			} else {
				System.out.println("[to " + c.nickname + "] " + p.get("msg"));
			}
			break;
		case "clientmove":
			// Moves this connection's own query client whatever clid names; a real server moves
			// the client that clid names.
			query.channel = channels.get(Integer.parseInt(p.get("cid")) - 1);
			System.out.println("[move] " + query.nickname + " -> " + query.channel);
			break;
		case "servernotifyregister":
			query.events.add(p.get("event"));
			break;
		case "channellist":
			for (int i = 0; i < channels.size(); i++) {
				data.add(entry("cid", i + 1, "channel_name", channels.get(i)));
			}
			break;
		case "clientlist":
		case "clientfind":
			for (Client o : online.values()) {
				if (words[0].equals("clientlist")) {
					// Every client is listed in channel 1; a real server gives each client's
					// current channel.
					data.add(entry("clid", o.clientId, "cid", 1, "client_database_id", o.databaseId,
							"client_nickname", o.nickname, "client_type", 0, "client_unique_identifier", o.identity));
				} else if (o.nickname.toLowerCase().contains(p.get("pattern").toLowerCase())) {
					data.add(entry("clid", o.clientId, "client_nickname", o.nickname));
				}
			}
			break;
		case "clientinfo":
		case "clientgetdbidfromuid":
		case "clientdbinfo":
			if (c != null) {
				// Past the database id the values are fixed, the same IP, country, platform and
				// version for every client, and an unknown clid gives the empty-result error 1281,
				// where a real server reports each client's own values and answers error 512.
				data.add(entry("cldbid", c.databaseId, "client_database_id", c.databaseId, "connection_client_ip", "127.0.0.1",
						"client_totalconnections", c.connections, "client_lastconnected", c.lastConnected, "client_country", "DE",
						"client_platform", "Linux", "client_version", "3.6.2"));
			}
			break;
		case "servergroupaddclient":
		case "servergroupdelclient":
			boolean add = words[0].endsWith("addclient");
			// An unknown group id is created on the fly, where a real server answers with an
			// invalid group error.
			Set<Integer> members = groups.computeIfAbsent(p.get("sgid"), g -> new HashSet<>());
			if (c == null) {
				error = NO_CLIENT;
			} else if (add ? members.add(c.databaseId) : members.remove(c.databaseId)) {
				System.out.println("[group " + p.get("sgid") + "] " + (add ? "+" : "-") + c.nickname + " (dbid " + c.databaseId + ")");
			}
			break;
		case "quit":
			System.out.println("[quit] " + query.nickname);
			query.send("error " + OK);
			query.socket.close();
			return;
		default:
			error = "id=256 msg=command\\snot\\sfound";
		}
		if (data.length() > 0) {
			query.send(data.toString());
		} else if (words[0].matches("channellist|clientlist|clientfind|clientinfo|clientgetdbidfromuid|clientdbinfo")) {
			error = EMPTY;
		}
		query.send("error " + error);
	}

	/** An entry of key=value words, the values escaped. */
	private static String entry(Object... keysAndValues) {
		StringJoiner entry = new StringJoiner(" ");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			StringBuilder value = new StringBuilder();
			for (char ch : String.valueOf(keysAndValues[i + 1]).toCharArray()) {
				value.append(PLAIN.indexOf(ch) < 0 ? String.valueOf(ch) : "\\" + CODES.charAt(PLAIN.indexOf(ch)));
			}
			entry.add(keysAndValues[i] + "=" + value);
		}
		return entry.toString();
	}

	private static String decode(String value) {
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			plain.append(ch == '\\' ? PLAIN.charAt(CODES.indexOf(value.charAt(++i))) : ch);
		}
		return plain.toString();
	}

	/** One ServerQuery connection: its nickname, channel and registered events. */
	private class Query extends Thread {
		private final Socket socket;
		private final PrintStream out;
		private final Set<String> events = ConcurrentHashMap.newKeySet();
		private String nickname = "serveradmin";
		private String channel = channels.get(0);

		Query(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
			setDaemon(true);
		}

		/** Ends a line as a real server does, with \n\r: the greeting's two lines are four to the library. */
		synchronized void send(String line) {
			out.print(line + "\n\r");
		}

		@Override
		public void run() {
			queries.add(this);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
				send("TS3");
				send("Welcome to the TeamSpeak 3 ServerQuery interface (stand-in).");
				for (String line; (line = in.readLine()) != null;) {
					if (!line.isEmpty()) {
						answer(this, line);
					}
				}
			} catch (IOException e) {
				// the connection is gone
			}
			queries.remove(this);
		}
	}
}
