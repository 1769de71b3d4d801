// Stands in for the product's servers on this machine: the event endpoint (POST /event) prints each body it receives
// and answers {"code":0}; the ad config endpoint (POST /v4/init, the app's adUrl being this server) answers with the
// config file given by --config (no such endpoint without it); the S2S bid endpoint (POST /v4/bid) bids for each posted
// instance instance_id / 100 USD and prints the bids. Endpoints are added with route(path, handler).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandInServer {
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "{\"code\":-1}");
            }
        });
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        String config = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--config".equals(args[i])) {
                config = new String(Files.readAllBytes(Paths.get(args[i + 1])), StandardCharsets.UTF_8);
            }
        }
        String adConfig = config;
        StandInServer stand = new StandInServer(port);
        stand.route("/event", exchange -> {
            System.out.println("event " + exchange.getRequestURI() + " " + body(exchange));
            reply(exchange, 200, "{\"code\":0}");
        });
        if (adConfig != null) {
            stand.route("/v4/init", exchange -> {
                System.out.println("config " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " sign=" + exchange.getRequestHeaders().getFirst("sign"));
                reply(exchange, 200, adConfig);
            });
        }
        stand.route("/v4/bid", exchange -> {
            JsonObject asked = JsonParser.parseString(body(exchange)).getAsJsonObject();
            JsonArray results = new JsonArray();
            for (JsonElement instance : asked.getAsJsonArray("instances")) {
                long id = instance.getAsJsonObject().get("instance_id").getAsLong();
                double price = id / 100.0; // instance 212 bids 2.12
                System.out.println("bid " + asked.get("placement_id").getAsString() + " instance " + id + ": " + price + " USD");
                results.add(JsonParser.parseString(String.format(
                        "{\"instance_id\":%d,\"data\":{\"cur\":\"USD\",\"bid\":{\"price\":%s,\"payload\":\"bid-%d\"}}}", id, price, id)));
            }
            reply(exchange, 200, "{\"success\":true,\"data\":{\"results\":" + results + "}}");
        });
        stand.server.start();
        System.out.println("stand-in server listening on http://127.0.0.1:" + port);
    }
}
