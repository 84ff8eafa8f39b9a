/*
 * Runnable that counts a 60-second resend wait down on a button, posted on a Handler once per
 * second. start resets the time and schedules the first tick. Each run subtracts a second, shows
 * the remaining seconds and reposts itself; at zero it restores the resend text and makes the
 * button clickable. stop removes pending ticks and must be called when the button's view goes
 * away.
 */
package com.easemob.redpacketui.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.easemob.redpacketui.R;

/**
 * 重发按钮倒计时：每次运行减一秒并显示剩余秒数，到 0 时恢复“重新发送”
 */
public class CountDownHelper implements Runnable {
    private final Context context;
    private final Button button;
    private final String format;
    /**
     * Bound to the looper of the thread that creates the helper, so ticks run on that thread.
     */
    private final Handler handler = new Handler();
    private long remainingTime = 60000;

    public CountDownHelper(Context context, Button button, String format) {
        this.context = context;
        this.button = button;
        this.format = format;
    }

    @Override
    public void run() {
        remainingTime -= 1000;
        // Starting from 60000, the first tick shows 59 and the last one shows 1; at 0 the else
        // branch runs.
        if (remainingTime > 0) {
            button.setText(String.format(format, remainingTime / 1000));
            handler.postDelayed(this, 1000);
        } else {
            remainingTime = 0;
            button.setText(context.getString(R.string.str_resend));
            button.setClickable(true);
        }
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    /** 从 60 秒重新倒数，倒数时按钮不可点 */
    public void start() {
        // Removes any pending tick first, so a repeated start does not run two chains at double
        // speed.
        stop();
        remainingTime = 60000;
        button.setClickable(false);
        handler.postDelayed(this, 1000);
    }
}
