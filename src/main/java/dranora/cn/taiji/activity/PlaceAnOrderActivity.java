/*
 * Collects a buyer's name, phone and delivery address for one product entry, creates an order on
 * the server, then pays it by account balance, Alipay or WeChat depending on the chosen payment
 * button. initView must look up the views before initTitle, initData and initListener use them.
 * dealOhterClick validates the form and calls requestCreateOrders, whose success reply routes the
 * returned order number to payBalance, payAlipay or requestWeiChatInfo. Each request starts from
 * AppContext.firstGetData, appends marker-prefixed key=value pairs, DES-encodes the string, strips
 * line breaks and posts it with the stored token. payType, address and weiChatPayBean carry state
 * between these steps.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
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
 * 订单详情界面
 *
 */
public class PlaceAnOrderActivity extends BaseActivity implements MyPayUtil.IZhifuBaoPay {

    //填写地址的requestCode
    public static final int REQUEST_CODE_FOR_SELECT_ADDRESS = 0x2BD;
    /**
     * Set to this activity in initView and used as the Context for toasts, intents, stored
     * preferences and the loading dialog, and cast to Activity for the Alipay helper.
     */
    private Context mContext;
    //UI
    private TextView mTvTitle;

    private RelativeLayout rl_right;
    /**
     * initTitle gives this button the cart icon and then hides it.
     */
    private ImageButton mImgBtnRight;

    private EditText et_name;
    private EditText et_phone;
    private LinearLayout ll_address;
    /**
     * Shows the province and city returned by SelectAddressActivity; the order uses the address
     * field, not this text.
     */
    private TextView tv_address;
    /**
     * Free-text street detail, appended directly after the region with no separator when the order
     * is sent.
     */
    private EditText et_detailed_address;

    private TextView merchandise_name;
    private TextView merchandise_price;
    private TextView merchandise_number;
    private ImageView merchandise_img;

    /**
     * The three buttons are kept exclusive by hand in dealOhterClick: each click checks one,
     * clears the other two and sets payType.
     */
    private RadioButton pay_balance;
    private RadioButton pay_wechat;
    private RadioButton pay_alipay;

    private TextView buy_now;
    /**
     * Filled only by a successful WeChat parameter reply in requestWeiChatInfo and read right
     * afterwards by requestWeiChat.
     */
    private WeiChatPayBean weiChatPayBean;

    //数据
    private String merchandiseName;
    private String merchandiseImg;
    /**
     * Display only; the amount actually charged through Alipay is the PayAmount the server returns
     * when the order is created.
     */
    private Double unitPrice;
    /**
     * Sent together with number as "skuID,number", so sku "A1" with quantity 2 becomes "A1,2".
     */
    private String skuID = "";
    /**
     * Overwritten in initData from the intent; Bundle.getInt yields 0 when the extra is absent.
     */
    private int number = 1;
    /**
     * Starts at 1 (balance), so an order placed without tapping a payment button takes the balance
     * route; the same code is sent to the server as the payment id.
     */
    private int payType = 1;//1余额，2支付宝，3微信支付
    /**
     * Empty until a region comes back from SelectAddressActivity; buy_now refuses to continue
     * while it is empty.
     */
    private String address = "";
    /**
     * Captured from et_detailed_address, untrimmed, just before the order request.
     */
    private String addressDetails = "";

    @Override
    public int getLayoutID() {
        return R.layout.activity_place_an_order;
    }

    @Override
    public void initView() {
        // Set first because the later init methods and every network callback rely on it.
        mContext = this;

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);

        merchandise_name = (TextView) findViewById(R.id.merchandise_name);
        merchandise_price = (TextView) findViewById(R.id.merchandise_price);
        merchandise_number = (TextView) findViewById(R.id.merchandise_number);
        merchandise_img = (ImageView) findViewById(R.id.merchandise_img);

