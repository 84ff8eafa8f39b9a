/*
 * Shows the first product of the order passed in the launching intent, lets the user pick one of
 * three payment routes, and pays the order through the chosen route. Radio-button clicks set
 * payMode, and the submit button posts REQUEST_PAY to the handler. The handler dispatches on
 * payMode to a balance request, to the Alipay helper, or to a server request for WeChat parameters
 * followed by the WeChat SDK call. The shared loading dialog is created by whichever route first
 * needs it and is dismissed when that route reports back. On success, the balance and Alipay
 * routes return RESULT_CODE_PAY with a flag extra of 1 and close the screen.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.alipay.MyPayUtil;
import dranora.cn.taiji.bean.OrderBean;
import dranora.cn.taiji.bean.ProductBean;
import dranora.cn.taiji.bean.WeiChatPayBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyPayUtil.IZhifuBaoPay so the Alipay helper can call checkDeviceResult and payResult
 * on this activity.
 */
public class GoodsDetailActivity extends BaseActivity implements MyPayUtil.IZhifuBaoPay {
    /**
     * Message code that the submit button posts to the handler; the handler acts on no other
     * value.
     */
    private final static int REQUEST_PAY = 88;
    /**
     * Result code handed to the caller after a successful balance or Alipay payment, sent together
     * with the flag extra set to 1.
     */
    public static final int RESULT_CODE_PAY = 344;

    /**
     * Values stored in payMode; the handler compares payMode against them to choose the payment
     * route.
     */
    private final static int PAY_MODE_MY_MONEY = 1;
    private final static int PAY_MODE_ALI_PAY = 2;
    private final static int PAY_MODE_WEI_CHAT = 3;

    private TextView mTvTitle;

    private RelativeLayout mRlRight;
    private ImageView mImgOrder;
    private TextView mTvOrderTitle;

    private TextView mTvOrderPrice;
    private RadioButton mRbMyMoney, mRbWeiChat, mRbAlipay;
    private TextView mTvNeedPay;
    private Button mBtnSubmit;
    private TextView mTvCount;

    /**
     * Starts at 1, the balance route, so submitting without tapping any radio button pays from the
     * balance.
     */
    private int payMode = 1;

    /**
     * Shared by all three payment routes; it is created on first use and reused afterwards.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Order read from the intent extra "order"; updateUI and every payment route read it, so the
     * launcher must supply it.
     */
    private OrderBean orderBean;
    /**
     * Filled from the server reply in requestWeiChatInfo and read by requestWeiChat, so it must be
     * set before that call.
     */
    private WeiChatPayBean weiChatPayBean;

