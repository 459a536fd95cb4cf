/*
 * Stand-in for the game's score server, for tries and tests on this machine. It keeps the
 * submitted scores in memory and answers the top list.
 * Start: java stubs/ScoreServer.java PORT   (listens on 127.0.0.1)
 * The game's URLs stay as they are; its JVM reaches this server with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
    private static final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", ScoreServer::submit);
        server.createContext("/backend/globalhighscore.asp", ScoreServer::top);
        server.start();
        System.out.println("score server on 127.0.0.1:" + args[0]);
    }

    private static void submit(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        synchronized (scores)
        {
            scores.add(new String[] { query.get("name"), query.get("score") });
        }
        answer(exchange, "OK");
    }

    /** The best "top" scores as name~~score~~name~~score..., best first; an empty slot is null~~0. */
    private static void top(HttpExchange exchange) throws IOException
    {
        int top = Integer.parseInt(query(exchange).getOrDefault("top", "10"));
        List<String[]> best;
        synchronized (scores)
        {
            best = new ArrayList<>(scores);
        }
        best.sort((a, b) -> Integer.compare(Integer.parseInt(b[1]), Integer.parseInt(a[1])));
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < top; i++)
        {
            String[] entry = i < best.size() ? best.get(i) : new String[] { "null", "0" };
            reply.append(i == 0 ? "" : "~~").append(entry[0]).append("~~").append(entry[1]);
        }
        answer(exchange, reply.toString());
    }

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
