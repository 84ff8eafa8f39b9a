/*
 * Shows a full-screen splash for two seconds, then routes to the guide, login or main screen.
 * initData reads the first-run flag and the token from SPUtils and posts one delayed message. The
 * handler starts the matching activity and finishes the splash. onDestroy clears any pending
 * message, so leaving the splash early does not launch the next screen.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dranora.myutils.SPUtils;

import dranora.cn.taiji.R;

public class SplashActivity extends BaseActivity {

    /**
     * These are only used as message codes for handler.what and must stay distinct from one
     * another.
     */
    private static final int GUIDE_ACTIVIYT = 17;
    private static final int MAIN_ACTIVITY = 18;
    private static final int LOGIN_ACTIVITY = 19;
    public static final int TAG_SPLASH = 0x60;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            switch (msg.what) {
                case GUIDE_ACTIVIYT:
                    intent = new Intent(mContext, GuideAcitivty.class);
                    startActivity(intent);
                    finish();
                    break;
                case MAIN_ACTIVITY:
                    intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case LOGIN_ACTIVITY:
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

    };

    @Override
    public int getLayoutID() {
        // requestWindowFeature only works before the content view is set, so doing it here relies
        // on getLayoutID being called before that happens.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        SPUtils.newIntance(mContext);
        // The first-run flag is checked before the token, so a first launch always goes to the
        // guide, even if a token is stored.
        if (SPUtils.getIsFirst()) {
            //如果是第一次登陆。就进入引导页面
            handler.sendEmptyMessageDelayed(GUIDE_ACTIVIYT, 2000);
        } else {
            String token = SPUtils.getToken();
            if (TextUtils.isEmpty(token)) {
                //如果不是第一次登陆，判断token是否为空，为空则就直接进入到登录页面
                handler.sendEmptyMessageDelayed(LOGIN_ACTIVITY, 2000);
            } else {
                handler.sendEmptyMessageDelayed(MAIN_ACTIVITY, 2000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message and callback, including the delayed
        // navigation message.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View view) {

    }
}
