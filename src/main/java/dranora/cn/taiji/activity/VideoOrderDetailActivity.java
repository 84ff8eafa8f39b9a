/*
 * Shows a video's order details and lets the user pay for it from their account balance, through
 * Alipay or through WeChat Pay. The video arrives as a serialized VideoInfoBean extra, which fills
 * the image, title and price views. Pressing submit either reuses an order the bean already
 * records or first creates one on the server. Both routes then post REQUEST_PAY to the handler,
 * which picks the payment call from payMode. Each server request sends a DES-encoded Datas field,
 * built from AppContext.firstGetData plus appended pairs, together with the saved Token; orderNO
 * and payAmount carry the order from creation to payment.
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
import dranora.cn.taiji.bean.VideoInfoBean;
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
 * Implements MyPayUtil.IZhifuBaoPay so that MyPayUtil can report its device check and the Alipay
 * outcome back through checkDeviceResult and payResult.
 */
public class VideoOrderDetailActivity extends BaseActivity implements MyPayUtil.IZhifuBaoPay {
    /**
     * Message code the handler acts on. It is posted once an order number is known, whether that
     * order was reused or just created.
     */
    private static final int REQUEST_PAY = 88;
    /**
     * The chosen payment method, which starts as balance (1). Besides choosing the payment call,
     * the same number is sent as the payment id when an order is created.
     */
    private int payMode = 1;
    private static final int PAY_MODE_MY_MONEY = 1;
    private static final int PAY_MODE_ALI_PAY = 2;
    private static final int PAY_MODE_WEI_CHAT = 3;
    /**
     * Result code set by a successful balance payment, with a flag extra of 1, so the launching
     * screen can recognise the outcome.
     */
    public static final int RESULT_CODE_PAY = 344;
    private VideoInfoBean videoBean;
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private ImageView mImgVideoBg;
    private TextView mTvVideoTitle;
    private TextView mTvVideoPrice;
    private RadioButton mRbMyMoney;
    private RadioButton mRbWeiChat;
    private RadioButton mRbAlipay;
    private TextView mTvNeedPay;
    private Button mBtnSubmit;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Order number used by all three payment paths. It is set from the bean for an existing order,
     * or from the create-order response otherwise.
     */
    private String orderNO;
    /**
     * Amount handed to Alipay. It comes from the server's TotalAmount, or from the bean's price
     * when an existing order is paid and no amount is held yet.
     */
    private String payAmount;
    /**
     * Filled from the WeChat parameter response and read by requestWeiChat, so it must be set
     * before that call runs.
     */
    private WeiChatPayBean weiChatPayBean;
    @Override
    public int getLayoutID() {
        return R.layout.activity_video_order_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) this.findViewById(R.id.rl_right);
        mImgVideoBg = (ImageView) this.findViewById(R.id.img_order_bg);
        mTvVideoTitle = (TextView) this.findViewById(R.id.tv_order_title);
        mTvVideoPrice = (TextView) this.findViewById(R.id.tv_order_price);
        mRbMyMoney = (RadioButton) this.findViewById(R.id.rb_pay_money);
        mRbWeiChat = (RadioButton) this.findViewById(R.id.rb_pay_wechat);
        mRbAlipay = (RadioButton) this.findViewById(R.id.rb_pay_alipay);
        mTvNeedPay = (TextView) this.findViewById(R.id.tv_need_pay);
        mBtnSubmit = (Button) this.findViewById(R.id.btn_submit);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("订单详情");
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private void getIntentData() {
        // The bean is read by updateUI and by the submit path, so the launching intent must carry
        // it under the key videoBean.
        videoBean = (VideoInfoBean) getIntent().getSerializableExtra("videoBean");
        updateUI();
    }

