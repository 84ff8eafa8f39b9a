/*
 * Debounces taps with a single global timestamp shared by every caller.
 */
package com.easemob.redpacketui.utils;

/**
 * 过滤快速重复点击
 */
public class ClickUtils {
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Each call records its time, even a rejected one, so steady taps under 500 ms apart keep
        // being reported as fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
