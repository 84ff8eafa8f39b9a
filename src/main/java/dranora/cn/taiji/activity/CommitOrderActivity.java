/*
 * Shows an order-confirmation screen: a ListView with an inflated header and footer around rows
 * from a fixed-count adapter, plus three payment options. A click on an option's container is
 * handled by dealOhterClick, which calls updatePayUI with exactly one flag set to true. The
 * balance option is selected by default during initView.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dranora.cn.taiji.R;

public class CommitOrderActivity extends BaseActivity {

    private TextView mTvTitle;
    private ImageButton mImaBtnRight;
    private ListView mListView;
    private LinearLayout mLlMyMoneyPay;
    private LinearLayout mLlWeichatPay;
    private LinearLayout mLlAlipay;
    private Button mBtnMyMoneyPay;
    private Button mBtnWeichatPay;
    private Button mBtnAlipay;


    @Override
    public int getLayoutID() {
        return R.layout.activity_commit_order;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImaBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (ListView) findViewById(R.id.listview);
        // Header and footer are added here, before initData sets the adapter.
        addListViewHeadViewAndFootView();
        mLlMyMoneyPay = (LinearLayout) findViewById(R.id.ll_my_money_pay);
        mLlWeichatPay = (LinearLayout) findViewById(R.id.ll_weichat_pay);
        mLlAlipay = (LinearLayout) findViewById(R.id.ll_alipay);

        mBtnMyMoneyPay = (Button) findViewById(R.id.btn_my_money_pay);
        mBtnWeichatPay = (Button) findViewById(R.id.btn_weichat_pay);
        mBtnAlipay = (Button) findViewById(R.id.btn_alipay);

        initDefaultPayUI();
    }

    private void initDefaultPayUI() {
        // Flags are in the order balance, WeChat, Alipay.
        updatePayUI(true, false, false);
    }

    private void addListViewHeadViewAndFootView() {
        View headView = View.inflate(mContext, R.layout.view_listview_head_commit_order, null);
        View footView = View.inflate(mContext, R.layout.view_listview_foot_commit_order, null);
        mListView.addHeaderView(headView);
        mListView.addFooterView(footView);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("确认订单");
        mImaBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        MyAdapter myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
    }

    @Override
    public void initListener() {
        // Registers the activity as the listener for the three option containers. dealOhterClick
        // maps each container id to its selection.
        mLlMyMoneyPay.setOnClickListener(this);
        mLlWeichatPay.setOnClickListener(this);
        mLlAlipay.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.ll_alipay:
                updatePayUI(false, false, true);
                break;
            case R.id.ll_my_money_pay:
                updatePayUI(true, false, false);
                break;
            case R.id.ll_weichat_pay:
                updatePayUI(false, true, false);
                break;
        }
    }

    /**
     * Sets the selected state of all three buttons at once, so passing exactly one true flag
     * leaves a single option highlighted.
     */
    private void updatePayUI(boolean myMoneyFlag, boolean weichatFlag, boolean alipayFlag) {
        mBtnMyMoneyPay.setSelected(myMoneyFlag);
        mBtnWeichatPay.setSelected(weichatFlag);
        mBtnAlipay.setSelected(alipayFlag);
    }

    /**
     * Shows 8 rows of the same inflated layout with no data bound. getItem and getItemId return
     * null and 0.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 8;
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
            // Inflates a new row on every call and does not reuse convertView.
            View view = View.inflate(mContext, R.layout.view_item_listview_commit_order, null);
            return view;
        }
    }
}
