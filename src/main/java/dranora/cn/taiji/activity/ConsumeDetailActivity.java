/*
 * Shows a paged list of account records fetched by posting an encrypted page request with a token,
 * and keeps a date label in step with the topmost visible row. requestConsumeDetail is the one
 * entry point for network loads, tagged "first", "refresh" or "loadingmore". Its callback parses
 * the JSON into ConsumeDetailBean objects, replaces or extends consumeDetailBeenList, and then
 * posts a FlagUtils code to handler. The handler swaps visibility, binds MyAdapter and ends the
 * list's refresh or load-more state. pageIndex is the shared paging cursor: refresh resets it,
 * load-more advances it, and a failed load-more steps it back.
 */
package dranora.cn.taiji.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.ConsumeDetailBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener of both the XListView and the SwipeRefreshLayout, so the single onRefresh
 * restarts paging from page 0 whichever widget triggers it.
 */
public class ConsumeDetailActivity extends BaseActivity implements XListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {


    private XListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvTopTime;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private RelativeLayout mRlNoMsg;

    private MyAdapter myAdapter;
    /**
     * Zero-based page cursor encoded into each request; reset to 0 by onRefresh, incremented by
     * onLoadMore, and decremented again by the handler when a load-more fails, so a retry asks for
     * the same page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Records currently shown. A first load or a refresh replaces this reference with a new list,
     * while load-more appends to it in place, which is why the handler passes it to the adapter
     * with setDatas after each change.
     */
    private List<ConsumeDetailBean> consumeDetailBeenList = new ArrayList<ConsumeDetailBean>();
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Date of the row last written into mTvTopTime; compared on every scroll so the label is only
     * rewritten when the top row's date differs.
     */
    private int topYear;
    private int topMonth;
    private int topDay;

    @Override
    public int getLayoutID() {
        return R.layout.activity_consume_detail;
    }

    /**
     * Looks up all views and configures the list and swipe layout; initTitle, initData and
     * initListener use these fields, so this must run before them.
     */
    @Override
    public void initView() {
        // title
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        // listview
        mListView = (XListView) findViewById(R.id.listview);
        // no msg
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        initXListView();
        // swiperefresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
        // top time
        mTvTopTime = (TextView) findViewById(R.id.tv_top_time);

    }