    private void updateUI() {
        // The image loads only when a URI is present; the placeholder shows while loading and
        // again if loading fails.
        if (!TextUtils.isEmpty(videoBean.imgUri)) {
            Picasso.with(mContext).load(videoBean.imgUri).placeholder(R.mipmap.icon_placeholder).error(R.mipmap
                    .icon_placeholder).into(mImgVideoBg);
        }
        mTvVideoTitle.setText(videoBean.videoTitle);
        // The price view and the amount-due view both show the bean's price as text.
        mTvVideoPrice.setText(String.valueOf(videoBean.price));
        mTvNeedPay.setText(String.valueOf(videoBean.price));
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
        // Dispatches by view id. The payment radio buttons only record the choice, and nothing is
        // paid until the submit button is pressed.
        switch (view.getId()) {
            case R.id.btn_submit:
                //提交订单
                if (videoBean.isCreate) {
                    //已经创建了订单，直接支付
                    orderNO = videoBean.orderId;
                    // Keeps an amount already received from an earlier create-order response;
                    // otherwise it falls back to the price's string form.
                    if (TextUtils.isEmpty(payAmount)) {
                        payAmount = String.valueOf(videoBean.price);
                    }
                    // Posts a message rather than calling a payment method directly, so an
                    // existing order runs through the same handler path as a newly created one.
                    handler.sendEmptyMessage(REQUEST_PAY);
                } else {
                    //尚未创建订单，先创建
                    requestVideoOrder();
                }

                break;

            case R.id.rb_pay_money:
                setPayModeSelect(true, false, false);
                payMode = PAY_MODE_MY_MONEY;
                break;
            case R.id.rb_pay_wechat:
                // For example, tapping WeChat checks only that button and sets payMode to 3, so
                // the next REQUEST_PAY starts requestWeiChatInfo.
                setPayModeSelect(false, true, false);
                payMode = PAY_MODE_WEI_CHAT;
                break;
            case R.id.rb_pay_alipay:
                setPayModeSelect(false, false, true);
                payMode = PAY_MODE_ALI_PAY;
                break;

        }
    }


