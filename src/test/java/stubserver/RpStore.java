package stubserver;

import org.json.JSONObject;

/** Reads the gift module's rows in the stand-in server's store, for tests. */
public class RpStore {

    public static String get(String table, String key, String value, String field) {
        synchronized (StubServer.class) {
            JSONObject o = StubServer.find(table, key, value);
            return o == null ? null : o.optString(field);
        }
    }

    public static double balance(String duid) {
        return Double.parseDouble(get("rpwallets", "Duid", duid, "Balance"));
    }
}
