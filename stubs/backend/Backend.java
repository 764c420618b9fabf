// Stand-in for the site's API (api/check_updates.php and update_diamonds.php), which can't be had here.
// Run: java stubs/backend/Backend.java PORT [release.json] -- serves on 127.0.0.1:PORT; the latest release is
// read from release.json (beside this file) on every request, and diamond balances are kept in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    private static final Map<String, Double> balances = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Path release = Path.of(args.length > 1 ? args[1] : "stubs/backend/release.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/check_updates.php", exchange -> answer(exchange, 200, Files.readString(release)));
        server.createContext("/update_diamonds.php", Backend::updateDiamonds);
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + args[0]);
    }

    private static void updateDiamonds(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String email = form.get("email");
        double increment;
        try {
            increment = Double.parseDouble(form.getOrDefault("increment", ""));
        } catch (NumberFormatException e) {
            increment = Double.NaN;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || form.get("api_key") == null || email == null || Double.isNaN(increment)) {
            answer(exchange, 400, "{\"error\":\"api_key, email and a numeric increment are required\"}");
            return;
        }
        double balance;
        synchronized (balances) {
            balance = balances.merge(email, increment, Double::sum);
        }
        answer(exchange, 200, "{\"email\":\"" + email.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"diamonds\":" + balance + "}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
