/*
 * Stand-in for the app's web back end (REST API, statistics collector and feedback upload gateway;
 * none of them is reachable here): written from the app's calls (ApiInterface, the request and
 * response models under data/net/model, their callers, ShareHeaderInterceptor, GCSTokenGet,
 * UploadToGCS). This file is the HTTP side: routing, the reply envelope, uploads, media, state.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {
    /** Reply codes: callers test code == 0 for success; anything else is a failure. */
    static final int OK = 0, BAD_REQUEST = 400, BAD_TOKEN = 401, NOT_FOUND = 404;

    interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One POST: JSON body, the "base" header (MetaData), this server's address, the caller's user id if the token is known. */
    static class Call {
        JsonObject body, base;
        String host, userId;
    }

    final Gson gson = new Gson();
    final JsonObject content, state;
    final File dataDir, mediaDir;
    final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    /** Binds 127.0.0.1:port (0 picks a free port), reads the content file and any state kept in dataDir. */
    public StubServer(int port, File dataDir, File contentFile) throws IOException {
        this.dataDir = dataDir;
        this.mediaDir = new File(contentFile.getParentFile(), "media");
        content = JsonParser.parseString(new String(Files.readAllBytes(contentFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        File saved = new File(dataDir, "state.json");
        state = saved.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        new Backend(this).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of one section of what the server has stored (users, favorites, feedback, events, uploads, ...). */
    public synchronized JsonElement stored(String section) {
        JsonElement e = state.get(section);
        return e == null ? JsonNull.INSTANCE : e.deepCopy();
    }

    /** Args: port (default 8765 or -Dstubs.server.port), data dir, content file (default stubs/server/data.json). */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.server.port", "8765"));
        File data = new File(args.length > 1 ? args[1] : System.getProperty("stubs.server.data", System.getProperty("java.io.tmpdir") + "/keepdrop-stub"));
        File content = new File(args.length > 2 ? args[2] : System.getProperty("stubs.server.content", "stubs/server/data.json"));
        StubServer server = new StubServer(port, data, content);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + "/ data " + data.getAbsolutePath());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // The gateway URL ends in "/" and GCSTokenGet adds "/file/token", so "//file/token" arrives: taken raw, not as an authority.
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/");
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            String method = ex.getRequestMethod();
            byte[] in = readAll(ex.getRequestBody());
            synchronized (this) {
                if ("GET".equals(method)) {
                    download(ex, path);
                } else if ("PUT".equals(method)) {
                    upload(ex, path, in);
                } else if (path.startsWith("/cm/api")) {
                    statistics(ex, path, in);
                } else {
                    reply(ex, 200, "application/json; charset=utf-8", gson.toJson(answer(ex, path, host, in)).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The ResponseModel envelope: code, success, msg, data. */
    private JsonObject answer(HttpExchange ex, String path, String host, byte[] in) throws IOException {
        JsonObject out = new JsonObject();
        Handler h = routes.get(path);
        try {
            if (h == null) throw new ApiError(NOT_FOUND, "no such endpoint: " + path);
            Call c = new Call();
            c.host = host;
            c.body = parseObject(new String(in, StandardCharsets.UTF_8));
            c.base = parseObject(ex.getRequestHeaders().getFirst("base"));
            String token = ex.getRequestHeaders().getFirst("token");
            JsonElement uid = token == null ? null : section("tokens").get(token);
            c.userId = uid == null ? null : uid.getAsString();
            JsonElement data = h.handle(c);
            save();
            out.addProperty("code", OK);
            out.addProperty("success", true);
            out.addProperty("msg", "ok");
            if (data != null) out.add("data", publish(data.deepCopy(), host));
        } catch (ApiError e) {
            out.addProperty("code", e.code);
            out.addProperty("success", false);
            out.addProperty("msg", e.getMessage());
        }
        return out;
    }

    /** Drops server-only keys ("_..." in data.json) and turns "/media/..." into URLs on this server. */
    private JsonElement publish(JsonElement e, String host) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : o.keySet().toArray(new String[0])) {
                if (k.startsWith("_")) o.remove(k);
                else o.add(k, publish(o.get(k), host));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, publish(a.get(i), host));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(host + e.getAsString());
        }
        return e;
    }

    /** Statistics reports: the JSON body (an event array or object) is recorded as sent. */
    private void statistics(HttpExchange ex, String path, byte[] in) throws IOException {
        String text = new String(in, StandardCharsets.UTF_8);
        JsonObject rec = new JsonObject();
        rec.addProperty("path", path);
        rec.addProperty("time", System.currentTimeMillis());
        try {
            rec.add("body", JsonParser.parseString(text));
        } catch (RuntimeException e) {
            rec.addProperty("body", text);
        }
        list("events").add(rec);
        save();
        reply(ex, 200, "application/json", "{\"code\":0,\"success\":true,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** File upload (PUT domain/path, "Authorization: Bearer <token from file/token>"), stored under dataDir/files. */
    private void upload(HttpExchange ex, String path, byte[] in) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonElement expire = auth == null || !auth.startsWith("Bearer ") ? null : section("upload_tokens").get(auth.substring(7));
        String rel = path.substring(1);
        if (expire == null || expire.getAsLong() < System.currentTimeMillis() || rel.isEmpty() || rel.contains("..")) {
            reply(ex, expire == null ? 401 : 400, "text/plain", "rejected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File f = new File(new File(dataDir, "files"), rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), in);
        JsonObject rec = new JsonObject();
        rec.addProperty("file_key", Backend.sha256(in));
        rec.addProperty("size", in.length);
        rec.addProperty("time", System.currentTimeMillis());
        rec.addProperty("confirmed", false);
        section("uploads").add(rel, rec);
        save();
        reply(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    /** GET: uploaded files, and /media/<name> from stubs/server/media or made on the fly. */
    private void download(HttpExchange ex, String path) throws IOException {
        String rel = path.substring(1);
        File up = new File(new File(dataDir, "files"), rel);
        if (!rel.contains("..") && section("uploads").has(rel) && up.isFile()) {
            reply(ex, 200, "application/octet-stream", Files.readAllBytes(up.toPath()));
            return;
        }
        if (!path.startsWith("/media/") || rel.contains("..")) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.substring(7);
        File f = new File(mediaDir, name);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (f.isFile()) {
            reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")) {
            // A flat picture whose colour follows the name, so different items look different.
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, new Color(name.hashCode() & 0xffffff).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
            reply(ex, 200, ext.equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
        } else if (ext.equals("html")) {
            reply(ex, 200, "text/html", ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, "application/octet-stream", ("stand-in file " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject section(String name) {
        if (!state.has(name)) state.add(name, new JsonObject());
        return state.getAsJsonObject(name);
    }

    JsonArray list(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    private void save() throws IOException {
        dataDir.mkdirs();
        Files.write(new File(dataDir, "state.json").toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject parseObject(String s) {
        try {
            JsonElement e = s == null || s.trim().isEmpty() ? null : JsonParser.parseString(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
