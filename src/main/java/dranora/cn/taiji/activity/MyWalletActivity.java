/*
 * Lets the user top up a wallet balance. The screen shows the balance passed in the starting
 * intent and lets the user choose Alipay or WeChat Pay. On pay, it posts the entered amount,
 * DES-encoded and sent with the saved token, to the recharge endpoint. A successful reply stores
 * the order code and total in fields and sends GO_TO_PAY to the handler, which routes by payMode.
 * Alipay goes through MyPayUtil, whose outcome returns through the IZhifuBaoPay callbacks. WeChat
 * makes a second request for signed parameters and then sends a PayReq, so either payment can only
 * start after a recharge succeeds.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.alipay.MyPayUtil;
import dranora.cn.taiji.bean.WeiChatPayBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包   (充值)
 */

public class MyWalletActivity extends BaseActivity implements MyPayUtil.IZhifuBaoPay {


    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private RelativeLayout mRlRight;
    private TextView mTvMoney;
    private LinearLayout MLlMyMoney;
    private LinearLayout mLlAliPay;
    private Button mBtnAliPay;
    private LinearLayout mLlWeiChat;
    private Button mBtnWeiChat;
    private Button mBtnPay;
    private EditText mEtMoney;
    /**
     * The only message code the handler acts on; it is sent once per successful recharge reply.
     */
    private final int GO_TO_PAY = 92;
    /**
     * Set only by a successful recharge response; both payment paths read it afterwards.
     */
    private String orderCode;

    private static final int PAY_MODE_ALI_PAY = 1;
    private static final int PAY_MODE_WEICHAT = 2;
    /**
     * Starts as Alipay to match iniDefaultState. It is read when GO_TO_PAY is handled, not when
     * the request is sent, so a row tapped while the request is in flight decides the route.
     */
    private int payMode = PAY_MODE_ALI_PAY;
    private String totalAmount;
    /**
     * Filled by requestWeiChatInfo just before requestWeiChat reads it.
     */
    private WeiChatPayBean weiChatPayBean;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        MLlMyMoney = (LinearLayout) findViewById(R.id.ll_my_money);
        mLlAliPay = (LinearLayout) findViewById(R.id.ll_alipay);
        mBtnAliPay = (Button) findViewById(R.id.btn_alipay);
        mLlWeiChat = (LinearLayout) findViewById(R.id.ll_weichat);
        mBtnWeiChat = (Button) findViewById(R.id.btn_weichat);
        mBtnPay = (Button) findViewById(R.id.btn_pay);

        // Must run after both pay buttons are found, because setPayButtonSelect calls methods on
        // them.
        iniDefaultState();

