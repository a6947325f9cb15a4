// Backend stand-in: the HTTP server (POST / with extView/extTask/taskData, GET /uploads/<name>, /pages/<name> and registered GET paths) and its main.
package com.fensazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int DEFAULT_PORT = 8089;

    private final Store store;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> getPaths = new ConcurrentHashMap<>();
    private HttpServer http;
    private Path uploadDir;
    private int port;
    private int uploadCount;

    public BackendServer() {
        this(new Store());
    }

    public BackendServer(Store store) {
        this.store = store;
        // The handler groups, one line each.
        InitHandlers.register(this);
        AccountHandlers.register(this);
        BrowseHandlers.register(this);
        ChatHandlers.register(this);
        SellHandlers.register(this);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening on http://localhost:" + port + "/");
    }

    /** Adds the handler of one call, named "extView/extTask". */
    public void register(String call, Handler handler) {
        if (handlers.putIfAbsent(call, handler) != null) {
            throw new IllegalStateException("Handler registered twice: " + call);
        }
    }

    /** Adds a page answered to GET under path, served from the next start. */
    public void registerGet(String path, HttpHandler handler) {
        getPaths.put(path, handler);
    }

    public Store getStore() {
        return store;
    }

    public int getPort() {
        return port;
    }

    public Path getUploadDir() {
        return uploadDir;
    }

    /** Starts on port (0: any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        uploadDir = Files.createTempDirectory("stubserver-uploads");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serveCall);
        http.createContext("/uploads/", this::serveUpload);
        http.createContext("/pages/", this::servePage);
        getPaths.forEach(http::createContext);
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            File[] files = uploadDir.toFile().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            uploadDir.toFile().delete();
        }
    }

    /** Keeps an uploaded file under a new unique name and returns that name. */
    public synchronized String saveUpload(String fileName, byte[] bytes) throws IOException {
        String base = new File(fileName == null ? "file" : fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (++uploadCount) + "_" + System.currentTimeMillis() + "_" + base;
        Files.write(uploadDir.resolve(name), bytes);
        return name;
    }

    private void serveCall(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new HashMap<>();
            String[] file = new String[1];
            byte[][] fileBytes = new byte[1][];
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, fields, file, fileBytes);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String reply = dispatch(fields, file[0], fileBytes[0], host != null ? host : "localhost:" + port);
            send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the call's handler under the store's lock and returns the reply's JSON text. */
    private String dispatch(Map<String, String> fields, String fileName, byte[] fileBytes, String host) {
        String view = fields.getOrDefault("extView", "");
        String task = fields.getOrDefault("extTask", "");
        String taskData = fields.getOrDefault("taskData", "").trim();
        Handler handler = handlers.get(view + "/" + task);
        Reply reply = null;
        String json = null;
        JSONObject data = null;
        try {
            data = taskData.isEmpty() ? new JSONObject() : new JSONObject(taskData);
        } catch (JSONException e) {
            reply = Reply.status(400, "taskData is not a JSON object: " + e.getMessage());
        }
        if (handler != null && data != null) {
            try {
                synchronized (store) {
                    reply = handler.handle(new Request(view, task, data, fileName, fileBytes, host));
                    json = reply.toJson().toString();
                }
            } catch (Exception e) {
                reply = Reply.status(500, view + "/" + task + " failed: " + e);
            }
        } else if (handler == null) {
            reply = Reply.status(404, "Unknown call " + view + "/" + task);
        }
        System.out.println("[stub-server] " + view + "/" + task + " -> " + reply.status
                + (fileBytes != null ? " (file " + fileName + ", " + fileBytes.length + " bytes)" : ""));
        return json != null ? json : reply.toJson().toString();
    }

    private void serveUpload(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        Path path = uploadDir.resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(path));
    }

    /** GET /pages/<name>: the web pages kept in the data folder's pages/. */
    private void servePage(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        try (InputStream in = BackendServer.class.getResourceAsStream("/pages/" + name)) {
            if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || in == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String body, Map<String, String> fields) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text parts into fields, the part with a filename into file/fileBytes. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                               String[] file, byte[][] fileBytes) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (headersStart < 2 || end < 0) {
                throw new IllegalArgumentException("malformed multipart body");
            }
            String name = null;
            String fileName = null;
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                }
            }
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (fileName != null) {
                file[0] = fileName;
                fileBytes[0] = content;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    /** The value of a "key=value" or key="value" parameter in a header line, or null. */
    private static String param(String header, String key) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String value = p.substring(key.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
