package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the game platform's server (not rebuilt): a small HTTP server on 127.0.0.1 that
 * answers the app/plugin update check and the start-type request and serves files, all from the
 * files of the folder it is given.
 */
public class PlatformServer {

    private final File folder;
    private final int wantedPort;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ExecutorService executor;

    public PlatformServer(File folder, int port) {
        this.folder = folder;
        this.wantedPort = port;
    }

    public PlatformServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** One line per request: "METHOD path?query [form body] [Range=...]". */
    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = "POST".equals(method) ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) : null;
            String range = ex.getRequestHeaders().getFirst("Range");
            StringBuilder line = new StringBuilder(method).append(' ').append(path);
            if (query != null) line.append('?').append(query);
            if (body != null) line.append(' ').append(body);
            if (range != null) line.append(" Range=").append(range);
            requests.add(line.toString());

            if ("GET".equals(method) && path.equals("/api/update")) {
                update(ex, parseForm(query));
            } else if ("POST".equals(method) && path.equals("/api/startType")) {
                startType(ex, parseForm(body));
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(path.substring("/files/".length()), "UTF-8"), range);
            } else {
                send(ex, 404, "{}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "{}"); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    // GET /api/update?appId=..&resType=1|2&packType=..  (header versionCode = client's version)
    private void update(HttpExchange ex, Map<String, String> q) throws Exception {
        File status = new File(folder, "update.status");
        if (status.isFile()) {
            String s = new String(Files.readAllBytes(status.toPath()), StandardCharsets.UTF_8).trim();
            send(ex, Integer.parseInt(s), "{}");
            return;
        }
        long current = toLong(ex.getRequestHeaders().getFirst("versionCode"), 0);
        String resType = q.get("resType");
        String json = "{\"updateUrl\":\"\"}";
        if ("1".equals(resType)) {
            File apk = new File(folder, "app.apk");
            Properties p = props(new File(folder, "app.properties"));
            if (apk.isFile() && p != null && toLong(p.getProperty("versionCode"), 0) > current) {
                json = "{\"updateUrl\":\"" + esc(baseUrl() + "files/app.apk") + "\",\"md5\":\"" + md5(apk)
                        + "\",\"isForbidden\":\"" + esc(p.getProperty("isForbidden", ""))
                        + "\",\"jumpUrl\":\"" + esc(p.getProperty("jumpUrl", "")) + "\"}";
            }
        } else if ("2".equals(resType)) {
            File plugin = new File(folder, "plugin.dat");
            if (plugin.isFile() && toLong(pluginVersion(plugin), 0) > current) {
                Properties p = props(new File(folder, "plugin.properties"));
                String isForce = p == null ? "1" : p.getProperty("isForce", "1");
                json = "{\"updateUrl\":\"" + esc(baseUrl() + "files/plugin.dat") + "\",\"md5\":\"" + md5(plugin)
                        + "\",\"isForce\":\"" + esc(isForce) + "\"}";
            }
        }
        send(ex, 200, json);
    }

    // POST /api/startType (form body), answered from start.properties
    private void startType(HttpExchange ex, Map<String, String> form) throws IOException {
        Properties p = props(new File(folder, "start.properties"));
        if (p == null) {
            send(ex, 404, "{}");
            return;
        }
        if (p.getProperty("startType") == null) {
            send(ex, 200, "{\"code\":1}"); // no start type set for this game: no data
            return;
        }
        send(ex, 200, "{\"code\":0,\"data\":{\"startSessionId\":\"" + UUID.randomUUID()
                + "\",\"startType\":" + toLong(p.getProperty("startType"), 0)
                + ",\"forced\":" + toLong(p.getProperty("forced"), 0) + "}}");
    }

    // GET /files/<name>, with optional "Range: bytes=from-" or "bytes=from-to"
    private void serveFile(HttpExchange ex, String name, String range) throws IOException {
        File f = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "{}");
            return;
        }
        long total = f.length();
        long from = 0;
        long to = total - 1;
        int code = 200;
        if (range != null && range.trim().startsWith("bytes=") && !new File(folder, "files.norange").isFile()) {
            String[] parts = range.trim().substring(6).split("-", -1);
            try {
                from = Long.parseLong(parts[0].trim());
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    to = Math.min(Long.parseLong(parts[1].trim()), total - 1);
                }
                code = 206;
            } catch (NumberFormatException e) {
                from = 0; // unparseable range: serve the whole file
            }
            if (code == 206 && (from >= total || to < from)) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
        }
        long length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (code == 206) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        // 0: chunked, no Content-Length
        ex.sendResponseHeaders(code, new File(folder, "files.chunked").isFile() ? 0 : length > 0 ? length : -1);
        if (length <= 0) return;
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    // --- helpers ---

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length > 0 ? b.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static Properties props(File f) throws IOException {
        if (!f.isFile()) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    /** sdk_version from the zip entry config.properties, or null. */
    private static String pluginVersion(File zip) {
        try (ZipFile z = new ZipFile(zip)) {
            ZipEntry e = z.getEntry("config.properties");
            if (e == null) return null;
            Properties p = new Properties();
            try (InputStream in = z.getInputStream(e)) {
                p.load(in);
            }
            return p.getProperty("sdk_version");
        } catch (IOException e) {
            return null;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String md5(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest(Files.readAllBytes(f.toPath()))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18765;
        PlatformServer s = new PlatformServer(folder, port).start();
        System.out.println("platform server on " + s.baseUrl() + " serving " + folder.getAbsolutePath());
    }
}
