/*
 * Shows a share panel that sends a web link, with a title, a description and an image, to a QQ
 * chat, Qzone, a WeChat chat or WeChat Timeline. onCreate fills shareUri, shareTitle and shareDesc
 * in one of two ways: from intent extras, or, when the "flag" extra is 1, from an asynchronous
 * POST whose response sets them later. It then binds the five option rows and creates the WeChat
 * and QQ API objects. Each share method reads the three fields when its row is clicked, so the
 * values in effect at that moment are the ones sent. QQ results come back through onActivityResult
 * to the listener created by the latest QQ or Qzone share.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.utils.WeiChatUtil;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {
    /**
     * The same app id is given to createWXAPI and again to registerApp in regToWx.
     */
    private static final String WEICHAR_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private LinearLayout mLlCancel;
    private LinearLayout mLlQQ;
    private LinearLayout mLlWeiChat;
    private LinearLayout mLlQzone;
    private LinearLayout mLlFriendCircle;
    private IWXAPI weiChatApi;
    private Tencent mTencent;
    private BaseUiListener myQQUiListener;
    /**
     * These start as empty strings and stay that way until the server responds in the flag branch;
     * in the extras branch, getStringExtra returns null for any extra that is absent.
     */
    private String shareUri = "";
    private String shareTitle = "";
    private String shareDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        // This is applied after setContentView, so the window fills the screen width and takes
        // only the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // initView must run before initListener, because the listeners are attached to the views
        // it looks up. initSDK must finish before any click, since the share methods use
        // weiChatApi and mTencent.
        getIntentData();
        initView();
        initSDK();
        initListener();
    }

    private void getIntentData() {
        // A missing "flag" extra reads as -1, so only an explicit 1 fetches the data from the
        // server; any other value reads the three string extras.
        if(getIntent().getIntExtra("flag",-1)==1){
            //代表获取分享信息
            requestShareInfo();
        }else{
            shareUri = getIntent().getStringExtra("shareUri");
            shareTitle = getIntent().getStringExtra("shareTitle");
            shareDesc = getIntent().getStringExtra("shareDesc");
        }

    }

    /**
     * 获取分享信息
     */
    private void requestShareInfo() {
        // The device parameters are DES-encoded and all CR and LF characters are then removed, so
        // the "Datas" form value is a single line.
        String  deviceParams= AppContext.firstGetData(ShareActivity.this);
        String datas = DESUtil.encode("YOUR_DES_KEY", deviceParams);
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.SHARE_INFO)
                .addParams("Datas", datas);
        SPUtils.newIntance(ShareActivity.this);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb", "获取分享信息失败>>>" + e);
                        ToastUtils.showToast(ShareActivity.this, "获取分享信息失败");
                        // On a request failure the panel closes, because nothing has been loaded
                        // to share.
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的分享信息json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean gives false when "Success" is missing. A false result
                            // changes no field and leaves the panel open, with the fields still
                            // empty.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                // Only the invite URL comes from the server; the title and the
                                // two-line description are fixed text.
                                shareUri = jsonData.optString("InviteUrl");
                                shareTitle="太极拳";
                                shareDesc="查传承，找拳师，找拳馆，找资讯\n找理论，找教程，找赛事，找培训";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }


    private void initSDK() {
        initQQSDK();
        initWeiChatSDK();
    }

    private void initWeiChatSDK() {
        //先注册appID，后调用api
        regToWx();
    }

    /**
     * 将该app注册到微信中
     */
    private void regToWx() {
        weiChatApi = WXAPIFactory.createWXAPI(this, WEICHAR_APP_ID, true);
        // 将应用的appID注册到微信
        weiChatApi.registerApp(WEICHAR_APP_ID);
    }

    private void initQQSDK() {
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
    }

    private void initView() {
        mLlCancel = (LinearLayout) findViewById(R.id.ll_cancel);
        mLlQQ = (LinearLayout) findViewById(R.id.ll_qq);
        mLlWeiChat = (LinearLayout) findViewById(R.id.ll_weichat);
        mLlQzone = (LinearLayout) findViewById(R.id.ll_qzone);
        mLlFriendCircle = (LinearLayout) findViewById(R.id.ll_friend_cirlce);

    }

    private void initListener() {
        mLlCancel.setOnClickListener(this);
        mLlQQ.setOnClickListener(this);
        mLlWeiChat.setOnClickListener(this);
        mLlQzone.setOnClickListener(this);
        mLlFriendCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from view ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_qq:
                //QQ好友
                shareToQQ();
                break;
            case R.id.ll_weichat:
                shareToWeiChat();
                break;
            case R.id.ll_friend_cirlce:
                shareToWeiChatFriend();
                break;
            case R.id.ll_qzone:
                shareToQzone();
                break;
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWeiChatFriend() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUri;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;
        // The thumbnail is the app icon scaled to 120x150 for Timeline; the chat version in
        // shareToWeiChat uses 100x120.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon), 120, 150, true);
        msg.thumbData = WeiChatUtil.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // buildTransaction appends the current milliseconds to the prefix, for example
        // "dadiwebpage12345", so each request gets a different transaction string.
        req.transaction = buildTransaction("dadiwebpage");
        req.message = msg;
        // The scene is the only other difference from shareToWeiChat, which uses WXSceneSession to
        // send to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口，发送数据到微信
        weiChatApi.sendReq(req);
    }

    private void shareToWeiChat() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUri;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon), 100, 120, true);
        msg.thumbData = WeiChatUtil.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("dadiwebpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        weiChatApi.sendReq(req);
    }

    /**
     * 调用QQ的api将数据分享到qq空间
     */
    private void shareToQzone() {
        //分享类型
        Bundle params = new Bundle();
        // Qzone takes its images as a list of URLs under SHARE_TO_QQ_IMAGE_URL, while shareToQQ
        // passes a single URL string.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);//必填
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDesc);//选填
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUri);//必填
        ArrayList<String> imgList = new ArrayList<>();
        imgList.add("http://share-assets.example/UploadFiles/Pic/Logo.png");
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgList);
        // A new listener is kept in the field so that onActivityResult can pass the result of this
        // share to it.
        myQQUiListener = new BaseUiListener();
        mTencent.shareToQzone(this, params, myQQUiListener);

    }

    /**
     * 调用QQ的api将数据分享到qq
     */
    private void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);//必填
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);//选填
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUri);//必填
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://share-assets.example/UploadFiles/Pic/Logo.png");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "太极拳");//必填
        myQQUiListener = new BaseUiListener();
        //分享接口，携带相关数据到qq后，qq会调用回调接口返回分享结果
        mTencent.shareToQQ(ShareActivity.this, params, myQQUiListener);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The QQ SDK returns share results as an activity result, and this call routes them to the
        // listener from the most recent QQ or Qzone share.
        Tencent.onActivityResultData(requestCode, resultCode, data, myQQUiListener);
    }


    /**
     * Handles the three QQ share outcomes by showing a toast for each one; none of them closes the
     * panel.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            //开发者可以在此处做分享成功后所需要进行的操作
            ToastUtils.showToast(ShareActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            //开发者可以在此处做分享结果为失败后所需要进行的操作
            ToastUtils.showToast(ShareActivity.this, "分享失败");
            LogUtils.showLog("mrrlb", "QQ分享错误>>>" + uiError.errorMessage + uiError.errorCode);

        }

        @Override
        public void onCancel() {
            //开发者可以在此处做取消分享后所进行的操作
            ToastUtils.showToast(ShareActivity.this, "取消分享");
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond timestamp, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
