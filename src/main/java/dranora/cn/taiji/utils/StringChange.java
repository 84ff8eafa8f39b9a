/*
 * Parses JSON array text into a list of key-value maps, one map per array element, keeping each
 * value as the JSON library's own type.
 */
package dranora.cn.taiji.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringChange {

    /**
     * JSON数组字符串转为 List<Map>，值保持JSON中的类型
     */
    public static List<Map<String, Object>> getList(String jsonArray) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (TextUtils.isEmpty(jsonArray)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Nested objects and arrays stay JSONObject or JSONArray, and a JSON null
                    // becomes JSONObject.NULL.
                    map.put(key, object.get(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            // A parse error, including an element that is not an object, ends the loop; maps
            // already added stay in the returned list.
            LogUtils.showLog("StringChange", e.getMessage());
        }
        return list;
    }
}