        mEtMoney = (EditText) findViewById(R.id.et_money);
    }

    private void iniDefaultState() {

        setPayButtonSelect(true, false);
    }


    @Override
    public void initTitle() {
        mImgBtnRight.setBackgroundResource(R.mipmap.icon_menu);
        mTvTitle.setText("我的钱包");
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private void getIntentData() {
        // The extra is optional; when it is missing or empty, tv_money keeps its layout text. For
        // example, "12.50" is shown as "12.50元".
        String accountPrice = getIntent().getStringExtra("accountPrice");
        if (!TextUtils.isEmpty(accountPrice)) {
            mTvMoney.setText(accountPrice + "元");
        }


    }

    @Override
    public void initListener() {
        // Each view registers this activity as its listener; dealOhterClick below switches on the
        // clicked view's id.
        mRlRight.setOnClickListener(this);
        MLlMyMoney.setOnClickListener(this);
        mLlAliPay.setOnClickListener(this);
        mLlWeiChat.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            // The title's right button and the balance row open the same ConsumeDetailActivity
            // screen.
            case R.id.rl_right: {
                Intent intent = new Intent(mContext, ConsumeDetailActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.ll_my_money: {

                Intent intent = new Intent(mContext, ConsumeDetailActivity.class);
                startActivity(intent);
                break;
            }

            // Only the rows are clickable; the two buttons inside them just show which mode is
            // selected.
            case R.id.ll_alipay:
                payMode = PAY_MODE_ALI_PAY;//1
                setPayButtonSelect(true, false);
                break;

            case R.id.ll_weichat:
                payMode = PAY_MODE_WEICHAT;//2
                setPayButtonSelect(false, true);
                break;

            case R.id.btn_pay:
                requestreChargeMoney();
                break;
        }
    }

    /**
     * A blank amount after trimming only flags the field and sends nothing. Otherwise the plain
     * text is the firstGetData prefix followed by "ZICBDYCAmount=" and the raw input. Input "50"
     * gives the prefix plus ZICBDYCAmount=50, and there is no numeric check beyond emptiness.
     */
    private void requestreChargeMoney() {
        String money = mEtMoney.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            mEtMoney.setError("请输入充值金额");
        } else {
            String demo = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(demo);
            sb.append("ZICBDYCAmount=").append(money);


            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Removes any carriage returns or line feeds in the encoder's output so the form value
            // is a single line.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.ADD_MY_MONEY).
                    addParams("Datas", datas);
            // Called with the context before getToken on the next line reads the stored token.
            SPUtils.newIntance(mContext);

            builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // The loading dialog appears before the request; onError, or the finally block
                    // in onResponse, closes it.
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍候...");
                    LoadingUtils.show(false);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LoadingUtils.dismiss();
                    ToastUtils.showNetErrorToast(mContext);

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb", "充值余额>>>" + response);

                    // The finally block dismisses the dialog on every path: success, a false
                    // Success flag, or a reply that is not JSON.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.optBoolean("Success");
                        if (success) {
                            JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                            orderCode = jsonData.optString("OrderCode");
                            totalAmount = jsonData.optString("TotalAmount");
                            // Hands off through the handler instead of calling a payment method
                            // directly. The chosen method runs with the fields just set.
                            handler.sendEmptyMessage(GO_TO_PAY);
                        } else {
                            ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        LoadingUtils.dismiss();
                    }


                }
            });
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case GO_TO_PAY:
                    // A payMode other than 1 or 2 would start no payment, but only these two
                    // values are ever assigned.
                    if (payMode == PAY_MODE_ALI_PAY) {
                        payAlipay(orderCode, totalAmount);
                    } else if (payMode == PAY_MODE_WEICHAT) {
                        requestWeiChatInfo();
                    }
                    break;
            }

        }
    };

    /**
     * Callers always pass exactly one true, so only one pay button appears selected.
     */
    private void setPayButtonSelect(boolean flagAliPay, boolean flagWeiChat) {
        mBtnAliPay.setSelected(flagAliPay);
        mBtnWeiChat.setSelected(flagWeiChat);
    }

    /**
     * 支付宝支付
     */
    public void payAlipay(String OrderNO, String PayAmount) {
        LoadingUtils.newInstance(mContext);
        LoadingUtils.setLoadingText("努力加载中,请稍候...");
        LoadingUtils.show(false);
        MyPayUtil payUtil = new MyPayUtil((Activity) mContext);
        String orderName = "支付";
        // Passes the display name, the literal "pay", the server's order number and amount, and
        // the server notify URL.
        payUtil.pay((Activity) mContext, orderName, "pay", OrderNO, PayAmount,
                "http://203.0.113.10:8015/Alipay/RechargeNotifyUrl");
    }

    @Override
    public void checkDeviceResult(boolean checkResult) {
        if (!checkResult) {
            LoadingUtils.dismiss();
            Toast.makeText(mContext, "未安装支付宝或支付宝版本过低!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void payResult(boolean payResult) {
        LoadingUtils.dismiss();
        if (payResult) {
            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, MyOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderStatus", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "支付失败,请稍后再试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the same encode, strip and post steps as the recharge request. The payload carries the
     * recharge's order code and the operation type "CZ" after the shared prefix.
     */
    private void requestWeiChatInfo() {

        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCOrderNo=").append(orderCode).append("ZICBDYCOpeType=").append("CZ");


        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PAY_WEICHAT).
                addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在加载,请稍候...");
                LoadingUtils.show(false);
            }

            // This calls newInstance before dismiss, unlike the recharge request's error handler.
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","微信支付获取参数>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");


                    // optString yields an empty string for any missing key, so absent fields reach
                    // the PayReq as empty strings.
                    if (success) {
                        weiChatPayBean = new WeiChatPayBean();

                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        weiChatPayBean.appId = jsonData.optString("appid");
                        weiChatPayBean.nonceStr = jsonData.optString("noncestr");
                        weiChatPayBean.packages=jsonData.optString("packages");
                        weiChatPayBean.partnerId=jsonData.optString("partnerid");
                        weiChatPayBean.prePayId=jsonData.optString("prepayid");
                        weiChatPayBean.sign=jsonData.optString("sign");
                        weiChatPayBean.timeStamp=jsonData.optString("timestamp");
                        weiChatPayBean.tradeno=jsonData.optString("tradeno");
                        // Runs inside try, before the finally block dismisses the loading dialog,
                        // so the dialog closes only after the WeChat request has been sent.
                        requestWeiChat();
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.dismiss();
                }


            }
        });


    }

    /**
     * Registers the app id with the WeChat SDK before sending. The app id is the fixed constant
     * rather than the bean's appId; the other fields are copied from weiChatPayBean. Nothing here
     * receives the payment result.
     */
    private void requestWeiChat() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";

        payReq.partnerId = weiChatPayBean.partnerId;
        payReq.prepayId = weiChatPayBean.prePayId;
        payReq.nonceStr =weiChatPayBean.nonceStr;
        payReq.timeStamp=weiChatPayBean.timeStamp;
        payReq.packageValue = weiChatPayBean.packages;
        payReq.sign = weiChatPayBean.sign;
        wxApi.sendReq(payReq);
        LogUtils.showLog("mrrlb", "微信支付");
    }
}
