/*
 * Gives every screen a fixed creation order. onCreate sets the layout from getLayoutID, registers
 * the activity with AppManager, wires an optional back view, then calls initView, initTitle,
 * initData and initListener in that order. Subclasses can therefore rely on views being found
 * before data loading or listeners use them. Clicks go to onClick, which closes the screen for the
 * back view and hands any other id to dealOhterClick.
 */
package dranora.cn.taiji.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.LoadingUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        // The back view is optional; a layout without R.id.back simply gets no back handling.
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        initView();
        initTitle();
        initData();
        initListener();
    }

    public abstract int getLayoutID();

    public abstract void initView();

    public void initTitle() {
    }

    public abstract void initData();

    public abstract void initListener();

    public abstract void dealOhterClick(View view);

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else {
            dealOhterClick(v);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //加载框绑定在显示它的界面上，离开界面时释放，下个界面重新创建
        LoadingUtils.dismiss();
        LoadingUtils.setNull();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made with addActivity in onCreate.
        AppManager.getAppManager().removeActivity(this);
    }
}
