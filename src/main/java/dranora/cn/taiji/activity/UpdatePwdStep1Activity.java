/*
 * Runs the first step of a password change. It shows the stored phone number, loads an image
 * captcha, and asks the server to send an SMS code once captcha text is typed. Two fields are set
 * from server replies and read later: photoCodeId from the captcha reply and msgCode from the SMS
 * reply. So the captcha must load before the SMS request, and the SMS request must succeed before
 * Next can pass. A matching code opens UpdatePwdStep2Activity with the phone and code as extras.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.BitmapToBase64Utils;
import dranora.cn.taiji.utils.CountDownTimerUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdStep1Activity extends BaseActivity {
    private EditText mEtCode,mEtPhotoCode;
    /**
     * Holds the code from the last successful SMS request and is overwritten by each one; doNext
     * compares the typed text against its decimal string.
     */
    private int msgCode;//验证码
    private TextView mTvTitle,mTvPhone,mTvGetCode;
    private ImageButton mImgBtnRight;
    private Button mBtnNext;
    /**
     * Set from the ID in the latest captcha reply and sent as imageID, so the server can match the
     * typed captcha to the image shown; each refresh replaces it.
     */
    private String photoCodeId;//图片验证码ID
    private ImageView mImgPhotoCode;
    @Override
    public int getLayoutID() {
        return R.layout.activity_update_pwd_step_1;
    }

    @Override
    public void initView() {
        mTvTitle= (TextView) findViewById(R.id.tv_title);
        mImgBtnRight= (ImageButton) findViewById(R.id.img_btn_right);
        mTvPhone= (TextView) findViewById(R.id.tv_phone);
        mEtCode= (EditText) findViewById(R.id.et_confirm_code);
        mTvGetCode= (TextView) findViewById(R.id.tv_get_code);
        mBtnNext= (Button) findViewById(R.id.btn_step_next);

        mEtPhotoCode= (EditText) findViewById(R.id.et_photo_code);
        mImgPhotoCode= (ImageView) findViewById(R.id.img_photo_code);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("修改密码");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // SPUtils is initialised with this context before its getters are read.
        SPUtils.newIntance(mContext);
        mTvPhone.setText(SPUtils.getPhone());
        // The first captcha is requested as soon as the screen is set up, which gives photoCodeId
        // a value before the user can ask for an SMS code.
        requestPhotoCode();
    }

    @Override
    public void initListener() {
        mBtnNext.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mImgPhotoCode.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()){
            case R.id.img_photo_code:
                requestPhotoCode();//切换验证码
                break;
            case R.id.tv_get_code:
                requestMsgCode();
                break;
            case R.id.btn_step_next:
                doNext();
                break;
        }
    }

    /**
     * 下一步操作
     */
    private void doNext() {
        // Checks run in order: captcha field, then code field, then a match with msgCode; only the
        // first one that fails shows a toast.
        if(TextUtils.isEmpty(mEtPhotoCode.getText().toString().trim())){
            ToastUtils.showToast(mContext,"请输入图像验证码");
        }else if(TextUtils.isEmpty(mEtCode.getText().toString().trim())){
            ToastUtils.showToast(mContext,"请输入验证码");
        }else if(!mEtCode.getText().toString().trim().equals(String.valueOf(msgCode))){
            ToastUtils.showToast(mContext,"验证码有误,请重新输入");
            // A wrong code clears only the code field so the user types it again; the captcha
            // field keeps its text.
            mEtCode.setText("");
        }else{
            Intent intentToNextStep=new Intent(mContext,UpdatePwdStep2Activity.class);
            // These extra keys are the ones UpdatePwdStep2Activity reads in getIntentData.
            intentToNextStep.putExtra("phone",mTvPhone.getText().toString().trim());
            intentToNextStep.putExtra("code",mEtCode.getText().toString().trim());
            startActivity(intentToNextStep);
        }
    }

    /**
     * 获取图像验证码
     */
    private void requestPhotoCode() {
        OkHttpUtils.get()
                .url(NetUtils.BASE_URL+NetUtils.GET_PHOTO_CODE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb","获取图像验证码出错"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","获取到的图像验证码json>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // getBoolean throws JSONException when success is missing or not a
                            // boolean; the catch below only prints it, so the old image and ID
                            // stay.
                            boolean success=jsonObject.getBoolean("success");
                            if(success){
                                JSONObject jsondata=jsonObject.optJSONObject("jsondata");
                                String base64StringImage=jsondata.optString("Base64StringImage");
                                // The ID and the image are taken from the same reply, so the
                                // stored ID always belongs to the picture on screen.
                                photoCodeId=jsondata.optString("ID");
                                Bitmap bitmap= BitmapToBase64Utils.base64ToBitmap(base64StringImage);
                                mImgPhotoCode.setImageBitmap(bitmap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取短信验证码
     */
    private void requestMsgCode() {
        String photoCode=mEtPhotoCode.getText().toString().trim();
        // Only an empty captcha is rejected here; whether the typed captcha is right is decided by
        // the server.
        if(TextUtils.isEmpty(photoCode)){
            ToastUtils.showToast(mContext,"请输入图像验证码");
            return;
        }
        OkHttpUtils.get()
                .url(NetUtils.BASE_URL+NetUtils.PWD_GET_MSG_CODE)
                .addParams("Phone",mTvPhone.getText().toString().trim())
                .addParams("imageID",photoCodeId)
                .addParams("imageCode",photoCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb","获取验证码失败>>>"+e.getMessage());
                        LogUtils.showLog("mrrlb",e.getMessage()+id);
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","修改密码获取验证码成功>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // optBoolean yields false when success is missing, so such a reply
                            // goes to the else branch and shows its msg text.
                            boolean success=jsonObject.optBoolean("success");
                            if(success){
                                //开始计时
                                CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, 60000L, 1000L);
                                mCountDownTimerUtils.start();
                                ToastUtils.showToast(mContext,"验证码已经发送,请注意查收");
                                // optInt reads jsondata as a number and returns 0 when it is
                                // missing or cannot be read as one.
                                msgCode=jsonObject.optInt("jsondata");
                                LogUtils.showLog("mrrlb","解析出来的验证码>>>"+msgCode);
                            }else{
                               ToastUtils.showToast(mContext,jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