    private void initSwipeRefreshLayou() {
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initXListView() {
        // Turns on the list's own pull-down refresh and pull-up load-more gestures.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("消费明细");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

        // The "first" flag is what makes the request show the blocking loading dialog and, on an
        // empty result, show the no-data layout instead of the list.
        requestConsumeDetail("first");

    }

    @Override
    public void initListener() {

        // listview
        mListView.setXListViewListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // Only logs the touch-scroll state; every other state is ignored.
                switch (scrollState) {
                    // 当拖拽滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        System.out.println("正在滑动...");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Maps the first visible position to a data index by subtracting the header views,
                // clamped at 0 so a visible header maps to the first record; e.g. with one header
                // and firstVisibleItem 3, record 2's date is used. Nothing happens before the
                // adapter exists, that is, before the first successful load.
                if (myAdapter != null) {
                    ConsumeDetailBean consumeDetailBean = (ConsumeDetailBean) myAdapter.getItem(Math.max(0, firstVisibleItem - mListView.getHeaderViewsCount()));
                    // Rewrites the label only when year, month or day changed, since onScroll
                    // fires many times per gesture.
                    if (consumeDetailBean.year != topYear || consumeDetailBean.month != topMonth || consumeDetailBean.day != topDay) {
                        mTvTopTime.setText(consumeDetailBean.year + "年" + consumeDetailBean.month + "月" + consumeDetailBean.day + "日");
                        topYear = consumeDetailBean.year;
                        topMonth = consumeDetailBean.month;
                        topDay = consumeDetailBean.day;
                    }

                }


            }
        });


    }


    @Override
    public void dealOhterClick(View view) {


    }


    /**
     * Binds ConsumeDetailBean rows with the ViewHolder pattern: a row view is inflated once, its
     * child views are cached in the tag, and recycled views reuse that holder.
     */
    private class MyAdapter extends DefaultBaseAdapter<ConsumeDetailBean> {

        public MyAdapter(List<ConsumeDetailBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_listview_consume_detail, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ConsumeDetailBean consumeDetailBean = datas.get(position);

            holder.tvDesc.setText(consumeDetailBean.recordType);
            holder.tvPayMode.setText(consumeDetailBean.paymentName);
            holder.tvTime.setText(consumeDetailBean.createTime);
            // The sign decides the styling. A negative amount such as "-12.5" is shown as is in
            // red. Anything else, including "0", gets a leading "+" in green, so "8" becomes "+8".
            // The amount string must parse as a number for Double.valueOf.
            if (Double.valueOf(consumeDetailBean.amount) < 0.0) {
                holder.tvMoney.setText(consumeDetailBean.amount);
                holder.tvMoney.setTextColor(Color.RED);
            } else {
                holder.tvMoney.setText("+" + consumeDetailBean.amount);
                holder.tvMoney.setTextColor(Color.GREEN);
            }

            return view;
        }
    }

    @Override
    public void onRefresh() {

        // refresh
        pageIndex = 0;
        // Page 0 plus the "refresh" flag makes the response replace the whole list rather than
        // append to it.
        requestConsumeDetail("refresh");
    }

    @Override
    public void onLoadMore() {

        // loading more
        pageIndex++;
        // The cursor is advanced before the request so the new page index is the one that gets
        // encoded; the handler undoes this if the load fails.
        requestConsumeDetail("loadingmore");
    }

    /**
     * Caches the four text views of one row so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {

        private View view;
        private TextView tvDesc;
        private TextView tvPayMode;
        private TextView tvTime;
        private TextView tvMoney;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvPayMode = (TextView) view.findViewById(R.id.tv_pay_mode);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvMoney = (TextView) view.findViewById(R.id.tv_money);

        }
    }

    /**
     * Appends page index and size to the device parameters from AppContext, encrypts the text with
     * DESUtil, and strips carriage returns and newlines from the encoded output. It then posts the
     * result as form field Datas together with the stored Token. The flag decides whether the
     * dialog appears, how the results merge into consumeDetailBeenList and which handler message
     * is sent.
     */
    private void requestConsumeDetail(final String flag) {

        // normal post request
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize);
        //通过指定的加密方式加密数据
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        //将特殊字符去掉
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Line breaks were removed just before this, so the encoded value goes into the form field
        // as a single line.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CONSUME_DETAIL).addParams("Datas", datas);
        //得到Token
        SPUtils.newIntance(mContext);
        String token = SPUtils.getToken();
        builder
                .addParams("Token", token)
                .build()
                .execute(new StringCallback() {


                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only the first load shows the modal ShapeLoadingDialog; refresh and
                        // load-more rely on the list and swipe indicators. The dialog is created
                        // lazily and then reused.
                        if (flag.equals("first")) {
                            if (shapeLoadingDialog == null) {
                                shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                            }
                            shapeLoadingDialog.setLoadingText("正在加载,请稍后...");
                            shapeLoadingDialog.setCanceledOnTouchOutside(false);
                            shapeLoadingDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        LogUtils.showLog("mrrlb", "获取到的消费记录失败>>>" + e.getMessage());
                        // On a network failure the handler is told to end the pending refresh or
                        // load-more; a failed first load sends no message, so the views stay as
                        // they were.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                        shapeLoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的消费记录是>>>" + response);

                        try {


                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is absent, so a missing flag
                            // takes the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                // 本次获取到的消费记录
                                List<ConsumeDetailBean> tempConsumeList = new ArrayList<ConsumeDetailBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject consumejsonObject = jsonData.optJSONObject(i);
                                    // 解析出一条消费记录
                                    ConsumeDetailBean consumeDetailBean = new ConsumeDetailBean();
                                    consumeDetailBean.amount = consumejsonObject.optString("Amount");
                                    consumeDetailBean.createDate = consumejsonObject.optString("CreateDate");
                                    consumeDetailBean.createTime = consumejsonObject.optString("CreateTime");
                                    consumeDetailBean.month = consumejsonObject.optInt("Month");
                                    // 把年份，和天数也提取出来
                                    String[] split = consumeDetailBean.createTime.split("-");
                                    consumeDetailBean.year = Integer.parseInt(split[0]);
                                    consumeDetailBean.day =Integer.parseInt( split[2].split(" ")[0]);
                                    consumeDetailBean.paymentName = consumejsonObject.optString("PaymentName");
                                    consumeDetailBean.recordType = consumejsonObject.optString("RecordType");

                                    tempConsumeList.add(consumeDetailBean);

                                }

                                // On the first load an empty page shows the no-data layout;
                                // otherwise the parsed list becomes the data set and the adapter
                                // is bound. SET_ADAPTER is only sent with a non-empty list, which
                                // the handler's getItem(0) depends on.
                                if (flag.equals("first")) {

                                    if (tempConsumeList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        consumeDetailBeenList = tempConsumeList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {

                                    // An empty page ends load-more here with a toast and no
                                    // handler message, and pageIndex stays at the page just
                                    // requested.
                                    if (tempConsumeList.size() == 0) {
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        mListView.stopLoadMore();
                                    } else {
                                        consumeDetailBeenList.addAll(tempConsumeList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);


                                    }

                                } else if (flag.equals("refresh")) {
                                    // Refresh replaces the list even when it is empty; the handler
                                    // then shows the no-data layout.
                                    consumeDetailBeenList = tempConsumeList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }

                            } else {

                                // When the server reports failure, a first load shows the no-data
                                // layout, and a refresh or load-more ends its indicator as failed.
                                if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    LoadingUtils.dismiss();
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }

                            }

                        } catch (JSONException e) {
                            // Malformed JSON is handled like a network error for refresh and
                            // load-more.
                            e.printStackTrace();
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {

                            // Runs after success, server failure and parse errors alike, so the
                            // first-load dialog is closed on every response that reaches
                            // onResponse.
                            shapeLoadingDialog.dismiss();
                        }

                    }
                });

    }


    /**
     * Applies the UI change for each FlagUtils code sent by requestConsumeDetail; the list data
     * has already been updated before each message is sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:

                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    // The adapter is created once and reused; setDatas hands it the current list,
                    // which may be a new object after a first load or a refresh.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(consumeDetailBeenList);
                    }
                    myAdapter.setDatas(consumeDetailBeenList);
                    mListView.setAdapter(myAdapter);
                    // Seeds the top date label from the first record so it is correct before any
                    // scroll event.
                    ConsumeDetailBean consumeDetailBean1 = (ConsumeDetailBean) myAdapter.getItem(0);
                    topYear = consumeDetailBean1.year;
                    topMonth = consumeDetailBean1.month;
                    topDay = consumeDetailBean1.day;
                    mTvTopTime.setText(topYear + "年" + topMonth + "月" + topDay + "日");

                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    // refresh
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(consumeDetailBeenList);
                    }

                    // An empty refreshed page hides the list and shows the no-data layout.
                    if (consumeDetailBeenList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                    } else {
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(consumeDetailBeenList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                        ConsumeDetailBean consumeDetailBean = (ConsumeDetailBean) myAdapter.getItem(0);
                        topYear = consumeDetailBean.year;
                        topMonth = consumeDetailBean.month;
                        topDay = consumeDetailBean.day;

                        mTvTopTime.setText(topYear + "年" + topMonth + "月" + topDay + "日");
                    }
                    // Stops the swipe spinner whichever branch ran.
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    // refresh failed
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE:
                    // loading more

                    myAdapter.setDatas(consumeDetailBeenList);
                    // consumeDetailBeenList already holds the appended page; notifying the adapter
                    // updates the rows without setting the adapter again.
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // loading more failed
                    if (pageIndex > 0) {
                        // Steps back the cursor that onLoadMore advanced, so the next attempt
                        // requests the same page; e.g. it goes from 2 to 3 on load and back to 2
                        // on failure. The check keeps it from dropping below 0.
                        pageIndex--;
                    }
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Sent after an empty or failed first load.
                case FlagUtils.NO_DATAS:
                    // no msg
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };

}
