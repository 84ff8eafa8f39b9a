// Stand-in for ShareSDK (third-party sign-in): hands out the platforms that the stand-in signs in to.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    static Context sContext;
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<>();

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            p = new Platform(name);
            PLATFORMS.put(name, p);
        }
        return p;
    }
}
