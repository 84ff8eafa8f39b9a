// Stand-in for ShareSDK: the signed-in identity of one platform, kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final String mName;

    PlatformDb(String name) {
        mName = name;
    }

    SharedPreferences prefs() {
        return ShareSDK.sContext.getSharedPreferences("sharesdk_" + mName, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return prefs().getString(key, null);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }
}
