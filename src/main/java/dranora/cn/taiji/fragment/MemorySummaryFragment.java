/*
 * Shows a memorial hall's description in one TextView, filled in by setDesc.
 */
package dranora.cn.taiji.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import dranora.cn.taiji.R;

/**
 * description: 纪念馆详情fragment--概述
 */
public class MemorySummaryFragment extends BaseFragment {

    private TextView mTvDesc;
    @Override
    public int getLyoutId() {
        return R.layout.fragment_memory_summary;
    }

    @Override
    public void initView(View view) {
        mTvDesc = (TextView)view.findViewById(R.id.tv_desc);

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * Centres the text only for the exact placeholder string. Every text gets two full-width
     * leading spaces as an indent. Must run after initView.
     */
    public void setDesc(String content){
        if("暂无相关信息".equals(content)){
            mTvDesc.setGravity(Gravity.CENTER);
        }
        mTvDesc.setText("　　" + content);
    }
}
