/* Stand-in for the game's server (game-server.example), which can't be had here: one small HTTP server on a
   loopback port answering the two addresses the game uses, hints (levelSS) and profile and progress (SS).
   While it runs, the JVM's https requests to the game's server reach it instead. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	public static final String PORT = "gameserver.port";
	static final String[] DIFFS = {"easy", "medium", "hard", "hard3", "hard4", "hard5", "hard6", "hard7", "hard8"};

	public static class Player {
		/* each difficulty's progress as it is sent: the unlocked level plus one */
		public int[] progress = new int[9];
		public String nick = "", comment = "", website = "";
	}

	/* the app the hint answers advertise; empty unless set */
	public String advName = "", advUrl = "";
	public final Map<String, Player> players = new HashMap<String, Player>();
	private final HttpServer http;

	public static GameServer start() throws IOException {
		return new GameServer();
	}

	private GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/shot/third/levelSS", this::hint);
		http.createContext("/shot/third/SS", this::profile);
		http.start();
		System.setProperty(PORT, Integer.toString(http.getAddress().getPort()));
		reachHere();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void hint(HttpExchange ex) throws IOException {
		String board = ex.getRequestURI().getQuery().replaceAll(".*\\bl=(-?\\d+).*", "$1");
		ex.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody())) {
			out.writeObject(new Long[] {Long.valueOf(board)});
			out.writeUTF(advName);
			out.writeUTF(advUrl);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized void profile(HttpExchange ex) throws IOException {
		Map<String, Object> map;
		try (ObjectInputStream in = new ObjectInputStream(ex.getRequestBody())) {
			map = (Map<String, Object>) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		Player p = players.computeIfAbsent((String) map.get("uid"), uid -> new Player());
		if ("profile".equals(map.get("action"))) {
			p.nick = (String) map.get("nick");
			p.comment = (String) map.get("comment");
			p.website = (String) map.get("website");
			ex.sendResponseHeaders(200, -1);
			return;
		}
		for (int i = 0; i < 9; i++)
			p.progress[i] = Math.max(p.progress[i], (Integer) map.get(DIFFS[i]));
		ex.sendResponseHeaders(200, 0);
		try (DataOutputStream out = new DataOutputStream(ex.getResponseBody())) {
			for (int i = 0; i < 6; i++)
				out.writeInt(p.progress[i]);
			out.writeUTF(p.nick);
			out.writeUTF(p.comment);
			out.writeUTF(p.website);
			for (int i = 6; i < 9; i++)
				out.writeInt(p.progress[i]);
		}
	}

	/* Once per JVM: https requests to the game's server open http://127.0.0.1:<port> with the same path and query.
	   The port is read at each request, since every Robolectric sandbox loads this class afresh. */
	private static void reachHere() {
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					if (!u.getHost().endsWith("game-server.example"))
						throw new IOException("no network here: " + u);
					return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
				}
			});
		} catch (Error alreadyInstalled) {
		}
	}
}
