/*
 * Stand-in for the game-AI servers (GameAiEnvConstants.NET_HOST and NET_GAMECENTER_HOST), which
 * can't be had: a small HTTP server on this machine. It answers each endpoint with the envelope
 * the app parses, carrying the data the run gave it for that path (setData), and does the file
 * store's work for the error-image report: it signs an upload, keeps the uploaded file and
 * serves it at its download url.
 */
package com.xiaomi.venus.gameaiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameAiServer {

    private static final String GAMECENTER_PREFIX = "/migamegpt/";
    private static final String SIGN_PATH = "/gpt-agent/online-except-pic/generateFileUploadURL";
    private static final String UPLOAD_PATH = "/fds/upload";
    private static final String FILE_PREFIX = "/fds/file/";

    private final Map<String, String> mData = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private String mBaseUrl;

    /** Starts on the port (0: any free one) and returns the base url, e.g. http://127.0.0.1:18400. */
    public synchronized String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        return mBaseUrl;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The JSON "data" that an endpoint path answers with from now on. */
    public void setData(String path, String dataJson) {
        mData.put(path, dataJson);
    }

    /** A file uploaded to the file store, by its object name; null if none. */
    public byte[] getFile(String objectName) {
        return mFiles.get(objectName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.equals(SIGN_PATH)) {
                String objectName = "error_images/" + UUID.randomUUID() + "_" + queryValue(exchange, "file_name");
                reply(exchange, 200, "application/json", envelope(false, "{\"upload_url\":\"" + mBaseUrl + UPLOAD_PATH
                        + "\",\"download_url\":\"" + mBaseUrl + FILE_PREFIX + objectName
                        + "\",\"object_name\":\"" + objectName + "\"}"));
            } else if (path.equals(UPLOAD_PATH)) {
                upload(exchange, body);
            } else if (path.startsWith(FILE_PREFIX)) {
                byte[] file = mFiles.get(path.substring(FILE_PREFIX.length()));
                if (file == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    reply(exchange, 200, "image/png", file);
                }
            } else if (mData.containsKey(path)) {
                reply(exchange, 200, "application/json", envelope(path.startsWith(GAMECENTER_PREFIX), mData.get(path)));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /** Multipart form with the parts "key" (object name) and "file" (the bytes). */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int index = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (index < 0) {
            reply(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        byte[] delimiter = ("--" + contentType.substring(index + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        String key = null;
        byte[] file = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (headers.contains("name=\"key\"")) {
                key = new String(content, StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"file\"")) {
                file = content;
            }
            start = next;
        }
        if (key == null || file == null) {
            reply(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        mFiles.put(key, file);
        reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] envelope(boolean gameCenter, String data) {
        String json = gameCenter ? "{\"retCode\":0,\"errMsg\":\"\",\"data\":" + data + "}"
                : "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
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
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
