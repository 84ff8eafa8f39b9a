/*
 * Stores the module's settings, the access token and a device id in the private SharedPreferences
 * file rp_preferences, one key per value, behind a lazily made single instance. Setters write with
 * apply(), so a later getter sees the value at once while the disk write finishes in the
 * background. Getters return fixed defaults when a key was never set, and the JSON-backed getters
 * parse their stored text on each call. The first getInstance needs RedPacket's context to be set,
 * since the constructor opens the file with it.
 */
package com.easemob.redpacketsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/** The module's stored settings, token and device id. */
public class RPPreferenceManager {
    private static RPPreferenceManager instance;
    private SharedPreferences sp;

    private RPPreferenceManager() {
        sp = RedPacket.getInstance().getContext().getSharedPreferences("rp_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized RPPreferenceManager getInstance() {
        if (instance == null) {
            instance = new RPPreferenceManager();
        }
        return instance;
    }

    /**
     * Shared by all string setters; each call commits its own editor, so several sets in a row are
     * several separate writes.
     */
    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private String get(String key, String def) {
        return sp.getString(key, def);
    }

    public void setGreetings(String json) {
        put("greetings", json);
    }

    public String[] getGreetings() {
        try {
            // Without stored greetings the default [] gives an empty array, and text that is not a
            // JSON array also gives an empty array instead of throwing.
            JSONArray array = new JSONArray(get("greetings", "[]"));
            String[] greetings = new String[array.length()];
            for (int i = 0; i < greetings.length; i++) {
                greetings[i] = array.getString(i);
            }
            return greetings;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    /** ConstGreetings: [{Amount, Message}, ...] */
    public void setRandomGreeting(String json) {
        put("random_greeting", json);
    }

    /**
     * Items are added as they parse, so on a malformed entry the list keeps what came before it:
     * with three items where the third lacks Message, two are returned.
     */
    public ArrayList<RedPacketInfo> getRandomGreeting() {
        ArrayList<RedPacketInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(get("random_greeting", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RedPacketInfo info = new RedPacketInfo();
                // Amount stays text; a number in the JSON comes back as its string form.
                info.redPacketAmount = item.getString("Amount");
                info.redPacketGreeting = item.getString("Message");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setOpenUrl(String url) {
        put("open_url", url);
    }

    public String getOpenUrl() {
        return get("open_url", "");
    }

    public void setBgUrl(String url) {
        put("bg_url", url);
    }

    public String getBgUrl() {
        return get("bg_url", "");
    }

    public void setLimit(String limit) {
        put("limit", limit);
    }

    public String getLimit() {
        // Money limits are kept as strings; these defaults apply until a server value is saved.
        return get("limit", "200");
    }

    public void setMinLimit(String minLimit) {
        put("min_limit", minLimit);
    }

    public String getMinLimit() {
        return get("min_limit", "0.01");
    }

    public void setSHA256(boolean isSHA256) {
        // Stored as a real boolean, not a string, unlike most settings here.
        sp.edit().putBoolean("sha256", isSHA256).apply();
    }

    public boolean getSHA256() {
        return sp.getBoolean("sha256", false);
    }

    public void setOwnerName(String ownerName) {
        put("owner_name", ownerName);
    }

    public String getOwnerName() {
        return get("owner_name", "");
    }

    public void setMinWithdrawMoney(String money) {
        put("min_withdraw", money);
    }

    public String getMinWithdrawMoney() {
        return get("min_withdraw", "1");
    }

    public void setMaxWithdrawMoney(String money) {
        put("max_withdraw", money);
    }

    public String getMaxWithdrawMoney() {
        return get("max_withdraw", "20000");
    }

    public void setMinTransferMoney(String money) {
        put("min_transfer", money);
    }

    public String getMinTransferMoney() {
        return get("min_transfer", "0.01");
    }

    public void setMaxTransferMoney(String money) {
        put("max_transfer", money);
    }

    public String getMaxTransferMoney() {
        return get("max_transfer", "20000");
    }

    public void setJDMaxChargeMoney(String money) {
        put("jd_max_charge", money);
    }

    public String getJDMaxChargeMoney() {
        return get("jd_max_charge", "2000");
    }

    public void setMaxPacketCount(int count) {
        sp.edit().putInt("max_packet_count", count).apply();
    }

    public int getMaxPacketCount() {
        return sp.getInt("max_packet_count", 100);
    }

    public void setInsuranceDes(String des) {
        put("insurance_des", des);
    }

    public String getInsuranceDes() {
        return get("insurance_des", "");
    }

    public void setRecentPayType(int payType) {
        sp.edit().putInt("recent_pay_type", payType).apply();
    }

    public int getRecentPayType() {
        // -1 means no pay type has been saved yet.
        return sp.getInt("recent_pay_type", -1);
    }

    public void setSettingExpiresTime(long time) {
        sp.edit().putLong("setting_time", time).apply();
    }

    public void setTokenExpiresTime(long time) {
        sp.edit().putLong("token_expires", time).apply();
    }

    public void setRPToken(String token) {
        put("rp_token", token);
    }

    public String getRPToken() {
        return get("rp_token", "");
    }

    /** A random id made once per install; the server uses it to notice a new device. */
    public String getDeviceId() {
        // An empty stored value counts as none: a UUID is made, saved and returned, so later calls
        // give the same id until the app's data is cleared.
        String deviceId = get("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            put("device_id", deviceId);
        }
        return deviceId;
    }
}
