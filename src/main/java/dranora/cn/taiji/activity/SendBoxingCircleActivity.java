/*
 * Screen for posting to the boxing circle: text content plus up to nine images. Image paths picked
 * in ImageSelector come back through onActivityResult into path. On send, with no images the
 * circle is posted directly. With images, every file is first uploaded as a multipart part; the
 * returned JsonData array is stored in sendPicJsonArray, and a SEND_CIRCLE handler message then
 * posts the circle with that array attached. Both requests share one lazily created
 * ShapeLoadingDialog. The back key and the cancel area both ask for confirmation before finishing.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.imagepicker.GlideImageLoader;
import dranora.cn.imagepicker.ImageConfig;
import dranora.cn.imagepicker.ImageSelector;
import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送搏击圈界面
 */

public class SendBoxingCircleActivity extends BaseActivity {
    private TextView          mTvTitle;
    private ImageButton       mImgBtnRight;
    private EditText          mEtContent;
    private RelativeLayout    mRlSelectPhoto;
    private ImageView         mImgCamera;
    private Button            mBtnSend;//提交发布
    private RelativeLayout    mRlCancleEdit;

    /**
     * Passed to the picker in goCheckPhoto and checked again in onActivityResult, so only that
     * picker's results update path.
     */
    public static final int REQUEST_CODE = 123;
    private ImageConfig imageConfig;
    /**
     * Current image selection. It is replaced wholesale on each picker result and handed to the
     * picker config. Its size decides whether send goes straight to sendCircle or uploads first.
     */
    private ArrayList<String> path = new ArrayList<>();
    private LinearLayout      llContainer;
    private List<String> sendImgList = new ArrayList<>();

    /**
     * Set only when an upload succeeds, and read only by sendCircle(true), so it always holds the
     * array from the latest successful upload.
     */
    private JSONArray sendPicJsonArray;
    /**
     * Created by whichever request's onBefore runs first, then reused by both requests.
     */
    private ShapeLoadingDialog shapeLoadingDialog;


