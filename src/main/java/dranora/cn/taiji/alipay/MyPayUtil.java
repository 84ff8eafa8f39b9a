package dranora.cn.taiji.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import dranora.cn.taiji.utils.LogUtils;

/**
 * 支付宝支付。没有支付宝SDK：账单由一个替身处理，它对每笔支付都答复"未支付"。
 */
public class MyPayUtil {

    private IZhifuBaoPay mPay;

    public MyPayUtil(Activity activity) {
        mPay = (IZhifuBaoPay) activity;
    }

    public void pay(Activity activity, String orderName, String token, String orderNo, String amount, String notifyUrl) {
        LogUtils.showLog("MyPayUtil", "支付宝支付 " + orderName + " " + orderNo + " " + amount + " " + notifyUrl);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPay.payResult(false);
            }
        });
    }

    public interface IZhifuBaoPay {
        void checkDeviceResult(boolean checkResult);

        void payResult(boolean payResult);
    }
}
