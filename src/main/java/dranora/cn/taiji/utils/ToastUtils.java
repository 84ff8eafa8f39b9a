/*
 * Shows short toasts through one shared Toast. The first call creates it. Later calls reuse it by
 * replacing its text and resetting the short duration, so a new message replaces the one on
 * screen.
 */
package dranora.cn.taiji.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能描述  Toast提示工具类
 */

public class ToastUtils {

    private static Toast toast = null;

    public static void showToast(Context context, String showContent) {

        if (toast == null) {
            // Uses the application context so the cached Toast does not keep a reference to an
            // Activity.
            toast = Toast.makeText(context.getApplicationContext(), showContent, Toast.LENGTH_SHORT);
        } else {
            toast.setText(showContent);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * 网络异常
     */
    public static void showNetErrorToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "网络连接异常,请检查网络设置", Toast.LENGTH_SHORT);
        } else {
            toast.setText("网络连接异常,请检查网络设置");
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }


    /**
     * 服务器忙
     */
    public static void showBusyToast(Context context) {

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "服务器忙,请稍后再试", Toast.LENGTH_SHORT);
        } else {
            toast.setText("服务器忙,请稍后再试");
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();

    }
}