        pay_balance = (RadioButton) findViewById(R.id.pay_balance);
        pay_wechat = (RadioButton) findViewById(R.id.pay_wechat);
        pay_alipay = (RadioButton) findViewById(R.id.pay_alipay);

        buy_now = (TextView) findViewById(R.id.buy_now);
        //初始化RecyclerView
        initRecyclerViewState();
    }

    //初始化RecyclerView状态
    private void initRecyclerViewState() {

    }

    @Override
    public void initTitle() {
        // The title is fixed; the cart icon assigned next is never visible because the button is
        // hidden right after.
        mTvTitle.setText("订单详情");
        mImgBtnRight.setBackgroundResource(R.mipmap.gouwuche);
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Precondition: the launching intent must carry extras with merchandiseName,
        // merchandiseImg, unitPrice, number and skuID; getExtras returns null when there are none.
        Bundle bundle = getIntent().getExtras();
        merchandiseName = bundle.getString("merchandiseName");
        merchandiseImg = bundle.getString("merchandiseImg");
        // getDouble returns 0.0 for a missing key, which is then boxed into unitPrice.
        unitPrice = bundle.getDouble("unitPrice");
        number = bundle.getInt("number");
        skuID = bundle.getString("skuID");

        // Name and phone are prefilled from the stored profile but stay editable; the order sends
        // whatever the fields hold at submit time.
        et_name.setText(SPUtils.newIntance(mContext).getUserName());
        et_phone.setText(SPUtils.newIntance(mContext).getPhone());
        merchandise_name.setText(merchandiseName);
        // String.valueOf on a Double uses Java's default form, so 12.5 shows as "12.5" and 10
        // shows as "10.0".
        merchandise_price.setText(String.valueOf(unitPrice));
        merchandise_number.setText(String.valueOf(number));

        // An empty or null URL skips Picasso entirely, so the image view is left untouched.
        if (!TextUtils.isEmpty(merchandiseImg)) {
            Picasso.with(mContext)
                    .load(merchandiseImg)
                    .placeholder(R.mipmap.icon_placeholder)
                    .error(R.mipmap.icon_placeholder)
                    .into(merchandise_img);
        }
    }

    @Override
    public void initListener() {
        // Registers this activity for the address row, the three payment buttons and the buy
        // button; dealOhterClick has a case for each of these ids.
        ll_address.setOnClickListener(this);
        pay_balance.setOnClickListener(this);
        pay_wechat.setOnClickListener(this);
        pay_alipay.setOnClickListener(this);
        buy_now.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        Intent intentToMallCar;
        Intent intentToSelectAddress;
        switch (view.getId()) {
            /**购物车*/
            case R.id.rl_right:
                intentToMallCar = new Intent(mContext, MallCarActivity.class);
                startActivity(intentToMallCar);
                break;
            /**选择地址*/
            case R.id.ll_address:
                intentToSelectAddress = new Intent(mContext, SelectAddressActivity.class);
                // The flag selects the picker's mode; onActivityResult reads its answer only when
                // it returns RESULT_CODE_MODIFY_ADDRESS.
                intentToSelectAddress.putExtra("flag", SelectAddressActivity.REQUEST_MODIFY_ADDRESS);
                startActivityForResult(intentToSelectAddress, REQUEST_CODE_FOR_SELECT_ADDRESS);
                break;
            /**立即购买*/
            case R.id.buy_now:
                // Checks run in a fixed order and stop at the first failure, so one message
                // appears per tap: name present, phone present, phone pattern, region chosen,
                // detail present.
                if (TextUtils.isEmpty(et_name.getText())) {
                    Toast.makeText(mContext, "收货人不能为空", Toast.LENGTH_SHORT).show();
                    et_name.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(et_phone.getText())) {
                    Toast.makeText(mContext, "收货人手机号不能为空", Toast.LENGTH_SHORT).show();
                    et_phone.requestFocus();
                    return;
                }
                // Only the trimmed phone is tested against NetUtils.PHONE_ZE; requestCreateOrders
                // sends the field's untrimmed text.
                String phone = et_phone.getText().toString().trim();
                if (!phone.matches(NetUtils.PHONE_ZE)) {
                    Toast.makeText(mContext, "收货人手机号格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // address is set only in onActivityResult, so the region must be picked through
                // SelectAddressActivity before buying.
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(mContext, "请选择所在地区", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_detailed_address.getText())) {
                    Toast.makeText(mContext, "收货地址详情不能为空", Toast.LENGTH_SHORT).show();
                    et_detailed_address.requestFocus();
                    return;
                }
                addressDetails = et_detailed_address.getText().toString();
                requestCreateOrders();
                break;
            /**余额支付*/
            case R.id.pay_balance:
                // payType codes used by the order reply are 1 for balance, 2 for Alipay and 3 for
                // WeChat.
                pay_balance.setChecked(true);
                pay_alipay.setChecked(false);
                pay_wechat.setChecked(false);
                payType = 1;
                break;

            /**微信支付*/
            case R.id.pay_wechat:
                pay_balance.setChecked(false);
                pay_alipay.setChecked(false);
                pay_wechat.setChecked(true);
                payType = 3;
                break;
            /**支付宝支付*/
            case R.id.pay_alipay:
                pay_balance.setChecked(false);
                pay_alipay.setChecked(true);
                pay_wechat.setChecked(false);
                payType = 2;
                break;
        }
    }
    //创建订单
    private void requestCreateOrders() {
        // The payload begins with the string from AppContext.firstGetData and continues with
        // fields, each name preceded by the same fixed marker string.
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        // Example: skuID "A1", number 2, region "XY" and detail "Z" give SKUIDStr "A1,2" and
        // Address "XYZ"; PaymentID is payType and Remark is sent empty.
        sb.append("ZICBDYCSKUIDStr=").append(skuID + "," + number)
                .append("ZICBDYCAddress=").append(address + addressDetails)
                .append("ZICBDYCAcceptName=").append(et_name.getText().toString())
                .append("ZICBDYCAcceptPhone=").append(et_phone.getText().toString())
                .append("ZICBDYCPaymentID=").append(payType)
                .append("ZICBDYCRemark=").append("");
        // The whole payload is DES-encoded with a fixed key; the encoded text is logged before and
        // after cleanup.
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every carriage return and line feed from the encoded text so the Datas form
        // field is one unbroken line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        // Posts two form fields: Datas, the encoded payload, and Token, the login token from
        // stored preferences.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CREATE_ORDERS).addParams("Datas", datas);
        postFormBuilder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog opens before the request; both onError and onResponse dismiss
                // it.
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LoadingUtils.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingUtils.dismiss();
                LogUtils.showLog("mrrlb", "创建订单>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when Success is missing, so any parsable reply
                    // without it counts as a failed order.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        // optString gives an empty string for a missing OrderNO or PayAmount;
                        // payType is read now, when the reply arrives, not when buy_now was
                        // tapped.
                        JSONObject dataObject = jsonObject.optJSONObject("JsonData");
                        String OrderNO = dataObject.optString("OrderNO");
                        String PayAmount = dataObject.optString("PayAmount");
                        //余额支付
                        if (payType == 1) {
                            payBalance(OrderNO);
                        }
                        //支付宝支付
                        else if (payType == 2) {
                            payAlipay(OrderNO, PayAmount);
                        }
                        //微信支付
                        else if (payType == 3) {
                            requestWeiChatInfo(OrderNO);
                        }

                    } else {
                        Toast.makeText(mContext, "创建订单失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An unparsable reply only prints the stack trace; the dialog is already gone
                    // and no message is shown.
                    e.printStackTrace();
                }

            }

        });
    }

    //余额支付
    private void payBalance(String OrderNO) {
        // Same encode-and-post scheme as order creation, with the order number as the only field.
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCOrderNo=").append(OrderNO);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PAY_BALANCE).addParams("Datas", datas);
        postFormBuilder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LoadingUtils.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingUtils.dismiss();
                LogUtils.showLog("mrrlb", "余额支付>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success opens MyOrderActivity with orderStatus 1; this screen stays
                        // on the back stack beneath it.
                        Intent intent = new Intent(mContext, MyOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderStatus", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "余额支付失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //支付宝支付
    public void payAlipay(String OrderNO, String PayAmount) {
        // The dialog is shown here rather than in a request callback; in this class it is
        // dismissed in checkDeviceResult when the check fails or in payResult.
        LoadingUtils.newInstance(mContext);
        LoadingUtils.setLoadingText("努力加载中,请稍候...");
        LoadingUtils.show(false);
        // mContext is this activity, so both casts hold.
        MyPayUtil myPayUtil = new MyPayUtil((Activity) mContext);
        String orderName = "支付";
        // Hands MyPayUtil a fixed order name, a fixed subject, the server's order number and
        // amount, and the notify URL.
        myPayUtil.pay( (Activity)mContext,orderName, "pay", OrderNO, PayAmount,"http://203.0.113.10:8015/Alipay/NotifyUrl");
    }

    //获取是否安装支付宝回调
    @Override
    public void checkDeviceResult(boolean checkResult) {
        // Only a failed check acts; on true the dialog stays up until payResult arrives.
        if (!checkResult) {
            LoadingUtils.dismiss();
            Toast.makeText(mContext, "未安装支付宝或支付宝版本过低!", Toast.LENGTH_SHORT).show();
        }
    }

    //支付结果回调
    @Override
    public void payResult(boolean payResult) {
        // A successful Alipay payment takes the same route as balance payment: MyOrderActivity
        // with orderStatus 1.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the matching request code and the picker's modify result code, so a cancelled
        // pick leaves address unchanged; data is read without a null check, so the picker must
        // return an intent with that result.
        if (requestCode == REQUEST_CODE_FOR_SELECT_ADDRESS && resultCode == SelectAddressActivity.RESULT_CODE_MODIFY_ADDRESS) {
            String provinceName = data.getStringExtra("provinceName");
            String cityName = data.getStringExtra("cityName");
            // Province and city are joined with no separator, so "A" and "B" give "AB"; the same
            // string is stored and shown.
            address = provinceName + cityName;
            tv_address.setText(provinceName + cityName);
        }
    }

    //获取微信支付信息
    private void requestWeiChatInfo(String orderNo) {
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        // Asks the server for WeChat payment parameters for this order, with OpeType set to ZF.
        sb.append("ZICBDYCOrderNo=").append(orderNo)
                .append("ZICBDYCOpeType=").append("ZF");
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PAY_WEICHAT).addParams("Datas", datas);
        postFormBuilder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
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
                    // On success each parameter in JsonData is copied into weiChatPayBean before
                    // requestWeiChat reads it; on failure the server's Msg is shown.
                    if (success) {
                        weiChatPayBean = new WeiChatPayBean();
                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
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
                    // The finally block dismisses the dialog whether the reply succeeded, failed
                    // or did not parse.
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.dismiss();
                }
            }
        });
    }
    //请求微信支付
    private void requestWeiChat() {
        // A new API object is created and registered with the app id on each payment attempt.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        // appId comes from the same constant passed to createWXAPI, not from weiChatPayBean.appId;
        // partner, prepay, nonce, timestamp, package and sign come from the server reply.
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = weiChatPayBean.partnerId;
        request.prepayId = weiChatPayBean.prePayId;
        request.nonceStr = weiChatPayBean.nonceStr;
        request.timeStamp = weiChatPayBean.timeStamp;
        request.packageValue = weiChatPayBean.packages;
        request.sign = weiChatPayBean.sign;
        // sendReq hands the request to the WeChat app; the payment outcome is not handled in this
        // class.
        msgApi.sendReq(request);
        LogUtils.showLog("mrrlb", "微信支付");
    }
}
