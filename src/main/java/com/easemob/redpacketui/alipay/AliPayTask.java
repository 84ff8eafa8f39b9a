/*
 * Pays one server-made order per pay call; each call starts its own thread, and the result comes
 * back to the main thread for the toast or the callback.
 */
package com.easemob.redpacketui.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.easemob.redpacketui.R;

import java.util.Map;

/**
 * 支付宝付款：把服务器下单返回的订单信息在子线程交给支付宝 SDK；结果状态为 9000 时回调 onAliPaySuccess，
 * 否则提示“支付失败”(主线程)。
 */
public class AliPayTask {
    private final Context context;
    private final AliPayCallback callback;

    public AliPayTask(Context context, AliPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment screen finishes, so it runs on this thread; the
                // context must be an Activity or this cast throws.
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                // Any other or missing status counts as failure, and the callback is not called
                // then.
                final boolean paid = "9000".equals(result.get("resultStatus"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            callback.onAliPaySuccess();
                        } else {
                            Toast.makeText(context, R.string.rp_str_pay_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    public interface AliPayCallback {
        void onAliPaySuccess();
    }
}
