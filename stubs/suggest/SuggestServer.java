/*
 * Stand-in for the remote search-suggestion service (suggestqueries.google.com/complete/search)
 * that utils/AutocompleteUtils queries. Plain JDK HTTP server: GET /complete/search?...&q=TEXT
 * answers window.google.ac.h(["TEXT",[["suggestion",0],...],{}]) with the entries of its word
 * list that start with TEXT (case-insensitive), at most 10, in list order.
 *
 * Run: java -cp CLASSES suggest.SuggestServer [port] [word-file]   (port 8765 by default; word
 * file: one entry a line, UTF-8; without it the list below). Point the app at it with the system
 * property suggest.url=http://127.0.0.1:PORT/complete/search?client=youtube&ds=yt&alt=json&q=
 */
package suggest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SuggestServer {
    public static final int DEFAULT_PORT = 8765;
    private static final int MAX_SUGGESTIONS = 10;
    private static final List<String> WORDS = Arrays.asList(
            "music", "music video", "music mix", "music for studying", "music 2024",
            "movie trailer", "movie songs", "movies full length", "morning playlist",
            "piano", "piano music", "piano cover", "playlist", "pop songs", "podcast",
            "relaxing music", "rain sounds", "rock songs", "radio live", "remix",
            "sleep music", "study music", "soundtrack", "songs", "summer hits",
            "video", "video songs", "violin", "vlog",
            "jazz", "jazz piano", "guitar", "guitar lessons", "game music", "news", "nature sounds",
            "lofi", "lofi hip hop", "love songs", "live concert", "lyrics",
            "karaoke", "kids songs", "classical music", "cartoon", "chill mix", "cooking",
            "dance music", "documentary", "drums", "workout music", "white noise",
            "how to", "hip hop", "happy songs", "tutorial", "travel", "top hits");

    private final List<String> words;
    private HttpServer server;

    public SuggestServer(List<String> words) {
        this.words = new ArrayList<>();
        for (String word : words) {
            if (!word.trim().isEmpty()) {
                this.words.add(word.trim());
            }
        }
    }

    /**
     * Listens on the loopback address; port 0 picks a free one (see getPort).
     */
    public SuggestServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Only the path and q are read; client and ds, which the public service uses to choose the
        // answer format and the suggestion source, are ignored.
        server.createContext("/complete/search", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address prefix to put in the suggest.url property; the app appends the encoded text.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/complete/search?client=youtube&ds=yt&alt=json&q=";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Entries starting with text, ignoring case, in list order; none for blank text.
     */
    List<String> suggest(String text) {
        List<String> found = new ArrayList<>();
        String prefix = text.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty()) {
            return found;
        }
        // A plain case-insensitive prefix match over a fixed list, kept in list order; the public
        // service ranks its own suggestions instead.
        for (String word : words) {
            if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found.add(word);
                if (found.size() == MAX_SUGGESTIONS) {
                    break;
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = query(exchange.getRequestURI().getRawQuery(), "q");
        StringBuilder body = new StringBuilder("window.google.ac.h([").append(quote(text)).append(",[");
        List<String> found = suggest(text);
        for (int i = 0; i < found.size(); i++) {
            body.append(i == 0 ? "" : ",").append('[').append(quote(found.get(i))).append(",0]");
        }
        body.append("],{}])");
        // JSON escapes keep the body ASCII, so any reader charset decodes it alike.
        byte[] bytes = body.toString().getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        List<String> words = args.length > 1
                ? Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8) : WORDS;
        SuggestServer server = new SuggestServer(words).start(port);
        System.out.println("Suggestions on " + server.getUrl());
    }
}
