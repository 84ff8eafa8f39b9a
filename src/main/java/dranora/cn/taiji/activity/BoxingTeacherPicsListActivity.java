/*
 * Lists one teacher's picture sets in a two-column grid with pull-to-refresh and paging on scroll.
 * requestDatas runs with one of three flags: "first" from initData, "refresh" from onRefresh, or
 * "loadingmore" from the scroll listener. Its callback parses the reply into CoverBean objects and
 * sends a FlagUtils message to handler. The handler then updates the views, the adapter, the
 * refresh spinner and the paging state. pageIndex and isLoadingMore are shared by the scroll
 * listener, the callback and the handler. Tapping a set opens BoxingTeacherPicsDetailActivity with
 * that set's title and id.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.CoverBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CoverView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxingTeacherPicsListActivity extends BaseActivity implements
        MyViewHolder.MyItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingUtils loadingUtils;
    private RelativeLayout mRlNoData;
    /**
     * Read from the "id" extra in initData and sent with every page request.
     */
    private String boxingTeacherId;
    private MyAdapter myAdapter;
    private final int pageSize = 10;
    /**
     * Zero-based page number. It starts at 0, onRefresh resets it to 0, and load-more raises it by
     * one.
     */
    private int pageIndex = 0;
    /**
     * Blocks overlapping load-more requests. The scroll listener sets it, and it is cleared when a
     * load-more succeeds, fails or returns no items.
     */
    private boolean isLoadingMore = false;
    /**
     * The first load and refresh replace this list, while load-more appends to it. The adapter and
     * onItemClick both index into it.
     */
    private List<CoverBean> coverList = new ArrayList<>();
    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_pics_list;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        //ReCyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initRecyclerViewState();
        //SwipRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();

        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

    }

    /**
     * 初始化swiperefresh下拉刷新
     */
    private void initSwipeRefreshLayou() {
        // The refresh spinner cycles through these four colours.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * 初始化recyclerview展示方式
     */
    private void initRecyclerViewState() {
        // Two cells per row with vertical scrolling.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void initTitle() {
        mRlRight.setVisibility(View.INVISIBLE);
        // String concatenation turns a missing "name" extra into the text "null" before the
        // suffix.
        mTvTitle.setText(getIntent().getStringExtra("name") + "的图集");
    }

    @Override
    public void initData() {
        boxingTeacherId = getIntent().getStringExtra("id");
        // Uses the "first" flag, so a failed or empty first page shows the no-data view rather
        // than a toast.
        requestDatas("first");
    }

    @Override
    public void initListener() {
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only on a downward scroll that reaches the bottom while no load-more is
                // pending. From page 0 the first such scroll sets pageIndex to 1 and sets the
                // flag, and later scroll events are ignored until the flag clears.
                if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                    isLoadingMore = true;
                    pageIndex++;
                    requestDatas("loadingmore");
                }
            }
        });
    }

    @Override
    public void dealOhterClick(View view) {

    }

    /**
     * 获取拳师图集列表
     */
    private void requestDatas(final String flag) {

        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // The fields are concatenated without separators. Id "abc" on page 2 appends
        // "ZICBDYCCustomerID=abcZICBDYCPageIndex=2ZICBDYCPageSize=10" after the device parameters.
        sb.append("ZICBDYCCustomerID=").append(boxingTeacherId)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        SPUtils.newIntance(mContext);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());// 加密参数
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every carriage return and line feed from the encrypted text so it is sent as one
        // form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_PHOTO_LIST);
        builder.addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken());
        builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only a refresh shows the loading view, yet onError and the response's
                        // finally block dismiss it for every flag.
                        if (flag.equals("refresh")) {
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.show(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb", "拳师轮播图请求失败" + e.getMessage());
                        // Maps the failure to the message matching the request's flag, so each
                        // caller undoes its own state.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        } else if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        }
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "拳师图集数据json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                // Items are parsed into a temporary list so coverList is left
                                // untouched until the flag decides whether to replace it, append
                                // to it, or ignore the result.
                                List<CoverBean> tempCoverList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    CoverBean coverBean;
                                    JSONObject coverJSONObject = jsonData.optJSONObject(i);
                                    coverBean = new CoverBean();
                                    coverBean.customerID = coverJSONObject.optString("CustomerID");
                                    coverBean.picUri = coverJSONObject.optString("PicUri");
                                    coverBean.picTitle = coverJSONObject.optString("PicTitle");
                                    coverBean.url = coverJSONObject.optString("Url");
                                    // optInt gives 0 when "CustomerPicsId" is missing. This id
                                    // becomes the "picsID" extra for the detail screen.
                                    coverBean.customerPicsId = coverJSONObject.optInt("CustomerPicsId");
                                    tempCoverList.add(coverBean);
                                }
                                if (flag.equals("first")) {
                                    if (tempCoverList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        coverList = tempCoverList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    // An empty page undoes the increment so the next bottom scroll
                                    // asks for the same page again. For example, an empty page 3
                                    // returns pageIndex to 2. No handler message is sent here, so
                                    // the flag is cleared directly.
                                    if (tempCoverList.size() == 0) {
                                        pageIndex--;
                                        isLoadingMore = false;
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                    } else {
                                        coverList.addAll(tempCoverList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // A refresh replaces the list even when it comes back empty,
                                    // which leaves an empty grid rather than the no-data view.
                                    coverList = tempCoverList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error follows the same flag-to-message mapping as onError.
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            } else if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            }
                        } finally {
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view, long postion) {
        Intent intent = new Intent(mContext, BoxingTeacherPicsDetailActivity.class);
        // Converts the long position to an int through its string form to index coverList.
        CoverBean coverBean = coverList.get(Integer.valueOf(String.valueOf(postion)));
        intent.putExtra("title", coverBean.picTitle);
        intent.putExtra("picsID", coverBean.customerPicsId);
        startActivity(intent);
    }

    /**
     * Built during activity construction, so messages are handled on the main thread's looper,
     * where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First successful load. Shows the grid, hides the no-data view, and creates the
                // adapter once with its click listener set before it is attached.
                case FlagUtils.SET_ADAPTER:
                    //首次加载成功
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingTeacherPicsListActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                // Same as the first load, then stops the refresh spinner.
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingTeacherPicsListActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Keeps the current list and only stops the spinner.
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新失败
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Clears the guard, then redraws the whole grid, including the newly appended
                    // items.
                    isLoadingMore = false;
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the scroll listener's increment so the failed page is requested again
                    // on the next bottom scroll.
                    pageIndex--;
                    isLoadingMore = false;
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    break;
                case FlagUtils.NO_DATAS:
                    // Hides the grid and shows the no-data view in its place.
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Restarts from page 0 so later load-more requests continue from page 1.
        pageIndex = 0;
        requestDatas("refresh");
    }


    /**
     * Reads the coverList field on every call, so a list swapped in by a refresh is picked up once
     * the adapter is attached again.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private MyViewHolder.MyItemClickListener myItemClickListener = null;


        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            // Inflated without a parent, so the grid's layout params are applied when the item is
            // attached.
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_pics_list, null);
            MyAdapter.ViewHolder holder = new MyAdapter.ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            CoverBean coverBean = coverList.get(position);
            // CoverView loads the cover image from picUri, and the set title is shown below it.
            holder.coverView.loadPhoto(coverBean.picUri);
            holder.tvTitle.setText(coverBean.picTitle);
        }

        @Override
        public int getItemCount() {
            return coverList.size();
        }


        public void setMyItemClickListener(MyViewHolder.MyItemClickListener
                                                   myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }


        /**
         * Holds the cover view and title view, and passes the click listener to MyViewHolder,
         * which reports taps.
         */
        class ViewHolder extends MyViewHolder {

            private CoverView coverView;
            private TextView tvTitle;

            public ViewHolder(View itemView, MyViewHolder.MyItemClickListener
                    listener) {
                super(itemView, listener);
                coverView = (CoverView) itemView.findViewById(R.id.converview);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
