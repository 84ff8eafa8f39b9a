/*
 * Turns a screen into a full-width panel pinned to the bottom of the window. The window is sized
 * after super.onCreate, so it applies to the layout BaseActivity has already set.
 */
package dranora.cn.taiji.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 无标题栏、从底部弹出的界面
 */
public abstract class BaseSingleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
