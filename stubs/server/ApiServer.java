package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the inventory server at https://api.example, which can't be had here. It does the
 * server's work for real, over HTTPS:
 * - GET /home/verify/?imei=ID answers a line "true" for a device id registered with it, else "false";
 * - GET /home/version/ answers the version it was given;
 * - POST /home/upload/ reads the multipart body the app sends (fields user, filename,
 *   uploadedfile), stores the file under its filename in the upload folder and answers 200, or 400
 *   when the body is malformed.
 * Runs point the host name api.example at this machine with -Djdk.net.hosts.file and trust its key
 * with -Djavax.net.ssl.trustStore (see the README); the app's URLs are not changed.
 */
public class ApiServer {
    public final File uploadDir;
    public final Set<String> devices = ConcurrentHashMap.newKeySet();
    public volatile String version;
    public final HttpsServer server;

    public ApiServer(int port, File keyStore, char[] password, File uploadDir, String version) throws Exception {
        this.uploadDir = uploadDir;
        this.version = version;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/home/verify/", this::verify);
        server.createContext("/home/version/", exchange -> answer(exchange, 200, this.version + "\n"));
        server.createContext("/home/upload/", this::upload);
    }

    public ApiServer start() {
        uploadDir.mkdirs();
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void verify(HttpExchange exchange) throws IOException {
        String device = query(exchange.getRequestURI()).get("imei");
        answer(exchange, 200, (device != null && devices.contains(device)) + "\n");
    }

    public void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, byte[]> fields = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String name = fields == null || !fields.containsKey("filename") ? null
                : new String(fields.get("filename"), StandardCharsets.ISO_8859_1);
        if (name == null || !fields.containsKey("uploadedfile") || name.isEmpty()
                || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            answer(exchange, 400, "malformed upload\n");
            return;
        }
        Files.write(new File(uploadDir, name).toPath(), fields.get("uploadedfile"));
        answer(exchange, 200, "OK\n");
    }

    /** The fields of a multipart/form-data body by name, or null when it is not one. */
    public static Map<String, byte[]> multipart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) {
            return null;
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        if (indexOf(body, delimiter, 0) != 0) {
            return null;
        }
        Map<String, byte[]> fields = new HashMap<>();
        int pos = delimiter.length;
        while (true) {
            if (body.length >= pos + 2 && body[pos] == '-' && body[pos + 1] == '-') {
                return fields;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                return null;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, end - headersEnd - 4);
            fields.put(name, content.toByteArray());
            pos = end + next.length;
        }
    }

    public static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    public static Map<String, String> query(URI uri) {
        Map<String, String> values = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    public static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the stand-in by hand: ApiServer PORT KEYSTORE PASSWORD UPLOAD_DIR VERSION [DEVICE_ID ...]
     */
    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(Integer.parseInt(args[0]), new File(args[1]), args[2].toCharArray(),
                new File(args[3]), args[4]);
        for (int i = 5; i < args.length; i++) {
            api.devices.add(args[i]);
        }
        api.start();
        System.out.println("Stand-in server on https://api.example:" + args[0] + "/home/ (upload folder " + args[3] + ")");
    }
}