    public static final int SEND_CIRCLE = 124;
    /**
     * Created during activity construction, so it uses the main thread's looper. The upload
     * callback posts SEND_CIRCLE here instead of calling sendCircle directly, so the second
     * request starts only after that callback, including its finally block, has returned.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SEND_CIRCLE:
                    // Only SEND_CIRCLE is handled; any other what value is ignored.
                    sendCircle(true);
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_send_boxing_circle;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mRlSelectPhoto = (RelativeLayout) findViewById(R.id.rl_select_photo);
        mImgCamera = (ImageView) findViewById(R.id.img_camera);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mRlCancleEdit = (RelativeLayout) findViewById(R.id.rl_back_edit);
        llContainer = (LinearLayout) findViewById(R.id.llContainer);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("发表");
        // The right-hand title button has no role on this screen and is removed.
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // These three views are the ones dealOhterClick switches on.
        mRlSelectPhoto.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mRlCancleEdit.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_photo:
                // The picker is not opened once nine images are selected. The picker config also
                // caps a selection at nine.
                if(path.size() >= 9){
                    ToastUtils.showToast(mContext, "最多选择九张图片");
                }else {
                    goCheckPhoto();
                }
                break;
            case R.id.btn_send:
                // An empty selection sends the text directly, without the PicLst field. Otherwise
                // the images go up first. Neither branch checks the content, so an empty trimmed
                // text is sent as "ZICBDYCContent=" with nothing after it.
                if(path.size() == 0){
                    sendCircle(false);
                }else {
                    uploadPic();
                }
                break;
            case R.id.rl_back_edit:
                // Same confirmation as the back key in onKeyDown.
                showCancleEditDialog();
                break;
            default:
                break;
        }
    }

    private void goCheckPhoto(){
        // Multi-select up to nine, shown in llContainer, seeded with the current path list, with a
        // camera entry. REQUEST_CODE routes the result back to onActivityResult.
        imageConfig = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.colorPrimary))
                .titleBgColor(getResources().getColor(R.color.colorPrimaryDark))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .mutiSelect()
                .mutiSelectMaxSize(9)
                .setContainer(llContainer, 4, true)
                .pathList(path)
                .filePath("/temp")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(SendBoxingCircleActivity.this, imageConfig);
    }

    /**
     * isHasPhoto chooses whether the PicLst field is appended. This uses category 2, where the
     * article screen uses 1 against the same endpoint.
     */
    private void sendCircle(final boolean isHasPhoto){
        String content = mEtContent.getText().toString().trim();
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCContent=").append(content)
                .append("ZICBDYCPostCategory=").append(2)
                .append("ZICBDYCLat=").append(SPUtils.newIntance(mContext).getLat())
                .append("ZICBDYCLng=").append(SPUtils.newIntance(mContext).getLng());
        if(isHasPhoto){
            // StringBuilder.append(Object) writes the array's JSON text, so a two-item result ends
            // the payload as ZICBDYCPicLst=["a","b"].
            sb.append("ZICBDYCPicLst=").append(sendPicJsonArray);
        }
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every CR and LF from the encoded text so the form value is a single line.
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.SEND_CIRCLE_OR_ARTICLE)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.newIntance(mContext).getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Reuses the dialog if uploadPic already created it, so only one instance exists
                // per screen.
                if(shapeLoadingDialog == null){
                    shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                }
                shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                shapeLoadingDialog.setCanceledOnTouchOutside(false);
                shapeLoadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
                if(shapeLoadingDialog != null){
                    shapeLoadingDialog.dismiss();

                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "发送圈子>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-boolean Success reads as false and is treated as a failure.
                    boolean success = jsonObject.optBoolean("Success");
                    if(success){
                        ToastUtils.showToast(mContext, "发送成功");
                        // The activity closes only on success. Otherwise the text and selected
                        // images remain for another attempt.
                        SendBoxingCircleActivity.this.finish();
                    }else {
                        ToastUtils.showToast(mContext, "发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "发送失败");
                }finally {
                    if(shapeLoadingDialog != null){
                        shapeLoadingDialog.dismiss();
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for REQUEST_CODE is applied, so a cancelled picker leaves the
        // earlier selection untouched.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if(data != null) {
                List<String> pathList = data.getStringArrayListExtra("select_result");
                // Clearing before addAll replaces the selection, so images the user deselected in
                // the picker drop out of path.
                path.clear();
                path.addAll(pathList);
                LogUtils.showLog("mrrlb", "整理好的图片集合>>>" + path.toString());
            }
        }
    }

    /**
     * Returns the text after the last '/'. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg". With
     * no slash, lastIndexOf gives -1 and substring(0) returns the whole string. A null or empty
     * path returns "".
     */
    private String getImageFileName(String path){
        String imgName = "";
        if(path != null && !TextUtils.isEmpty(path)){
            int pointIndex = path.lastIndexOf("/");
            imgName = path.substring(pointIndex + 1, path.length());
            LogUtils.showLog("bzl", "截取到的图片名字是>>>" + imgName);
        }
        return imgName;
    }


    /**
     * Datas carries only the encrypted device parameters, with no content fields. The upload goes
     * to BASE_MODIFY_INFO_URL, a different base from the circle post.
     */
    private void uploadPic(){
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);

        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.UPLOAD_PHOTO);

        // Each image becomes a part named "file", in selection order, with its file name taken
        // from the path.
        for (int i = 0; i < path.size(); i++) {
            File file = new File(path.get(i));
            String fileName = getImageFileName(path.get(i));
            builder.addFile("file", fileName, file);
        }

        builder.addParams("Datas", datas)
                .addParams("Token", SPUtils.newIntance(mContext).getToken())
                .build().execute(
                new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if(shapeLoadingDialog == null){
                            shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                        }
                        shapeLoadingDialog.setLoadingText("正在发表,请稍候...");
                        shapeLoadingDialog.setCanceledOnTouchOutside(false);
                        shapeLoadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb", "上传图片失败" + e.getMessage());
                        ToastUtils.showNetErrorToast(mContext);
                        if(shapeLoadingDialog != null){
                            shapeLoadingDialog.dismiss();

                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "上传图片获取的json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                // The server's JsonData array is stored before posting
                                // SEND_CIRCLE, because sendCircle(true) reads it from this field.
                                sendPicJsonArray = jsonObject.optJSONArray("JsonData");
                                LogUtils.showLog("mrrlb", "封装好的图片集合>>>" + sendPicJsonArray.toString());
                                handler.sendEmptyMessage(SEND_CIRCLE);
                            }else {
                                // On failure the server's Msg text is shown and no circle is sent.
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mContext, "发送失败");
                        }finally {

                            // Dismissed in every outcome. On success the follow-up send reopens
                            // the same dialog in its own onBefore.
                            if(shapeLoadingDialog != null){
                                shapeLoadingDialog.dismiss();
                            }

                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the confirm
        // button of the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showCancleEditDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming dismisses the dialog and finishes the activity, discarding the unsent text and
     * selection. Cancelling only dismisses the dialog.
     */
    private void showCancleEditDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("确定退出此次编辑吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                SendBoxingCircleActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