    @Override
    public int getLayoutID() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);

        mImgOrder = (ImageView) findViewById(R.id.img_order);
        mTvOrderTitle = (TextView) findViewById(R.id.tv_order_title);
        mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);

        mRbMyMoney = (RadioButton) findViewById(R.id.rb_pay_money);
        mRbWeiChat = (RadioButton) findViewById(R.id.rb_pay_wechat);
        mRbAlipay = (RadioButton) findViewById(R.id.rb_pay_alipay);

        mTvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        mTvCount = (TextView) findViewById(R.id.tv_count);
    }

    @Override
    public void initData() {
        orderBean = (OrderBean) getIntent().getSerializableExtra("order");
        // updateUI reads orderBean at once, so the extra has to be loaded first.
        updateUI();
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("订单详情");
        mRlRight.setVisibility(View.GONE);
    }

    /**
     * Shows only the first product of the order: its image, title, RealPrice and quantity, plus
     * the order's PayAmount. The product list must hold at least one entry. An empty image URL
     * skips the load and leaves the view as the layout set it.
     */
    private void updateUI() {
        ProductBean productBean = orderBean.products.get(0);
        if (!TextUtils.isEmpty(productBean.ImgUrl)) {
            Picasso.with(mContext)
                    .load(productBean.ImgUrl)
                    .placeholder(R.mipmap.icon_placeholder)
                    .error(R.mipmap.icon_placeholder)
                    .into(mImgOrder);
        }
        mTvOrderTitle.setText(productBean.ProductTitle);
        mTvOrderPrice.setText(String.valueOf(productBean.RealPrice));
        mTvNeedPay.setText(String.valueOf(orderBean.PayAmount));
        // A quantity of 3 is shown as ×3.
        mTvCount.setText("×" + productBean.Quantity);
    }

    @Override
    public void initListener() {
        mRbMyMoney.setOnClickListener(this);
        mRbWeiChat.setOnClickListener(this);
        mRbAlipay.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Each radio click checks its own button and stores the matching mode. For example,
        // tapping the WeChat button stores 3 and tapping the Alipay button stores 2.
        switch (view.getId()) {
            case R.id.rb_pay_money:
                setPayModeSelect(true, false, false);
                payMode = PAY_MODE_MY_MONEY;
                break;
            case R.id.rb_pay_wechat:
                setPayModeSelect(false, true, false);
                payMode = PAY_MODE_WEI_CHAT;
                break;
            case R.id.rb_pay_alipay:
                setPayModeSelect(false, false, true);
                payMode = PAY_MODE_ALI_PAY;
                break;
            case R.id.btn_submit:
                // Payment is not started here; the handler reads payMode only when it handles the
                // message.
                handler.sendEmptyMessage(REQUEST_PAY);
                break;
            default:
                break;
        }
    }

    /**
     * Sets all three check states explicitly, so after any click exactly the chosen button is
     * checked.
     */
    private void setPayModeSelect(boolean flagMyMoney, boolean flagWeiChat, boolean flagAliPay) {
        mRbMyMoney.setChecked(flagMyMoney);
        mRbAlipay.setChecked(flagAliPay);
        mRbWeiChat.setChecked(flagWeiChat);
    }

    /**
     * The handler is created with the activity on the main thread, so every payment route starts
     * on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_PAY:
                    if (payMode == PAY_MODE_MY_MONEY) {
                        payBalance(orderBean.OrderNO);
                    } else if (payMode == PAY_MODE_ALI_PAY) {
                        // The amount is passed as text produced by String.valueOf.
                        payAlipay(orderBean.OrderNO, String.valueOf(orderBean.PayAmount));
                    } else if (payMode == PAY_MODE_WEI_CHAT) {
                        requestWeiChatInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 我的余额
     */
    private void payBalance(String OrderNO) {
        // Appends the order key to the device data from AppContext and then encrypts the result
        // with DESUtil. For example, order A1 adds "ZICBDYCOrderNo=A1".
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCOrderNo=").append(OrderNO);

        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every carriage return and line feed, so the Datas form value is a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.PAY_BALANCE)
                .addParams("Datas", datas);

        // SPUtils is initialised with the context before the token is read from it.
        SPUtils.newIntance(mContext);
        // The stored token is sent as a second form field next to the encrypted Datas.
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (shapeLoadingDialog == null) {
                            shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                        }
                        shapeLoadingDialog.setCanceledOnTouchOutside(false);
                        shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                        shapeLoadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the dialog is hidden and a network error toast is
                        // shown; the screen stays open so the user can submit again.
                        shapeLoadingDialog.dismiss();
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "余额支付>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean returns false when Success is missing, so such a reply
                            // shows the server's Msg instead.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                                Intent data = new Intent();
                                data.putExtra("flag", 1);
                                GoodsDetailActivity.this.setResult(RESULT_CODE_PAY, data);
                                GoodsDetailActivity.this.finish();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is reported as a failed balance
                            // payment.
                            Toast.makeText(mContext, "余额支付失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } finally {
                            // Dismisses the dialog after a success, a refusal or a parse failure.
                            shapeLoadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    public void payAlipay(String OrderNO, String PayAmount) {
        // No HTTP callback shows the dialog on this route, so it is shown here. The order number,
        // amount and notify address then go to MyPayUtil, and checkDeviceResult or payResult
        // closes the dialog later.
        if (shapeLoadingDialog == null) {
            shapeLoadingDialog = new ShapeLoadingDialog(mContext);
        }
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
        shapeLoadingDialog.show();
        MyPayUtil payUtil = new MyPayUtil(this);
        String orderName = "支付";
        String token = "pay";
        String notifyUrl = "http://203.0.113.1:8015/Alipay/VideoNotifyUrl";
        payUtil.pay((Activity) mContext, orderName, token, OrderNO, PayAmount, notifyUrl);
    }

    /**
     * 微信支付
     * 1.调用服务器获取参数
     * 2.请求微信支付
     */
    private void requestWeiChatInfo() {
        // Same request shape as the balance route, with the operation type "ZF" appended after the
        // order key.
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCOrderNo=").append(orderBean.OrderNO)
                .append("ZICBDYCOpeType=").append("ZF");
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.PAY_WEICHAT)
                .addParams("Datas", datas);

        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (shapeLoadingDialog == null) {
                            shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                        }
                        shapeLoadingDialog.setCanceledOnTouchOutside(false);
                        shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                        shapeLoadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                        // Dismisses the dialog only if it exists and is currently showing.
                        if (shapeLoadingDialog != null && shapeLoadingDialog.isShow()) {
                            shapeLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "微信支付获取参数>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                weiChatPayBean = new WeiChatPayBean();
                                // Copies eight fields from JsonData into a new bean; optString
                                // gives an empty string for any field that is absent.
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                weiChatPayBean.appId = jsonData.optString("appid");
                                weiChatPayBean.nonceStr = jsonData.optString("noncestr");
                                weiChatPayBean.packages = jsonData.optString("packages");
                                weiChatPayBean.partnerId = jsonData.optString("partnerid");
                                weiChatPayBean.prePayId = jsonData.optString("prepayid");
                                weiChatPayBean.sign = jsonData.optString("sign");
                                weiChatPayBean.timeStamp = jsonData.optString("timestamp");
                                weiChatPayBean.tradeno = jsonData.optString("tradeno");

                                // WeChat is launched only after the bean is fully filled, because
                                // requestWeiChat reads it.
                                requestWeiChat();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, "微信支付失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } finally {
                            // The dismissal sits in finally, so the dialog closes after every
                            // reply, including right after WeChat has been launched.
                            if (shapeLoadingDialog != null && shapeLoadingDialog.isShow()) {
                                shapeLoadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Registers the fixed app id with the WeChat API and sends a PayReq built from the server
     * parameters. It uses that constant app id rather than the server's appid, and it does not
     * send tradeno.
     */
    private void requestWeiChat() {
        ///唤醒微信
        // IWXAPI是第三方app和微信通信的openApi接口
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //应用注册
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = weiChatPayBean.partnerId;
        payReq.prepayId = weiChatPayBean.prePayId;
        payReq.nonceStr = weiChatPayBean.nonceStr;
        payReq.timeStamp = weiChatPayBean.timeStamp;
        payReq.packageValue = weiChatPayBean.packages;
        payReq.sign = weiChatPayBean.sign;

        //最后调用微信支付
        wxApi.sendReq(payReq);
        LogUtils.showLog("mrrlb", "微信支付");
    }

    @Override
    public void checkDeviceResult(boolean checkResult) {
        // Only a failed device check is handled here: the dialog closes and the user is told
        // Alipay is missing or too old.
        if (!checkResult) {
            shapeLoadingDialog.dismiss();
            Toast.makeText(mContext, "未安装支付宝或支付宝版本过低!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void payResult(boolean payResult) {
        // Closes the dialog first. Success then takes the same return path as the balance route,
        // while failure keeps the screen open for another attempt.
        if (shapeLoadingDialog != null && shapeLoadingDialog.isShow()) {
            shapeLoadingDialog.dismiss();
        }
        if (payResult) {
            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("flag", 1);
            setResult(RESULT_CODE_PAY, data);
            finish();
        } else {
            Toast.makeText(mContext, "支付失败,请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

}
