/*
 * Shows a one-time prompt about the inherit application that offers two choices, skip or next.
 * Both store the show flag as false so the prompt is not shown again, and both close the screen;
 * next first opens the boxing-teacher application.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dranora.myutils.SPUtils;

import dranora.cn.taiji.R;

public class NoticeInheritApplyActivity extends BaseActivity {

    private TextView mTvSkip;
    private TextView mTvNext;

    @Override
    public int getLayoutID() {
        return R.layout.activity_notice_inherit_apply;
    }

    @Override
    public void initView() {
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mTvNext = (TextView) findViewById(R.id.tv_next);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mTvSkip.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip://跳过->关闭当前页面,不再显示
                // finish only schedules the close, so the flag below is still saved.
                finish();
                SPUtils.newIntance(mContext);
                SPUtils.saveIsShowInheritApply(false);
                break;
            case R.id.tv_next://下一步->进入“拳师申请”
                // The application screen starts before this one finishes, so going back from it
                // does not return to this prompt.
                Intent intentToBoxingTeacher = new Intent(mContext,BoxingTeacherApplyActivity.class);
                startActivity(intentToBoxingTeacher);
                SPUtils.newIntance(mContext);
                SPUtils.saveIsShowInheritApply(false);
                finish();
                break;
        }
    }
}
