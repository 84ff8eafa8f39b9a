package com.easemob.redpacketui.alipay;

import android.content.Context;
import android.widget.Toast;

import com.easemob.redpacketui.R;

/**
 * 支付宝付款。本工程没有支付宝 SDK：付款请求一律按未支付处理，只提示“支付失败”，不会回调 onAliPaySuccess。
 */
public class AliPayTask {
    private final Context context;

    public AliPayTask(Context context, AliPayCallback callback) {
        this.context = context;
    }

    public void pay(String orderInfo) {
        Toast.makeText(context, R.string.rp_str_pay_failure, Toast.LENGTH_SHORT).show();
    }

    public interface AliPayCallback {
        void onAliPaySuccess();
    }
}
