/*
 * Writes every message to the Android log at error level.
 */
package com.easemob.redpacketsdk.utils;

import android.util.Log;

public class RPLogger {

    public static void log(String tag, String msg) {
        Log.e(tag, msg);
    }
}
