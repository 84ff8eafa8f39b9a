/*
 * Static helpers for phone checks, unit and number formatting, version display, dialing and list
 * scroll checks.
 */
package dranora.cn.taiji.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.dranora.myutils.User;

public class MyUtils {

    public static boolean isRightPhone(String phone) {
        // String.matches needs the whole string to fit the pattern; null gives false.
        return phone != null && phone.matches(NetUtils.PHONE_ZE);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 保留一位小数
     */
    public static String getDoubleFor1(double value) {
        // valueOf goes through Double.toString, so 2.25 becomes 2.3 instead of being affected by
        // its binary form.
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 版本号与版本名由 MyApplication 启动时存在 User 里 */
    public static int getVersionCode(Context context) {
        return User.APKCODE;
    }

    public static void getVersionName(Context context, TextView textView) {
        textView.setText(User.APKCODENAME);
    }

    public static void dialPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // True when the visible extent plus the scroll offset reaches the full range; a null list
        // gives false.
        return recyclerView != null && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 开始时间("HH:mm")是否早于结束时间
     */
    public static boolean isTimeRight(String beginTime, String endTime) {
        // String order matches time order only for zero-padded times: "09:30" comes before
        // "10:00", but "9:30" sorts after it. Equal times give false.
        return beginTime.compareTo(endTime) < 0;
    }
}
