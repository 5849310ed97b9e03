/*
 * Stand-in for the app's server (www.appinfo.example), which cannot be had here: a small HTTP
 * server on loopback, meant to be reached as the app's HTTP proxy (http.proxyHost/http.proxyPort),
 * so the URLs in the app stay as written.
 *
 *   java stubs/AppServer.java PORT NEWSFILE REPORTSFILE
 *
 * GET  /public/wds.php, /public/wdsit.php: the news page read by infoService: "0", "<wds>", the
 *      message of NEWSFILE (its lines joined by "|"), "</wds>". No file or an empty one: no news lines.
 * POST /public/report.php: a report sent by MyUtil.sendEmail (subject and text, URL-encoded). It is
 *      appended to REPORTSFILE and the answer is "y received"; without subject or text, "n".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class AppServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path news = Path.of(args.length > 1 ? args[1] : "news.txt");
        Path reports = Path.of(args.length > 2 ? args[2] : "reports.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/public/wds.php", ex -> news(ex, news));
        server.createContext("/public/wdsit.php", ex -> news(ex, news));
        server.createContext("/public/report.php", ex -> report(ex, reports));
        server.start();
        System.out.println("AppServer on 127.0.0.1:" + port + ", news from " + news + ", reports to " + reports);
    }

    private static void news(HttpExchange ex, Path news) throws IOException {
        String msg = Files.exists(news) ? Files.readString(news, StandardCharsets.UTF_8).strip() : "";
        String page = msg.isEmpty() ? "" : "0\n<wds>\n" + String.join("|", msg.split("\\R")) + "\n</wds>\n";
        System.out.println("news page asked: " + (msg.isEmpty() ? "no message" : msg));
        answer(ex, page);
    }

    private static void report(HttpExchange ex, Path reports) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String subject = form.getOrDefault("subject", "");
        String text = form.getOrDefault("text", "");
        if (subject.isEmpty() || text.isEmpty()) {
            answer(ex, "n");
            return;
        }
        String entry = "--- " + java.time.LocalDateTime.now() + " " + subject + "\n" + text + "\n";
        Files.writeString(reports, entry, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.print("report received: " + entry);
        answer(ex, "y received");
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
