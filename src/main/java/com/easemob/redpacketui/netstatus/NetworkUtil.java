/*
 * Connectivity check built on the system ConnectivityManager; isConnected is only a second name
 * for isNetworkAvailable, which RPBaseActivity calls during onCreate.
 */
package com.easemob.redpacketui.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null info) and a network that is not yet connected both count as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** 网络状态变化的监听者 */
    public interface NetStateListener {
    }
}
