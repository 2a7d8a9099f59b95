// Stand-in for the game's outside game server (score upload and rank list), on 127.0.0.1 only, speaking the XML that mm.activation.GameServerClient sends and parses.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /game with <request><action>upload|ranks</action><gameid>..</gameid>...</request>. It keeps
 * each player's best score (the rank list shows a player's best single battle) and answers the
 * rank list from what was uploaded. A request without a known gameid gets a new player.
 */
public class GameServerStandIn implements HttpHandler {

	private static class Player {
		final String id, name;
		int best;
		boolean scored;

		Player(String id) {
			this.id = id;
			this.name = "玩家" + id;
		}
	}

	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private int nextId = 1;
	private HttpServer server;

	/** Starts on 127.0.0.1:port; port 0 takes a free one. */
	public static GameServerStandIn start(int port) throws IOException {
		GameServerStandIn stand = new GameServerStandIn();
		stand.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stand.server.createContext("/game", stand);
		stand.server.start();
		return stand;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to give GameServerClient.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameServerStandIn stand = start(args.length > 0 ? Integer.parseInt(args[0]) : 9967);
		System.out.println("game server stand-in at " + stand.url());
	}

	private static String value(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1).trim() : "";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		String reply = answer(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	synchronized String answer(String body) {
		String action = value(body, "action");
		Player player = players.get(value(body, "gameid"));
		if (player == null) {
			player = new Player(String.valueOf(nextId++));
			players.put(player.id, player);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		sb.append("<gameid>").append(player.id).append("</gameid>");
		if (action.equals("upload")) {
			try {
				int score = Integer.parseInt(value(body, "score"));
				if (!player.scored || score > player.best) {
					player.best = score;
				}
				player.scored = true;
				sb.append("<upload>ok</upload>");
			} catch (NumberFormatException e) {
				sb.append("<upload>bad score</upload>");
			}
		} else if (action.equals("ranks")) {
			appendRanks(sb, player, value(body, "page"), value(body, "size"));
		} else {
			sb.append("<error>unknown action</error>");
		}
		return sb.append("</response>").toString();
	}

	private void appendRanks(StringBuilder sb, Player me, String page, String size) {
		List<Player> list = new ArrayList<Player>();
		for (Player p : players.values()) {
			if (p.scored) {
				list.add(p);
			}
		}
		// best first; equal scores keep the order players first scored in
		list.sort(new Comparator<Player>() {
			public int compare(Player a, Player b) {
				return Integer.compare(b.best, a.best);
			}
		});
		int rows = size.length() > 0 ? Integer.parseInt(size) : list.size();
		int first = page.length() > 0 ? (Integer.parseInt(page) - 1) * rows : 0;
		sb.append("<count>").append(list.size()).append("</count><ranks>");
		for (int i = Math.max(first, 0); i < list.size() && i < first + rows; i++) {
			Player p = list.get(i);
			sb.append("<row><no>").append(i + 1).append("</no><name>").append(p.name)
					.append("</name><id>").append(p.id).append("</id><points>").append(p.best)
					.append("</points></row>");
		}
		sb.append("</ranks>");
		int place = list.indexOf(me) + 1;
		sb.append("<myrank>").append(place).append("</myrank><myscore>")
				.append(place > 0 ? String.valueOf(me.best) : "0").append("</myscore>");
	}
}
