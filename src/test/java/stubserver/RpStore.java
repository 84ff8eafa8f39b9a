package stubserver;

import org.json.JSONObject;

import java.util.List;

/** Reads rows in the stand-in server's store, for tests (what the app sent where no screen reads it back). */
public class RpStore {

    public static JSONObject row(String table, String key, Object value) {
        synchronized (StubServer.class) {
            return StubServer.find(table, key, value);
        }
    }

    public static List<JSONObject> rows(String table) {
        synchronized (StubServer.class) {
            return StubServer.rowsOf(table);
        }
    }

    public static String get(String table, String key, String value, String field) {
        JSONObject o = row(table, key, value);
        return o == null ? null : o.optString(field);
    }

    public static double balance(String duid) {
        return Double.parseDouble(get("rpwallets", "Duid", duid, "Balance"));
    }

    /** makes the module's server refuse path with this code and message until the returned handler is put back by answer */
    public static Object refuse(String path, String code, String message) {
        RedPacketRoutes.RpHandler refused = q -> {
            throw new RedPacketRoutes.E(code, message);
        };
        return answer(path, refused);
    }

    public static Object answer(String path, Object handler) {
        synchronized (StubServer.class) {
            return RedPacketRoutes.MAP.put(path, (RedPacketRoutes.RpHandler) handler);
        }
    }
}
