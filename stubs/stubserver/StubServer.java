// Stand-in for the app's HTTP server (NetUtils.BASE_URL): keeps what the app sends in memory, answers from it and seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    /** DES keys the app's code passes to DESUtil.encode */
    static final String[] KEYS = {"YOUR_KEY", "CHANGEME", "DES_KEY_PLACEHOLDER", "YOUR_DES_KEY", "dranora001", "KEY_HERE",
            "DES_KEY_", "XXXXXXXX", "your-des-key"};
    static final Charset UTF_8 = Charset.forName("UTF-8"), ISO_8859_1 = Charset.forName("ISO-8859-1");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    static final Random RND = new Random();
    static final Map<String, List<JSONObject>> db = new HashMap<>();
    /** tokens and DevIdentity → user ID; issued codes: "img" + captcha ID → captcha, "sms" + phone → SMS code */
    static final Map<String, String> tokens = new HashMap<>();
    public static final Map<String, String> codes = new HashMap<>();
    /** relations such as "ft:user:teacher" */
    static final Set<String> relations = new HashSet<>();
    static HttpServer server;
    public static String base;
    static File dir;
    public static JSONObject seed;
    static long seq;

    static final String T = "yyyy-MM-dd HH:mm:ss";

    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    interface RowMapper {
        JSONObject map(JSONObject o) throws Exception;
    }

    static class Req {
        final Map<String, String> params = new HashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>();
    }

    /** a refusal: answered as {Success:false, Msg} */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8015);
        System.out.println("stub server at " + base);
    }

    /** starts on 127.0.0.1:port (0 = any free port) with a fresh store; returns the port */
    public static synchronized int start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = Files.createTempDirectory("stubserver").toFile();
        db.clear();
        tokens.clear();
        codes.clear();
        relations.clear();
        seq = 5000;
        seed = new JSONObject(new String(read(new FileInputStream("stubs/stubserver/seed.json")), UTF_8).replace("\"/", "\"" + base + "/"));
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray a = seed.optJSONArray(k);
            for (int i = 0; a != null && i < a.length(); i++) {
                rowsOf(k).add(a.getJSONObject(i));
            }
        }
        server.createContext("/", StubServer::serve);
        RedPacketRoutes.register(server);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
        server = null;
    }

    static void serve(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath(), type = "application/json;charset=utf-8";
            int code = 200;
            byte[] out;
            if (path.startsWith("/files/")) {
                String n = path.substring(path.lastIndexOf('/') + 1);
                File f = new File(dir, n);
                out = f.isFile() ? Files.readAllBytes(f.toPath()) : png(n, 120, 120);
                type = URLConnection.guessContentTypeFromName(n) == null ? "image/png" : URLConnection.guessContentTypeFromName(n);
            } else if (path.startsWith("/page/")) {
                out = ("<html><body><h3>" + path.substring(6) + "</h3></body></html>").getBytes(UTF_8);
                type = "text/html;charset=utf-8";
            } else {
                Handler h = Routes.MAP.get(path);
                code = h == null ? 404 : 200;
                out = (h == null ? fail("no such API") : call(h, x)).toString().getBytes(UTF_8);
            }
            respond(x, code, type, out);
        } catch (Exception e) {
            e.printStackTrace();
            x.close();
        }
    }

    static void respond(HttpExchange x, int code, String type, byte[] out) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        OutputStream os = x.getResponseBody();
        os.write(out);
        os.close();
    }

    static synchronized JSONObject call(Handler h, HttpExchange x) throws Exception {
        try {
            return h.handle(parse(x));
        } catch (Exception e) {
            return fail(e instanceof Refusal ? e.getMessage() : "服务器错误: " + e);
        }
    }

    /** query, form or multipart params, then the fields of the DES-encoded Datas */
    static Req parse(HttpExchange x) throws Exception {
        Req r = new Req();
        form(x.getRequestURI().getRawQuery(), r.params);
        byte[] body = read(x.getRequestBody());
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            form(new String(body, UTF_8), r.params);
        } else {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + ct.substring(b + 9).replace("\"", "")))) {
                int e = part.indexOf("\r\n\r\n");
                if (e < 0) {
                    continue;
                }
                String head = part.substring(0, e), val = part.substring(e + 4, Math.max(e + 4, part.length() - 2));
                Matcher n = NAME.matcher(head), f = FILE.matcher(head);
                if (f.find()) {
                    r.files.add(val.getBytes(ISO_8859_1));
                    r.fileNames.add(f.group(1));
                } else if (n.find()) {
                    r.params.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }
        String d = r.params.get("Datas");
        if (d != null && !d.isEmpty()) {
            for (String f : des(d).split("ZICBDYC")) {
                int i = f.indexOf('=');
                if (i > 0) {
                    r.params.put(f.substring(0, i).trim(), f.substring(i + 1).trim());
                }
            }
        }
        return r;
    }

    static void form(String s, Map<String, String> p) throws Exception {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** DES/ECB/PKCS5Padding, key = first 8 UTF-8 bytes zero-padded, Base64; tries each key of KEYS */
    static String des(String d) {
        byte[] b = Base64.getDecoder().decode(d.replaceAll("[\\r\\n\\t]", "").replace(' ', '+'));
        for (String k : KEYS) {
            try {
                Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k.getBytes(UTF_8), 8), "DES"));
                String s = UTF_8.newDecoder().decode(ByteBuffer.wrap(c.doFinal(b))).toString();
                if (s.contains("=")) {
                    return s;
                }
            } catch (Exception ignored) {
            }
        }
        throw new Refusal("Datas 无法解密");
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            o.write(buf, 0, n);
        }
        in.close();
        return o.toByteArray();
    }

    /** a PNG with the text drawn on it (captcha, placeholder for seed pictures) */
    static byte[] png(String text, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xC0C0C0 | text.hashCode() & 0x3F3F3F));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 2, 24)));
        g.drawString(text, 6, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    /** saves the k-th uploaded file, returns its name under /files/ */
    static String save(Req r, int k) throws Exception {
        String n = r.fileNames.get(k);
        n = "u" + ++seq + (n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.')).replaceAll("[^.\\w]", "") : ".jpg");
        Files.write(new File(dir, n).toPath(), r.files.get(k));
        return n;
    }

    // ---- params ----
    static String s(Req r, String k) {
        String v = r.params.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    static double d(Req r, String k) {
        try {
            return Double.parseDouble(s(r, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(Req r, String k) {
        return (int) d(r, k);
    }

    static boolean has(Req r, String k) {
        return !s(r, k).isEmpty();
    }

    // ---- answers ----
    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("Success", true).put("Msg", "操作成功").putOpt("JsonData", data);
    }

    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("Success", false).put("Msg", msg);
    }

    /** the lower-case envelope of the code endpoints */
    static JSONObject lowerCaseAnswer(boolean ok, String msg, Object data) throws Exception {
        return new JSONObject().put("success", ok).put("msg", msg).putOpt("jsondata", data);
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** PageIndex (from 0) / PageSize (all rows without it), each row through f */
    static JSONArray page(List<JSONObject> rows, Req r, RowMapper f) throws Exception {
        long size = has(r, "PageSize") ? (long) d(r, "PageSize") : rows.size();
        JSONArray a = new JSONArray();
        for (JSONObject o : slice(rows, (long) d(r, "PageIndex") * size, size)) {
            a.put(f.map(o));
        }
        return a;
    }

    /** the rows from..from+len that the list has */
    static <T> List<T> slice(List<T> rows, long from, long len) {
        return rows.subList((int) Math.min(rows.size(), Math.max(0, from)), (int) Math.min(rows.size(), Math.max(0, from + len)));
    }

    static JSONArray page(List<JSONObject> rows, Req r) throws Exception {
        return page(rows, r, o -> o);
    }

    // ---- store ----
    static List<JSONObject> rowsOf(String table) {
        List<JSONObject> l = db.get(table);
        if (l == null) {
            db.put(table, l = new ArrayList<>());
        }
        return l;
    }

    static List<JSONObject> rows(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rowsOf(table)) {
            if (p.test(o)) {
                l.add(o);
            }
        }
        return l;
    }

    static boolean eq(JSONObject o, String k, Object v) {
        return String.valueOf(o.opt(k)).equals(String.valueOf(v));
    }

    static JSONObject find(String table, String k, Object v) {
        for (JSONObject o : rowsOf(table)) {
            if (eq(o, k, v)) {
                return o;
            }
        }
        return null;
    }

    static JSONObject need(String table, String k, Object v, String msg) {
        JSONObject o = find(table, k, v);
        if (o == null) {
            throw new Refusal(msg);
        }
        return o;
    }

    /** the user with this ID, or an empty one */
    static JSONObject who(Object id) {
        JSONObject u = find("users", "ID", id);
        return u == null ? new JSONObject() : u;
    }

    static List<JSONObject> newest(List<JSONObject> l) {
        Collections.reverse(l);
        return l;
    }

    /** the object in a whose key is value */
    static JSONObject findIn(JSONArray a, String key, String value) {
        for (int k = 0; k < a.length(); k++) {
            if (eq(a.optJSONObject(k), key, value)) {
                return a.optJSONObject(k);
            }
        }
        return null;
    }

    static int indexOf(JSONArray a, String v) {
        for (int k = 0; k < a.length(); k++) {
            if (a.optString(k).equals(v)) {
                return k;
            }
        }
        return -1;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JSONObject add(String table, JSONObject o) {
        rowsOf(table).add(o);
        return o;
    }

    static JSONObject cp(JSONObject o) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        c.remove("Pwd");
        c.remove("OpenIDQQ");
        c.remove("OpenIDWX");
        return c;
    }

    /** the user of the Token (or of the DevIdentity in Datas), or null */
    static JSONObject user(Req r) {
        String id = tokens.get(s(r, "Token"));
        return find("users", "ID", id != null ? id : tokens.get(s(r, "DevIdentity")));
    }

    static JSONObject me(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            throw new Refusal("请先登录");
        }
        return u;
    }

    static String id(JSONObject u) {
        return u == null ? "" : u.optString("ID");
    }

    static String name(JSONObject u) {
        return u == null ? "" : u.optString("CustomerName").isEmpty() ? u.optString("NickName") : u.optString("CustomerName");
    }

    /** a picture value the app sent (relative ImgUri or a URL) as a URL */
    static String url(String v) {
        return v.isEmpty() || v.startsWith("http") ? v : base + "/files/" + v;
    }

    static String now(String f) {
        return new SimpleDateFormat(f).format(new Date());
    }

    static long next() {
        return ++seq;
    }

    static String token(String uid) {
        String k = UUID.randomUUID().toString().replace("-", "");
        tokens.put(k, uid);
        return k;
    }

    static String code(int from, int span) {
        return String.valueOf(from + RND.nextInt(span));
    }

    /** copy with Distance (km) from the request's Lat/Lng, else the user's last location */
    static JSONObject withDistance(JSONObject o, Req r) throws Exception {
        JSONObject u = user(r);
        double lat = has(r, "Lat") ? d(r, "Lat") : u == null ? 0 : u.optDouble("Lat", 0);
        double lng = has(r, "Lng") ? d(r, "Lng") : u == null ? 0 : u.optDouble("Lng", 0);
        double a = Math.toRadians(o.optDouble("Lat", 0)), b = Math.toRadians(lat);
        double h = Math.pow(Math.sin((a - b) / 2), 2) + Math.cos(a) * Math.cos(b)
                * Math.pow(Math.sin(Math.toRadians(o.optDouble("Lng", 0) - lng) / 2), 2);
        return cp(o).put("Distance", round(12742 * Math.asin(Math.sqrt(h))));
    }

    /** rows as withDistance() copies, nearest first when the request gives a location */
    static List<JSONObject> byDistance(List<JSONObject> l, Req r) throws Exception {
        List<JSONObject> c = new ArrayList<>();
        for (JSONObject o : l) {
            c.add(withDistance(o, r));
        }
        if (has(r, "Lat")) {
            c.sort((x, y) -> Double.compare(x.optDouble("Distance"), y.optDouble("Distance")));
        }
        return c;
    }
}
