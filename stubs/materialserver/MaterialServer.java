// Stand-in for the material server: serves, on this machine's loopback, the lists and files of a folder it is given.
package materialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The folder holds lists/ and files/:
 * <ul>
 * <li>a list request (POST /app/{version}/{client}/{action}.htm, or POST /zone/{client}/{action}.htm)
 * is answered with lists/{client}/{action}.json, its "actionId" and "retCode" set;</li>
 * <li>a material download (GET /zone/{client}/downloadMaterial.htm?materialId=N...) sends
 * files/{client}/N.zip: the size asked first (isFirst in the query) in the header ContentLengths,
 * then the bytes from the RANGE header's start;</li>
 * <li>/material, /ads and /badge with ?action=A answer with lists/{material|ads|badge}/A.json,
 * and action=downMaterialItem downloads files/material/N.zip as above;</li>
 * <li>GET /files/{path} sends files/{path};</li>
 * <li>the GIF search (GET /v1/stickers/trending, or /v1/stickers/search with q) lists the GIFs of
 * files/giphy, those whose name holds q for a search, from offset up to limit, each with its
 * file's address and size; the translation (GET /api/trans/vip/translate) gives q back as it is;</li>
 * <li>anything else, and a file that is not there, is 404.</li>
 * </ul>
 */
public class MaterialServer {

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public MaterialServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, new byte[0]);
            } finally {
                exchange.close();
            }
        });
    }

    public MaterialServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:port, the value for ConfigServer's setting. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        readAll(exchange.getRequestBody());
        if (path.startsWith("/app/")) {
            int versionEnd = path.indexOf('/', "/app/".length());
            sendList(exchange, versionEnd < 0 ? "" : path.substring(versionEnd));
        } else if (path.startsWith("/zone/") && path.endsWith("/downloadMaterial.htm")) {
            String client = path.substring("/zone/".length(), path.lastIndexOf('/'));
            sendMaterial(exchange, client, query);
        } else if (path.startsWith("/zone/")) {
            sendList(exchange, path.substring("/zone".length()));
        } else if (path.equals("/material") || path.equals("/ads") || path.equals("/badge")) {
            String action = query.get("action");
            if ("downMaterialItem".equals(action)) {
                sendMaterial(exchange, path.substring(1), query);
            } else {
                sendList(exchange, path + "/" + action);
            }
        } else if (path.equals("/v1/stickers/trending") || path.equals("/v1/stickers/search")) {
            sendGifs(exchange, query);
        } else if (path.equals("/api/trans/vip/translate")) {
            JSONObject translation = new JSONObject().put("items",
                    new JSONArray().put(new JSONObject().put("url", query.get("q"))));
            send(exchange, 200, translation.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            File file = inside(new File(new File(root, "files"), path.substring("/files/".length())));
            if (file == null || !file.isFile()) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void sendList(HttpExchange exchange, String action) throws IOException {
        String name = action.endsWith(".htm") ? action.substring(0, action.length() - 4) : action;
        File file = inside(new File(new File(root, "lists"), name + ".json"));
        if (file == null || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        try {
            JSONObject list = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8));
            list.put("actionId", action);
            if (!list.has("retCode")) {
                list.put("retCode", "1");
            }
            send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private void sendGifs(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String[] names = new File(new File(root, "files"), "giphy").list((dir, name) -> name.endsWith(".gif"));
        List<String> found = new ArrayList<>();
        String wanted = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        for (String name : names == null ? new String[0] : names) {
            if (name.toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(name);
            }
        }
        Collections.sort(found);
        int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), found.size());
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        JSONArray data = new JSONArray();
        for (String name : found.subList(offset, Math.min(found.size(), offset + limit))) {
            String url = getBaseUrl() + "/files/giphy/" + name;
            long size = new File(new File(new File(root, "files"), "giphy"), name).length();
            data.put(new JSONObject().put("id", name.substring(0, name.length() - 4)).put("images", new JSONObject()
                    .put("still", new JSONObject().put("url", url))
                    .put("fixedHeight", new JSONObject().put("url", url).put("size", String.valueOf(size)))));
        }
        send(exchange, 200, new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendMaterial(HttpExchange exchange, String client, Map<String, String> query)
            throws IOException {
        File file = inside(new File(new File(new File(root, "files"), client),
                query.get("materialId") + ".zip"));
        if (file == null || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        if (query.containsKey("isFirst")) {
            exchange.getResponseHeaders().set("ContentLengths", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("RANGE");
        if (range != null && range.startsWith("bytes=")) {
            String from = range.substring("bytes=".length()).split("-")[0].trim();
            start = from.isEmpty() ? 0 : Math.min(Long.parseLong(from), file.length());
        }
        byte[] body = new byte[(int) (file.length() - start)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            in.readFully(body);
        }
        send(exchange, 200, body);
    }

    /** The file, or null when the path leads out of the folder. */
    private File inside(File file) throws IOException {
        String base = root.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base) ? file : null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
