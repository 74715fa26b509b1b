// A small working replacement of the app vendor's server, which is not on this machine; used by the
// start and the tests. It answers by path, whatever host the app's URL names (proxy() points this
// JVM's HTTP at it):
//   /api/Values/CrmLiked?App=..&ItemNo=..[&AccountName=..&AddLike=1]  [{"LikedCount":N}], counted in memory
//   /api/Values/AppAds?app=..&lang=..&country=..                      the app ads of appads.json beside this file
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class VendorServer {

    private final HttpServer server;
    private final Map<String, Integer> likes = new HashMap<>();

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Values/CrmLiked", exchange -> {
            Map<String, String> query = query(exchange);
            String key = query.get("App") + "/" + query.get("ItemNo");
            int count;
            synchronized (likes) {
                count = likes.getOrDefault(key, 0) + ("1".equals(query.get("AddLike")) ? 1 : 0);
                likes.put(key, count);
            }
            answer(exchange, "[{\"LikedCount\":" + count + "}]");
        });
        server.createContext("/api/Values/AppAds", exchange ->
                answer(exchange, new String(Files.readAllBytes(Paths.get("stubs/vendor/vendor/appads.json")), StandardCharsets.UTF_8)));
        server.start();
    }

    public VendorServer proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
