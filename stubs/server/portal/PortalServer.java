/*
 * PortalServer: a stand-in for the app's portal server, which can't be had here.
 *
 * A small working replacement written from what the app's tasks (itl.framework.task.*) send and
 * read: form POSTs to http://localhost:<port>/portal/<name>.do answered with JSON computed from the
 * request and from the data files in the data folder (apps.tsv, ads.tsv, versions.tsv,
 * instructs.tsv, settings.properties), read again on every request. It also serves the files those
 * answers point at, from <data>/files/. Plain Java 17 and com.sun.net.httpserver, no libraries.
 *
 * Run by hand from the project root: java stubs/server/portal/PortalServer.java [port [dataDir]]
 * (port 18089 and dataDir stubs/data by default). Tests use start(port, dataDir) and stop().
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final File filesDir;
    private final List<String> macs = new CopyOnWriteArrayList<>();
    private final List<String> activations = new CopyOnWriteArrayList<>();

    private PortalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = new File(dataDir, "files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/portal/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on localhost at port (0: any free port) answering from dataDir. */
    public static PortalServer start(int port, File dataDir) throws IOException {
        PortalServer s = new PortalServer(port, dataDir);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The MACs recorded by systemStart.do, in order. */
    public List<String> macs() {
        return new ArrayList<>(macs);
    }

    /** The MACs of accepted activateFromFront.do calls, in order. */
    public List<String> activations() {
        return new ArrayList<>(activations);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        PortalServer s = start(port, dir);
        System.out.println("Portal stand-in listening at " + s.prefix() + " (data: " + dir.getAbsolutePath() + ")");
    }

    /** Same as the app's Settings.HTTP_PREFIX when on port 18089. */
    private String prefix() {
        return "http://localhost:" + port() + "/portal/";
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                route(ex);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/portal/".length());
        if (name.startsWith("files/")) {
            serveFile(ex, name.substring("files/".length()));
            return;
        }
        Map<String, String> f = form(ex);
        if (name.equals("download.do")) {
            serveFile(ex, f.getOrDefault("file", ""));
            return;
        }
        Map<String, Object> answer = switch (name) {
            case "getAllSystem.do" -> getAllSystem(f);
            case "advertisingByArea.do" -> advertisingByArea(f);
            case "systemStart.do" -> systemStart(f);
            case "getVersonByOwnerSystem.do" -> lastVersion(f);
            case "getFileUrl.do" -> fileUrl(f);
            case "getInterByProNames.do" -> interByProNames(f);
            case "activateFromFront.do" -> activate(f);
            case "getInstructs.do" -> instructs(f);
            default -> null;
        };
        if (answer == null) {
            send(ex, 404, "text/plain;charset=UTF-8", ("no such endpoint: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json;charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    private Map<String, Object> getAllSystem(Map<String, String> f) throws IOException {
        List<Map<String, String>> apps = tsv("apps.tsv");
        String updateTime = latest(apps);
        String last = f.getOrDefault("lastUpdateTime", "");
        if (!last.isEmpty() && last.compareTo(updateTime) >= 0) {
            return obj("methodCode", "4", "methodMessage", "no change since " + last);
        }
        String size = f.getOrDefault("iconType", "");
        if (!List.of("32", "48", "64").contains(size)) size = "48";
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : apps) {
            boolean pkgApp = "0".equals(a.get("type"));
            String apkPath = "apps/" + a.get("pkg") + ".apk";
            File apk = pkgApp ? new File(filesDir, apkPath) : null;
            list.add(obj("sysmId", a.get("sysmId"), "cls", a.get("cls"),
                    "icon", prefix() + "files/icons/" + size + "/" + a.get("icon") + ".png",
                    "name", a.get("name"), "order", num(a.get("order")), "pkg", a.get("pkg"),
                    "type", num(a.get("type")), "url", a.get("url"),
                    "downloadUrl", pkgApp ? prefix() + "files/" + apkPath : "",
                    "fileSize", pkgApp ? (int) apk.length() : 0, "versionCode", a.get("versionCode"),
                    "md5", pkgApp ? md5(apk) : ""));
        }
        return obj("methodCode", "0", "updateTime", updateTime, "systemJonArray", list);
    }

    private Map<String, Object> advertisingByArea(Map<String, String> f) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : tsv("ads.tsv")) {
            if (a.get("area").equals(f.getOrDefault("advertisingArea", ""))) {
                list.add(obj("link", a.get("link"), "linkMenu", a.get("linkMenu"),
                        "picAddr", prefix() + "files/ads/" + a.get("pic") + ".png"));
            }
        }
        return obj("methodCode", "0", "adJsonArray", list);
    }

    private Map<String, Object> systemStart(Map<String, String> f) {
        String mac = f.getOrDefault("mac", "");
        if (mac.isEmpty()) return obj("methodCode", "1", "methodMessage", "no mac");
        macs.add(mac);
        return obj("methodCode", "0");
    }

    private Map<String, Object> lastVersion(Map<String, String> f) throws IOException {
        Map<String, String> best = null;
        for (Map<String, String> v : tsv("versions.tsv")) {
            if (v.get("ownerSystem").equals(f.getOrDefault("ownerSystem", ""))
                    && (best == null || num(v.get("versionCode")) > num(best.get("versionCode")))) {
                best = v;
            }
        }
        if (best == null) return obj("methodCode", "1", "methodMessage", "no version");
        File file = new File(filesDir, best.get("file"));
        return obj("methodCode", "0", "versionCode", best.get("versionCode"),
                "versionName", best.get("versionName"), "versionType", best.get("versionType"),
                "introduce", best.get("introduce"), "url", downloadUrl(best.get("file")),
                "fileSize", (int) file.length(), "md5", md5(file));
    }

    private Map<String, Object> fileUrl(Map<String, String> f) throws IOException {
        for (Map<String, String> v : tsv("versions.tsv")) {
            if (v.get("versionCode").equals(f.getOrDefault("versionCode", ""))) {
                File file = new File(filesDir, v.get("file"));
                return obj("methodCode", "0", "fileUrl", downloadUrl(v.get("file")),
                        "fileSize", String.valueOf(file.length()), "md5", md5(file));
            }
        }
        return obj("methodCode", "1", "methodMessage", "no such version");
    }

    private Map<String, Object> interByProNames(Map<String, String> f) throws IOException {
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(new File(dataDir, "settings.properties").toPath())) {
            settings.load(r);
        }
        List<Object> list = new ArrayList<>();
        for (String n : new LinkedHashSet<>(List.of(f.getOrDefault("proNames", "").split(",")))) {
            String v = settings.getProperty(n.trim());
            if (v != null) list.add(obj("proName", n.trim(), "proValue", v));
        }
        return obj("methodCode", "0", "jsonArray", list);
    }

    private Map<String, Object> activate(Map<String, String> f) {
        String batchId = f.getOrDefault("batchId", ""), mac = f.getOrDefault("mac", "");
        String expected = md5((batchId + mac + f.getOrDefault("sysbId", "")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(f.getOrDefault("activatePwd", ""))) {
            return obj("methodCode", "1", "methodMessage", "wrong activatePwd");
        }
        activations.add(mac);
        return obj("methodCode", "0");
    }

    private Map<String, Object> instructs(Map<String, String> f) throws IOException {
        String last = f.getOrDefault("lastUpdateTime", "");
        List<Map<String, String>> newer = new ArrayList<>();
        for (Map<String, String> i : tsv("instructs.tsv")) {
            if (i.get("updated").compareTo(last) > 0) newer.add(i);
        }
        if (newer.isEmpty()) return obj("methodCode", "4", "methodMessage", "no new instructs");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> i : newer) {
            list.add(obj("instructId", num(i.get("instructId")), "frequency", num(i.get("frequency")),
                    "maxAskCount", num(i.get("maxAskCount")), "addrUrl", i.get("addrUrl"),
                    "addrHead", i.get("addrHead"), "instructName", i.get("instructName"),
                    "count", num(i.get("count"))));
        }
        return obj("methodCode", "0", "updateTime", latest(newer), "jsonArray", list);
    }

    /** The URL form the app splits after its last '=': .../download.do?file=/dir/name.apk */
    private String downloadUrl(String file) {
        return prefix() + "download.do?file=/" + file;
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File base = filesDir.getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath()) || !file.isFile()) {
            send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = file.getName();
        String type = n.endsWith(".png") ? "image/png"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request forms ----

    /** Query string and urlencoded body merged (body last, so it wins); "name" alone means "". */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), f);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), f);
        }
        return f;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- data files ----

    /** A tab-separated file with a header line: one map per row, keyed by the header's names. */
    private List<Map<String, String>> tsv(String name) throws IOException {
        List<String> lines = Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    /** The latest "updated" time of the rows ("yyyy-MM-dd HH:mm:ss" compares as strings). */
    private static String latest(List<Map<String, String>> rows) {
        String max = "";
        for (Map<String, String> r : rows) if (r.get("updated").compareTo(max) > 0) max = r.get("updated");
        return max;
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private static String md5(File file) {
        try {
            return file.isFile() ? md5(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uppercase hex MD5, as the app's Jiami and its package checks compute it. */
    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
