/*
 * Shows two switches for message sound and vibration, backed by SPUtils preferences. initData
 * reads both stored flags and turns on each switch whose flag is true. Each switch's listener
 * saves its new state at once and shows a toast naming it.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zcw.togglebutton.ToggleButton;

import cn.dranora.myutils.SPUtils;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.ToastUtils;

public class MsgActivity extends BaseActivity {

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private ToggleButton mToggleButtonVoice;
    private ToggleButton mToggleButtonVibrate;

    @Override
    public int getLayoutID() {
        return R.layout.activity_msg;
    }
    @Override
    public void initView() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mToggleButtonVoice = (ToggleButton) findViewById(R.id.toggle_button_voice);
        mToggleButtonVibrate = (ToggleButton) findViewById(R.id.toggle_button_vibrate);
    }

    @Override
    public void initTitle() {

        mTvTitle.setText("消息通知");
        mImgBtnRight.setVisibility(View.GONE);


    }

    @Override
    public void initData() {
        // SPUtils gets this context before its static getters run; the listeners below save
        // through the same static helper.
        SPUtils.newIntance(mContext);
        // Only true flags are applied; a false flag leaves the switch in its default state.
        if (SPUtils.getMsgVoice()) {
            mToggleButtonVoice.setToggleOn();
        }
        if (SPUtils.getMsgVibrate()) {
            mToggleButtonVibrate.setToggleOn();
        }
    }

    @Override
    public void initListener() {
        mToggleButtonVoice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The new state is saved on every toggle, before the toast is shown.
                SPUtils.saveMsgVoice(on);
                if(on){
                   ToastUtils.showToast(mContext,"声音打开");
                }else{
                    ToastUtils.showToast(mContext,"声音关闭");
                }
            }
        });
        mToggleButtonVibrate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Vibration is stored separately from sound, so each switch changes only its own
                // flag.
                SPUtils.saveMsgVibrate(on);
                if(on){
                    ToastUtils.showToast(mContext,"振动打开");
                }else{
                    ToastUtils.showToast(mContext,"振动关闭");
                }
            }
        });





    }

    /**
     * No clicks are handled here; both switches report through their own toggle listeners.
     */
    @Override
    public void dealOhterClick(View v) {

    }
}
