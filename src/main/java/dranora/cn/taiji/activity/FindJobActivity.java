/*
 * Shows a job-search screen with three filter headers, at most one of them marked selected at a
 * time, above a list of 20 rows built from a fixed item layout. A tap on a header goes through
 * dealOhterClick to upTopSelectUI, which sets the selected state of all three header texts in one
 * call.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.view.xlistview.XListView;

public class FindJobActivity extends BaseActivity {


    private ImageButton mImgBtnRight;
    private LinearLayout mLlJob;
    private LinearLayout mLlArea;
    private LinearLayout mLlKungFuSite;
    private TextView mTvJob;
    private TextView mTvArea;
    private TextView mTvKungfuSite;
    private ImageView mImgJob;
    private ImageView mImgArea;
    private ImageView mImgKungfuSite;
    private XListView mListView;
    private TextView mTvTitle;

    @Override
    public int getLayoutID() {

        return R.layout.activity_find_job;
    }

    @Override
    public void initView() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mLlJob = (LinearLayout) findViewById(R.id.ll_job);
        mLlArea = (LinearLayout) findViewById(R.id.ll_area);
        mLlKungFuSite = (LinearLayout) findViewById(R.id.ll_kungfu_site);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mTvKungfuSite = (TextView) findViewById(R.id.tv_kungfu_site);
        mImgJob = (ImageView) findViewById(R.id.img_job);
        mImgArea = (ImageView) findViewById(R.id.img_area);
        mImgKungfuSite = (ImageView) findViewById(R.id.img_kungfu_site);
        mListView = (XListView) findViewById(R.id.listview);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("求职");
        mImgBtnRight.setBackgroundResource(R.mipmap.notice);
    }

    @Override
    public void initData() {

        // The adapter is built here and is held only by the list.
        MyAdapter myAdapter = new MyAdapter();

        mListView.setAdapter(myAdapter);
    }

    @Override
    public void initListener() {

        mLlJob.setOnClickListener(this);
        mLlArea.setOnClickListener(this);
        mLlKungFuSite.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {

        switch (view.getId()) {
            case R.id.ll_job:
                // Toggles this header and clears the others: tapping an unselected job header
                // gives (true, false, false), and tapping it again gives all false.
                upTopSelectUI(!mTvJob.isSelected(), false, false);
                break;
            case R.id.ll_area:
                upTopSelectUI(false, !mTvArea.isSelected(), false);
                break;
            case R.id.ll_kungfu_site:
                upTopSelectUI(false, false, !mTvKungfuSite.isSelected());
                break;
        }

    }

    /**
     * Writes all three states together, so the caller's flags fully define the selection. Only the
     * text views change; the image views are not touched here.
     */
    private void upTopSelectUI(boolean jobFlag, boolean areaFlag, boolean kungfuFlag) {

        mTvJob.setSelected(jobFlag);
        mTvArea.setSelected(areaFlag);
        mTvKungfuSite.setSelected(kungfuFlag);

    }


    /**
     * Reports a fixed count of 20, null items and id 0. Each getView inflates a new row from the
     * item layout and binds no data, so every row looks the same.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = View.inflate(mContext, R.layout.view_listview_item_find_job, null);


            return view;
        }
    }
}
