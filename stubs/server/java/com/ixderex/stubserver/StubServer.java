/*
 * A stand-in for the AccuClass server, for runs and tests: a small HTTP server (the JDK's
 * com.sun.net.httpserver) speaking the app's protocol over an in-memory store loaded from a seed.
 */
package com.ixderex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server. URL = base + "/" + service name, query = parameters, headers = header parameters,
 * JSON body for POSTs, raw bytes for uploads. Success: 200 with the JSON the app reads; errors: 412
 * with {"error":{"type":..,"message":..}}. Uploaded files are served at /files/{id}, plain colour
 * images at /images/{RRGGBB}.png and captcha pictures at /captcha.getimage?token={token}.
 */
public class StubServer {

    /** One service: reads a request, answers the JSON object sent back, or throws ApiError. */
    interface Handler {
        JSONObject handle(Req request) throws Exception;
    }

    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private boolean verbose;

    /** Builds a server over the seed read from a stream (the stream is read whole, not closed). */
    public StubServer(InputStream seed) throws IOException {
        store = SeedLoader.load(seed);
        new Services(store).register(handlers);
    }

    public StubServer(Path seed) throws IOException {
        this(new ByteArrayInputStream(Files.readAllBytes(seed)));
    }

    /** Listens on the loopback address; port 0 takes a free port. */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to store as the app's server address, e.g. http://127.0.0.1:5123. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public Store getStore() {
        return store;
    }

    /** A valid class sign-in QR code for a session (see Store.qrCodeFor). */
    public String qrCodeFor(String sessionId) {
        return store.qrCodeFor(sessionId);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            if (name.startsWith("files/") || name.startsWith("images/") || name.equals("captcha.getimage")) {
                serveFile(exchange, name);
                return;
            }
            Req request = new Req(exchange);
            int status = 200;
            JSONObject out;
            try {
                Handler handler = handlers.get(name);
                if (handler == null) throw new ApiError(404, "Business", "Unknown service: " + name);
                synchronized (store) {
                    out = handler.handle(request);
                }
            } catch (ApiError e) {
                status = e.status;
                out = error(e.type, e.getMessage());
            } catch (JSONException e) {
                status = 412;
                out = error("Business", "Malformed request: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = error("Business", "Server error: " + e);
            }
            if (verbose) System.out.println(exchange.getRequestMethod() + " /" + name + " -> " + status);
            send(exchange, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JSONObject error(String type, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        if (name.startsWith("images/") && name.matches("images/[0-9A-Fa-f]{6}\\.png")) {
            int rgb = Integer.parseInt(name.substring(7, 13), 16);
            send(exchange, 200, "image/png", png(64, 64, (x, y) -> rgb));
            return;
        }
        if (name.equals("captcha.getimage")) {
            String challenge = store.captchaTexts.get(nz(new Req(exchange).q("token")));
            if (challenge == null) send(exchange, 404, "text/plain", "Unknown captcha".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "image/png", textPng(challenge));
            return;
        }
        String id = name.substring(name.indexOf('/') + 1);
        byte[] bytes = store.files.get(id);
        if (bytes == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, store.fileTypes.getOrDefault(id, "application/octet-stream"), bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** 3x5 glyphs (rows of 3 bits, top first) for the characters of captcha challenges. */
    private static final String GLYPHS = "0123456789+=? ";
    private static final int[] GLYPH_BITS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757,
            075717, 002720, 007070, 071202, 0};

    /** A picture of a captcha challenge such as "3 + 4 = ?", drawn with the glyphs above. */
    static byte[] textPng(String text) throws IOException {
        int scale = 8, width = (text.length() * 4 + 1) * scale, height = 7 * scale;
        return png(width, height, (x, y) -> {
            int cell = x / scale / 4, col = x / scale % 4 - 1, row = y / scale - 1;
            int glyph = cell < text.length() ? GLYPHS.indexOf(text.charAt(cell)) : -1;
            boolean ink = glyph >= 0 && col >= 0 && col < 3 && row >= 0 && row < 5
                    && (GLYPH_BITS[glyph] >> ((4 - row) * 3 + (2 - col)) & 1) == 1;
            return ink ? 0x263238 : 0xECEFF1;
        });
    }

    /** A PNG of the given size whose pixel colours (0xRRGGBB) come from a function. */
    static byte[] png(int width, int height, java.util.function.IntBinaryOperator rgbAt) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // each row starts with filter type 0
                for (int x = 0; x < width; x++) {
                    int rgb = rgbAt.applyAsInt(x, y);
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** An error answered as HTTP 412 (or another status) with {"error":{"type","message"}}. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }

        static ApiError business(String message) {
            return new ApiError(412, "Business", message);
        }
    }

    /** One request: query parameters, headers, body, and the base URL it came to. */
    static final class Req {
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;
        final byte[] body;
        final String base;
        private JSONObject json;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (pair.isEmpty()) continue;
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** A query parameter, or null. */
        String q(String name) {
            return query.get(name);
        }

        /** A header parameter, or null. */
        String h(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The JSON body; an empty body is an empty object. */
        JSONObject json() throws ApiError {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    throw ApiError.business("The request body is not valid JSON.");
                }
            }
            return json;
        }

        /** A URL as the app should load it: relative paths become URLs on this server. */
        String url(String path) {
            return path == null || path.isEmpty() || !path.startsWith("/") ? (path == null ? "" : path) : base + path;
        }
    }

    /** Runs the server: args = [port (default 8080)] [seed path (default: classpath /seed.json)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server;
        if (args.length > 1) {
            server = new StubServer(Paths.get(args[1]));
        } else {
            InputStream seed = StubServer.class.getResourceAsStream("/seed.json");
            if (seed == null) {
                System.err.println("seed.json is not on the classpath; pass its path: StubServer <port> <seed.json>");
                System.exit(2);
                return;
            }
            try (seed) {
                server = new StubServer(seed);
            }
        }
        server.verbose = true;
        server.start(port);
        System.out.println("AccuClass stub server listening on " + server.getUrl());
    }
}
