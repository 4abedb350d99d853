// Stand-in for the catalog server behind AppConfig.BASE_URL: serves the app lists in the data folder
// (tools_exit.json, tools_splash.json, where {base} stands for its own address) at app_link/<list>/<APP_ID>, the
// other files of the folder (privacy page, icons) at their names, and answers the token post at Gstore/tools, on
// loopback. Plain JVM code (com.sun.net.httpserver), so it also runs outside Android:
//     java -cp target/classes catalog.CatalogServer <port> <data folder>
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CatalogServer {
    private final HttpServer server;
    private final File dataFolder;

    private CatalogServer(HttpServer server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    /**
     * Starts serving on 127.0.0.1 (port 0: any free port) from the data folder.
     */
    public static CatalogServer start(int port, File dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final CatalogServer catalog = new CatalogServer(server, dataFolder);
        server.createContext("/", exchange -> {
            try {
                catalog.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return catalog;
    }

    private int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app builds "<base>app_link/tools_exit/" + "/" + APP_ID, so empty segments are skipped.
        List<String> path = new ArrayList<>();
        for (String segment : exchange.getRequestURI().getPath().split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        if (path.size() == 3 && path.get(0).equals("app_link")
                && (path.get(1).equals("tools_exit") || path.get(1).equals("tools_splash"))) {
            File list = new File(dataFolder, path.get(1) + ".json");
            if (list.isFile()) {
                send(exchange, 200, new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)
                        .replace("{base}", baseUrl()));
                return;
            }
        } else if (path.size() > 0 && !path.contains("..") && new File(dataFolder, String.join("/", path)).isFile()) {
            byte[] file = Files.readAllBytes(new File(dataFolder, String.join("/", path)).toPath());
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            return;
        } else if (path.size() == 2 && path.get(0).equals("Gstore") && path.get(1).equals("tools")
                && exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = hasField(form, "app_id") && hasField(form, "device_token");
            send(exchange, 200, "{\"status\":" + ok + "}");
            return;
        }
        send(exchange, 404, "{\"status\":false}");
    }

    private static boolean hasField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)
                    && !URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CatalogServer catalog = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Catalog server at " + catalog.baseUrl());
    }
}
