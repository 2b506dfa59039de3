/*
 * Stand-in for the game's rank server, which can't be had here. It keeps the
 * players in memory and answers the app's rank requests from what it was sent.
 * Run on its own with: java -cp target/classes rankserver.RankServer PORT
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort settings.
 */
package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrerel.jq.JGlobalClassicScore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer implements HttpHandler {

    /** Every request received, as path?query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final List<Player> players = new ArrayList<Player>();
    private final HttpServer server;

    public RankServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/jq/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("rank server on port " + new RankServer(Integer.parseInt(args[0])).getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer = "";
        if (path.equals("/jq/myrank") || path.equals("/jq/mycrank")) {
            Player p = update(params);
            answer = "myrank[" + p.record(path.equals("/jq/myrank")) + "]";
        } else if (path.equals("/jq/gcrank") || path.equals("/jq/gctrank")) {
            answer = "gcrank[" + page(Integer.parseInt(params.get("index")), path.equals("/jq/gcrank")) + "]";
        } else if (!path.equals("/jq/stat")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // finds the player by id (a new one for an unknown id) and keeps the best scores
    private Player update(Map<String, String> params) {
        long id = Long.parseLong(params.get("id"));
        Player player = null;
        for (Player p : players)
            if (p.id == id)
                player = p;
        if (player == null) {
            player = new Player();
            player.id = players.size() + 1;
            players.add(player);
        }
        player.name = params.get("name");
        player.classicscore = Math.max(player.classicscore, Integer.parseInt(params.get("classicscore")));
        player.timescore = Math.max(player.timescore, Integer.parseInt(params.get("timescore")));
        return player;
    }

    private String page(int index, final boolean byClassic) {
        List<Player> sorted = new ArrayList<Player>(players);
        Collections.sort(sorted, new Comparator<Player>() {
            public int compare(Player a, Player b) {
                return Integer.compare(b.score(byClassic), a.score(byClassic));
            }
        });
        StringBuilder records = new StringBuilder();
        int n = JGlobalClassicScore.PAGE_RECORD_NUMBER;
        for (int i = (index - 1) * n; i >= 0 && i < Math.min(index * n, sorted.size()); i++)
            records.append(sorted.get(i).record(byClassic)).append('@');
        return records.toString();
    }

    private class Player {
        long id;
        String name;
        int classicscore, timescore;

        int score(boolean byClassic) {
            return byClassic ? classicscore : timescore;
        }

        // ID:NAME:CLASSICSCORE:TIMESCORE:RANK, ranked by one of the scores
        String record(boolean byClassic) {
            int rank = 1;
            for (Player p : players)
                if (p.score(byClassic) > score(byClassic))
                    rank++;
            return id + ":" + name + ":" + classicscore + ":" + timescore + ":" + rank;
        }
    }
}
