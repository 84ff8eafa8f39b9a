/*
 * Asks the server whether a newer app build is required, then offers, downloads and installs it.
 * The post response is parsed as JSON. When Success is true, IsMust is 1 and the installed version
 * code is below OrderIndex, a NoticeAppUpdateDialog shows Memo. Tapping update downloads the APK
 * from Uri into external storage as taiji.apk, with a progress dialog. It then opens the file with
 * a VIEW intent typed as an Android package. Failures of the version request are ignored, so no
 * prompt appears.
 */
package dranora.cn.taiji.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.dialog.DownLoadAPKDialog;
import dranora.cn.taiji.dialog.NoticeAppUpdateDialog;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 检查app是否有新版本更新
 */

public class CheckAppVersionUtils {
    /**
     * Shared by every callback below for the dialogs, the version lookup, toasts and starting the
     * installer.
     */
    private Context mContext;

    public CheckAppVersionUtils(Context context) {
        mContext = context;
    }

    /***
     * check app version
     */
    public void checkAppVersionUpdate() {

        requestNewVersion();
    }

    private void requestNewVersion() {

        // The fixed suffix is appended to the base check URL as it stands.
        OkHttpUtils.post().url(NetUtils.CHECK_APP_NEW_VERSION + "TJQ000001").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(final String response, int id) {

                LogUtils.showLog(LogUtils.TAG, "获取到的信版本>>>" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        final JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        // Only IsMust equal to 1 leads to a prompt; any other value, or a missing
                        // key (optInt gives 0), does nothing.
                        int ismust = jsonData.optInt("IsMust");

                        if (ismust == 1) {

                            int classVersion = jsonData.optInt("OrderIndex");
                            int versionCode = MyUtils.getVersionCode(mContext);

                            LogUtils.showLog(LogUtils.TAG, "当前的版本号是>>" + versionCode);

                            // Example: installed code 5 with OrderIndex 6 shows the dialog; 6 with
                            // 6, or 7 with 6, does not.
                            if (versionCode < classVersion) {
                                final String memo = jsonData.optString("Memo");

                                final NoticeAppUpdateDialog noticeAppUpdateDialog = new NoticeAppUpdateDialog(mContext);
                                noticeAppUpdateDialog.setDesc(memo);
                                noticeAppUpdateDialog.setOnUpdateListener(new NoticeAppUpdateDialog.OnUpdateListener() {
                                    @Override
                                    public void onUpdate() {
                                        // Uri is read only when the user taps update; an empty or
                                        // missing Uri skips the download, but the dialog still
                                        // closes.
                                        final String uri = jsonData.optString("Uri");
                                        if (!TextUtils.isEmpty(uri)) {
                                            downLoadAPK(uri);

                                        }
                                        noticeAppUpdateDialog.dismiss();
                                    }
                                });
                                noticeAppUpdateDialog.show();
                            }

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /***
     * 下载新的应用到手机里
     * @param url 应用更新地址
     */

    private void downLoadAPK(String url) {
        final DownLoadAPKDialog downLoadAPKDialog = new DownLoadAPKDialog(mContext);
        downLoadAPKDialog.show();

        // Saves the download as taiji.apk in the external storage root; installAPK opens that same
        // path.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "taiji.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog(LogUtils.TAG, "下载出错" + e.getMessage());
                // A download failure shows the server-busy toast and closes the progress dialog.
                ToastUtils.showBusyToast(mContext);
                downLoadAPKDialog.dismiss();

            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // The callback's fraction is scaled to a percent: 0.42 becomes 42, and the cast
                // truncates, so 0.999 shows 99.
                downLoadAPKDialog.setProgress((int) (100 * progress));
                LogUtils.showLog(LogUtils.TAG, "下载进度>>>" + progress);
            }

            @Override
            public void onResponse(File response, int id) {

                LogUtils.showLog(LogUtils.TAG, "下载app完成," + response.getAbsolutePath());
                downLoadAPKDialog.dismiss();


                installAPK(response.getAbsolutePath());

            }
        });
    }

    /***
     * 安装应用
     */
    private void installAPK(String filePath) {

        File apkFile = new File(filePath);
        // A missing file is only logged; the user sees nothing.
        if (!apkFile.exists()) {

            LogUtils.showLog(LogUtils.TAG, "文件不存在");

        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // NEW_TASK lets the install screen start even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }


}
