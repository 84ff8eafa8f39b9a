/*
 * Lets the user pick images and attach them to an existing picture set given by the picsId extra.
 * Uploading takes two requests in sequence. uploadPic sends every chosen file as one multipart
 * POST. On success it stores the server's JsonData array and posts UPLOAD_PIC to the handler,
 * which calls uploadPicToServer to send picsId with that array. The path list is handed to the
 * image selector when it opens and is replaced through onActivityResult. The activity finishes
 * after the second request succeeds.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class UploadMyPicActivity extends BaseActivity {
    /**
     * Request code given to the image selector; onActivityResult accepts results only for this
     * value.
     */
    public static final int REQUEST_CODE=123;
    private LinearLayout llContainer;
    private RelativeLayout mRlRight,mRlSelectPhoto;
    private TextView mTvTitle;
    private ImageConfig imageConfig;
    private Button mBtnUpload;
    /**
     * Paths of the chosen images; passed to the selector as its starting selection and replaced by
     * each result.
     */
    private ArrayList<String> path = new ArrayList<>();
    private List<String> sendImgList = new ArrayList<>();
    /**
     * Picture set ID from the intent, or -1 when the extra is absent.
     */
    private int picsId;
    /**
     * Created on the first upload and reused for later ones.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Message code that moves the flow from the file upload to the second request.
     */
    public static final int UPLOAD_PIC = 124;
    /**
     * Server data for the uploaded files, set by a successful first request and read by
     * uploadPicToServer.
     */
    private JSONArray sendPicJsonArray;
    /**
     * Bound to the looper of the thread that constructs the activity; UPLOAD_PIC runs
     * uploadPicToServer there, and other message codes are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPLOAD_PIC:
                    uploadPicToServer();
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_upload_my_pic;
    }

    @Override
    public void initView() {
        mTvTitle= (TextView) findViewById(R.id.tv_title);
        mRlRight= (RelativeLayout) findViewById(R.id.rl_right);
        mRlSelectPhoto= (RelativeLayout) findViewById(R.id.rl_select_photo);
        llContainer= (LinearLayout) findViewById(R.id.llContainer);
        mBtnUpload= (Button) findViewById(R.id.btn_upload);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("上传图片");
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        picsId=intent.getIntExtra("picsId",-1);
    }

    @Override
    public void initListener() {
        mRlSelectPhoto.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()){
            case R.id.btn_upload:
                // An empty selection is refused before any request is made.
                if(path.size()==0){
                    ToastUtils.showToast(mContext,"请选择图片");
                }else{
                    uploadPic();
                }
                break;
            case R.id.rl_select_photo:
                // With nine or more paths already chosen, the selector is not opened.
                if(path.size()>=9){
                    ToastUtils.showToast(mContext,"最多选择九张图片");
                }else{
                    goCheckPhoto();
                }
                break;
        }
    }
    private void goCheckPhoto() {
         // A new config is built on each open: multi-select limited to nine, the current path list
         // as the starting selection, camera shots saved under /temp, and llContainer set to show
         // the chosen images.
         imageConfig
                =new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.colorPrimary))
                // 设置标题栏颜色
                .titleBgColor(getResources().getColor(R.color.colorPrimaryDark))
                // 设置标题栏文字的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启多选
                .mutiSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                .setContainer(llContainer,4,true)
                .pathList(path)
                // 拍照图片的保存路径
                .filePath("/temp")
                .showCamera()
                .requestCode(REQUEST_CODE).build();
        // The result comes back through onActivityResult with REQUEST_CODE.
        ImageSelector.open(this, imageConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request with data attached changes the list; a
        // cancelled pick keeps the previous selection.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK&&data!=null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            // Clearing before addAll makes the selector's result replace the old list instead of
            // adding to it, so deselected images drop out.
            path.clear();
            path.addAll(pathList);
            LogUtils.showLog("mrrlb","我的图集整理好的图片集合>>>"+path.toString());
        }
    }
    private void uploadPic() {
        // Datas here holds only the encoded device parameters; the picture set ID is sent in the
        // second request.
        String deviceParams=AppContext.firstGetData(mContext);
        StringBuilder sb=new StringBuilder(deviceParams);
        String datas= DESUtil.encode("dranora001",sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密"+datas);
        datas= datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(NetUtils.BASE_MODIFY_INFO_URL+NetUtils.UPLOAD_PHOTO);
        // Each chosen file is added under the same form name file and is named by the last part of
        // its path.
        for (int i=0;i<path.size();i++){
            File file = new File(path.get(i));
            String fileName = getImageFileName(path.get(i));
           postFormBuilder.addFile("file", fileName, file);
        }
        PostFormBuilder paramsBuilder = postFormBuilder.addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        paramsBuilder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created lazily, then shown with outside taps unable to
                        // close it.
                        if(shapeLoadingDialog==null){
                            shapeLoadingDialog=new ShapeLoadingDialog(mContext);
                        }
                        shapeLoadingDialog.setLoadingText("正在上传,请稍候...");
                        shapeLoadingDialog.setCanceledOnTouchOutside(false);
                        shapeLoadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb","上传图片失败"+e.getMessage());
                        ToastUtils.showToast(mContext,"上传失败,请稍后重试");
                        if(shapeLoadingDialog!=null){
                            shapeLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","上传图片获取的json>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success=jsonObject.optBoolean("Success");
                            if(success){
                                // Stored before the handler message is sent, so uploadPicToServer
                                // finds the array set when it runs.
                                sendPicJsonArray=jsonObject.optJSONArray("JsonData");
                                LogUtils.showLog("mrrlb","封装好的图片集合>>>"+sendPicJsonArray.toString());
                                handler.sendEmptyMessage(UPLOAD_PIC);
                            }else{
                                ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // The dialog is dismissed in finally whatever the outcome; the second
                            // request runs without it.
                            if(shapeLoadingDialog!=null){
                                shapeLoadingDialog.dismiss();
                            }
                        }
                    }
                });
    }
    /**
     * 获取文件名称
     */
    private String getImageFileName(String path) {
        // Returns an empty name for null or empty input.
        String imgName="";
        if(path!=null&&!TextUtils.isEmpty(path)){
            // Takes everything after the last slash: /sdcard/DCIM/a.jpg gives a.jpg; with no
            // slash, lastIndexOf returns -1 and the whole path is kept.
            int pointIndex=path.lastIndexOf("/");
            imgName=path.substring(pointIndex+1,path.length());
            LogUtils.showLog("bzl","截取到的图片名字是>>>"+imgName);
        }
        return imgName;
    }
    /**
     * 上传图片到服务器
     */
    private void uploadPicToServer() {
        String deviceParams=AppContext.firstGetData(mContext);
        StringBuilder sb=new StringBuilder(deviceParams);
        // picsId and the array follow the device parameters, each with the ZICBDYC marker in
        // front; append writes the JSONArray through its toString, which is its JSON text.
        sb.append("ZICBDYCCustomerPicsId=")
                .append(picsId)
                .append("ZICBDYCImgUrl=")
                .append(sendPicJsonArray);
        String datas= DESUtil.encode("dranora001",sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密"+datas);
        datas= datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Posted under BASE_URL, while the file upload in uploadPic uses BASE_MODIFY_INFO_URL.
        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL+NetUtils.ADD_MY_PIC_TO_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        postFormBuilder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb","上传图集图片失败"+e.getMessage());
                        ToastUtils.showToast(mContext,"上传失败,请稍后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","上传图集图片成功>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success=jsonObject.optBoolean("Success");
                            if(success){
                                ToastUtils.showToast(mContext,"上传成功");
                                // The activity closes only when the second request reports
                                // Success.
                                finish();
                            }else{
                                ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
