/*
 * Shows the shopping cart screen as a list of ten rows with no data behind them, plus a select-all
 * button and a pay button. The select-all button toggles its selected state, copies it into
 * isSelectAll and redraws the list, so every row's select button shows the same state. Pay opens
 * CommitOrderActivity.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.view.xlistview.XListView;

public class MallCarActivity extends BaseActivity {
    private Button mBtnSelectAll;
    private TextView mTvPay;
    private XListView mListView;
    private MyAdapter myAdapter;
    /**
     * Read by MyAdapter.getView to set each row's select button; changed only through
     * setAllSelect.
     */
    private boolean isSelectAll;

    @Override
    public int getLayoutID() {
        return R.layout.activity_mall_car;
    }

    @Override
    public void initView() {
        mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        mListView = (XListView) findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
    }

    @Override
    public void initListener() {
        mBtnSelectAll.setOnClickListener(this);
        mTvPay.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                // Toggles the button first, so setAllSelect reads the new state.
                mBtnSelectAll.setSelected(!mBtnSelectAll.isSelected());
                setAllSelect();
                break;
            case R.id.tv_pay:
                Intent intentToPay = new Intent(mContext, CommitOrderActivity.class);
                startActivity(intentToPay);
                break;
        }
    }

    private void setAllSelect() {
        if (mBtnSelectAll.isSelected()) {
            isSelectAll = true;
        } else {
            isSelectAll = false;
        }
        // Redrawing makes getView run again for the visible rows, which copies isSelectAll onto
        // each row.
        myAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count is fixed at 10; getItem returns null and every id is 0.
            return 10;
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

            // A new row is inflated on every call and convertView is ignored, so a row's select
            // state comes only from isSelectAll.
            View view = View.inflate(mContext, R.layout.view_item_listview_mall_car, null);
            Button btnSelect = (Button) view.findViewById(R.id.btn_select);
            btnSelect.setSelected(isSelectAll);
            return view;
        }
    }
}