    /**
     * Built with no explicit looper, so it handles messages on the thread that constructs the
     * activity. REQUEST_PAY maps mode 1 to payBalance, 2 to payAlipay and 3 to requestWeiChatInfo;
     * any other mode does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_PAY:
                    if (payMode == PAY_MODE_MY_MONEY) {
                        payBalance(orderNO);
                    } else if (payMode == PAY_MODE_ALI_PAY) {
                        payAlipay(orderNO, payAmount);
                    } else if (payMode == PAY_MODE_WEI_CHAT) {
                        requestWeiChatInfo();
                    }
                    break;
            }
        }
    };

    /**
     * 创建视频订单
     */
    private void requestVideoOrder() {
        LogUtils.showLog("mrrlb","选择的支付方式>>>"+payMode);
        LogUtils.showLog("mrrlb","视频的id>>>"+videoBean.id);
        String demo = AppContext.firstGetData(mContext);

        // The payload is the string from firstGetData followed by the video id and payment id
        // pairs, each introduced by the same marker text.
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCVideoID=").append(videoBean.id).append("ZICBDYCPaymentID=").append(payMode);
        // Encoded with DESUtil under the key passed here; the balance and WeChat requests encode
        // their payloads the same way.
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips any carriage returns and line feeds from the encoded text so it goes out as one
        // form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CREATE_VIDEO_ORDER)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        // SPUtils.newIntance is called just before this line so that getToken reads the saved
        // token using this context.
        builder1.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog is created once and then reused by later requests in this
                // activity.
                if (shapeLoadingDialog == null) {
                    shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                }
                shapeLoadingDialog.setCanceledOnTouchOutside(false);
                shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                shapeLoadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                shapeLoadingDialog.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "创建视频订单>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        orderNO = jsonData.optString("OrderNO");
                        payAmount = jsonData.optString("TotalAmount");
                        // Also records the order on the bean, so a later submit takes the
                        // existing-order branch instead of creating a second order.
                        videoBean.orderId = orderNO;
                        videoBean.isCreate = true;
                        // Payment starts only after both the order number and the amount are
                        // stored.
                        handler.sendEmptyMessage(REQUEST_PAY);
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on server failure and on malformed JSON alike, so the
                    // dialog is dismissed after every response.
                    shapeLoadingDialog.dismiss();
                }
            }
        });

    }


    /**
     * 设置支付方式的选中状态
     *
     * @param flagMyMoney
     * @param flagWeiChat
     * @param flagAliPay
     */
    private void setPayModeSelect(boolean flagMyMoney, boolean flagWeiChat, boolean flagAliPay) {
        // Sets all three states explicitly so that only the chosen method stays checked.
        mRbMyMoney.setChecked(flagMyMoney);
        mRbAlipay.setChecked(flagAliPay);
        mRbWeiChat.setChecked(flagWeiChat);
    }


    /**
     * 余额支付
     */
    private void payBalance(String OrderNO) {
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        // Only the order number is appended to the common prefix for a balance payment.
        sb.append("ZICBDYCOrderNo=").append(OrderNO);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PAY_BALANCE_FOR_VIDEO).addParams(
                "Datas", datas);
        SPUtils.newIntance(mContext);
        builder1.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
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
                shapeLoadingDialog.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "余额支付>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // On success the activity returns RESULT_CODE_PAY with flag 1 and closes. On
                    // failure it stays open so the user can choose another method.
                    if (success) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        data.putExtra("flag",1);
                        setResult(RESULT_CODE_PAY,data);
                        finish();
                    } else {
                        // Shows the server's Msg, falling back to a fixed failure text when that
                        // field is absent.
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg", "余额支付失败"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "余额支付失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    shapeLoadingDialog.dismiss();
                }
            }
        });
    }


    public void payAlipay(String OrderNO, String PayAmount) {
        // The loader shown here is dismissed in checkDeviceResult or payResult, which MyPayUtil
        // calls back through the IZhifuBaoPay interface.
        LoadingUtils.newInstance(mContext);
        LoadingUtils.setLoadingText("努力加载中,请稍候...");
        LoadingUtils.show(false);
        MyPayUtil payUtil = new MyPayUtil((Activity) mContext);
        String orderName = "支付";
        // Passes the order number and amount to MyPayUtil, with a fixed order name and a notify
        // endpoint.
        payUtil.pay((Activity) mContext, orderName, "pay", OrderNO, PayAmount, "http://203.0.113.1:8015/Alipay/VideoNotifyUrl");


    }

    @Override
    public void checkDeviceResult(boolean checkResult) {
        // Only a failed check dismisses the loader here; after a passing check the loader stays up
        // until payResult.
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
            // A successful payment opens MyOrderActivity with orderStatus 1. Unlike the balance
            // path, this activity neither finishes nor sets a result.
            Intent intent = new Intent(mContext, MyOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderStatus", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "支付失败,请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }


    private void requestWeiChatInfo() {
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        // Sends the order number together with a fixed operation-type code.
        sb.append("ZICBDYCOrderNo=").append(orderNO).append("ZICBDYCOpeType=").append("ZFSP");
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PAY_WEICHAT).addParams
                ("Datas", datas);
        SPUtils.newIntance(mContext);
        builder1.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Uses LoadingUtils rather than the shared dialog; the loader is dismissed in
                // onError or in the finally block of onResponse.
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在加载,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                ToastUtils.showNetErrorToast(mContext);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "微信支付获取参数>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        weiChatPayBean = new WeiChatPayBean();
                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        // Copies the signed payment fields from the server response into
                        // weiChatPayBean, where requestWeiChat reads them.
                        weiChatPayBean.appId = jsonData.optString("appid");
                        weiChatPayBean.nonceStr = jsonData.optString("noncestr");
                        weiChatPayBean.packages = jsonData.optString("packages");
                        weiChatPayBean.partnerId = jsonData.optString("partnerid");
                        weiChatPayBean.prePayId = jsonData.optString("prepayid");
                        weiChatPayBean.sign = jsonData.optString("sign");
                        weiChatPayBean.timeStamp = jsonData.optString("timestamp");
                        weiChatPayBean.tradeno = jsonData.optString("tradeno");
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
     * 发起微信支付请求
     */
    private void requestWeiChat() {
        // Registers the app with the WeChat API before building the request. The PayReq carries
        // the partner, prepay, nonce, timestamp, package and sign values the server supplied.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = weiChatPayBean.partnerId;
        payReq.prepayId = weiChatPayBean.prePayId;
        payReq.nonceStr = weiChatPayBean.nonceStr;
        payReq.timeStamp = weiChatPayBean.timeStamp;
        payReq.packageValue = weiChatPayBean.packages;
        payReq.sign = weiChatPayBean.sign;
        // sendReq hands the request to the WeChat client; this method does not handle any payment
        // outcome.
        wxApi.sendReq(payReq);
        LogUtils.showLog("mrrlb", "微信支付");
    }

}
