/*
 * Builds an app-payment order string from the order number, name, amount and notify URL. It passes
 * the string to the payment SDK's PayTask on a new thread, then reports the outcome to the owning
 * activity on the main thread. The activity given to the constructor must implement IZhifuBaoPay.
 * pay can be called repeatedly, and each call starts its own thread.
 */
package dranora.cn.taiji.alipay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import dranora.cn.taiji.utils.LogUtils;

/**
 * 支付宝支付：按订单号、名称、金额和回调地址组装订单串，在子线程交给支付宝SDK，
 * 结果状态为 9000 时回调支付成功，否则支付失败(主线程)。本工程没有支付宝密钥，订单串不签名。
 */
public class MyPayUtil {

    private IZhifuBaoPay mPay;

    public MyPayUtil(Activity activity) {
        // The cast throws ClassCastException if the activity does not implement IZhifuBaoPay, so
        // only such activities can use this class.
        mPay = (IZhifuBaoPay) activity;
    }

    public void pay(final Activity activity, String orderName, String token, String orderNo, String amount, String notifyUrl) {
        LogUtils.showLog("MyPayUtil", "支付宝支付 " + orderName + " " + orderNo + " " + amount + " " + notifyUrl);
        final String orderInfo = orderInfo(orderName, orderNo, amount, notifyUrl);
        // payV2 is kept off the calling thread. Its true argument asks the SDK to show its own
        // loading UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                LogUtils.showLog("MyPayUtil", "支付宝支付结果 " + result);
                // Only the status string "9000" counts as paid. A missing status or any other code
                // gives false.
                final boolean paid = "9000".equals(result.get("resultStatus"));
                // The result is posted to the main looper, so payResult can update the UI
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPay.payResult(paid);
                    }
                });
            }
        }).start();
    }

    /**
     * 支付宝 app 支付的订单串(key=value 以 & 连接，值经 URL 编码)
     */
    private static String orderInfo(String orderName, String orderNo, String amount, String notifyUrl) {
        // The business fields are put in a JSON object and sent as a single encoded biz_content
        // value.
        JSONObject biz = new JSONObject();
        try {
            biz.put("out_trade_no", orderNo);
            biz.put("subject", orderName);
            biz.put("total_amount", amount);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each variable value passes through Uri.encode, so a space in notifyUrl becomes %20 and
        // does not break the key=value&... format. The timestamp uses the device's default time
        // zone and locale.
        return "method=alipay.trade.app.pay&charset=utf-8"
                + "&timestamp=" + Uri.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                + "&version=1.0&notify_url=" + Uri.encode(notifyUrl)
                + "&biz_content=" + Uri.encode(biz.toString());
    }

    public interface IZhifuBaoPay {
        void checkDeviceResult(boolean checkResult);

        void payResult(boolean payResult);
    }
}
