/*
 * Shows a three-column grid of memory halls fetched page by page from a server, with
 * pull-to-refresh and load-more when scrolling to the bottom. Every load goes through
 * requestMemoryHallList with a flag of "first", "refresh" or "loadingmore". The flag decides
 * whether a loading dialog is shown, how the parsed items are merged into memoryHallBeenList, and
 * which message is posted to the handler. The handler then updates the views: it attaches the
 * adapter, swaps between the grid and the empty-data layout, stops the refresh spinner or notifies
 * the adapter. pageIndex and isLoadingMore are shared between the scroll listener and the network
 * callbacks, and item clicks index into the same list the adapter shows.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.MemoryHallDetailActivity;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.MemoryHallBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own item-click listener, handed to the adapter in the handler, and as its own
 * refresh listener, registered in initListener.
 */
public class MemoryHallFragment extends BaseFragment implements MyViewHolder.MyItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyAdapter myAdapter;

    /**
     * Zero-based page number sent with each request. Refresh resets it to 0, and load more
     * increments it before the request. It is decremented again when the request errors, cannot be
     * parsed or returns an empty page. For example, after pages 0 and 1 it is 1; an empty page 2
     * puts it back to 1, so the next scroll asks for 2 again.
     */
    private int pageIndex = 0;
    /**
     * Number of items asked for per page; it is part of the encrypted payload.
     */
    private int pageSize = 10;
    /**
     * Sent to the server to choose which halls are listed; it must be set through setInheritId
     * before initData runs, otherwise 0 is sent.
     */
    private int inheritId = 0;
    /**
     * Lets only one load-more request run at a time. It is set in the scroll listener and cleared
     * in onError or in the finally block of onResponse.
     */
    private boolean isLoadingMore = false;

    /**
     * Backing list for both the adapter and item clicks. It is replaced on first load and refresh
     * and appended to on load more. The adapter reads this field on each call, so a replacement
     * shows up once the adapter is reattached or notified.
     */
    private List<MemoryHallBean> memoryHallBeenList = new ArrayList<>();
    /**
     * Shown in place of the grid when the first load yields no items.
     */
    private RelativeLayout mRlNoData;


    @Override
    public int getLyoutId() {
        return R.layout.fragment_memory_hall;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        initRecyclerViewState();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
    }


    private void initRecyclerViewState() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView that changes to its items do not change its own size.
        mRecyclerView.setHasFixedSize(true);

    }

    private void initSwipeRefreshLayou() {
        // The refresh spinner cycles through these four colours.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count, and the guard stops the many onScrolled calls near
                // the bottom from each firing a request. The page is bumped first so the request
                // carries the next page number.
                if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                    isLoadingMore = true;
                    pageIndex++;
                    requestMemoryHallList("loadingmore");
                }
            }
        });
    }

    /**
     * 监听当前条目的点击事件
     */
    @Override
    public void onItemClick(View view, long position) {
        Intent intentToDetail = new Intent(mContext, MemoryHallDetailActivity.class);
        // The long position is turned into an int through its string form and indexes the same
        // list the adapter binds, so it matches the tapped cell.
        MemoryHallBean memoryHallBean = memoryHallBeenList.get(Integer.parseInt(String.valueOf(position)));
        // The detail screen receives the hall's numeric ID and its customerID under these two
        // extra keys.
        intentToDetail.putExtra("memoryHallId",memoryHallBean.id);
        intentToDetail.putExtra("memoryHallPhotoId",memoryHallBean.customerID);
        startActivity(intentToDetail);
    }

    /**
     * 当下拉刷新时调用
     */
    @Override
    public void onRefresh() {
        // Restarts from the first page; the result replaces the whole list instead of being
        // appended.
        pageIndex = 0;
        requestMemoryHallList("refresh");
    }

    @Override
    public void initData() {
        // On an empty or unsuccessful first load, the no-data layout is shown instead of the grid.
        requestMemoryHallList("first");
    }

    public void setInheritId(int inheritId) {
        this.inheritId = inheritId;
    }

    /**
     * Lets a caller choose which page the next request sends.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Appends the hall ID, page index and page size to the device parameters, encrypts the string
     * with DESUtil, and posts it as "Datas" with the saved token as "Token". flag should be
     * "first", "refresh" or "loadingmore". Any other value still shows the dialog and sends the
     * request, but posts no handler message on success.
     */
    public void requestMemoryHallList(final String flag) {
        LogUtils.showLog("mrrlb", "请求的传承纪念馆的ID>>>" + inheritId);
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCMartialArtID=").append(inheritId)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("XXXXXXXX", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes carriage returns and line feeds from the encoded text so "Datas" goes out as one
        // line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.MEMORY_HALL_LIST).addParams("Datas", datas);
        // SPUtils is given the context before the token is read.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {


            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Refresh already shows the swipe spinner, so the blocking dialog appears only for
                // first load and load more.
                if (!flag.equals("refresh")) {
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍候...");
                    LoadingUtils.show(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed first load only closes the dialog and leaves the views as they are. A
                // failed load more undoes its page increment and clears the guard so a later
                // scroll can retry.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    pageIndex--;
                    isLoadingMore = false;
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "请求的纪念馆的数据信息>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when "Success" is missing, which is handled like a
                    // server-side failure.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<MemoryHallBean> tempMemoryHallBeanList = new ArrayList<MemoryHallBean>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // A missing "JsonData" array gives an empty list instead of an exception,
                        // and opt getters turn missing fields into "" or 0.
                        for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                            MemoryHallBean memoryHallBean = new MemoryHallBean();
                            JSONObject memeoryHallJsonObject = jsonData.optJSONObject(i);
                            memoryHallBean.customerID = memeoryHallJsonObject.optString("CustomerID");
                            memoryHallBean.customerName = memeoryHallJsonObject.optString("CustomerName");
                            memoryHallBean.id = memeoryHallJsonObject.optInt("ID");
                            memoryHallBean.memo = memeoryHallJsonObject.optString("Memo");
                            memoryHallBean.pic = memeoryHallJsonObject.optString("Pic");
                            tempMemoryHallBeanList.add(memoryHallBean);
                        }
                        if (flag.equals("first")) {
                            // An empty first page hides the grid and shows the no-data layout.
                            if (tempMemoryHallBeanList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                memoryHallBeenList = tempMemoryHallBeanList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            // An empty page marks the end. The user gets a toast and pageIndex
                            // steps back, so the same page is requested on the next scroll.
                            if (tempMemoryHallBeanList.size() == 0) {
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                pageIndex--;
                            } else {
                                memoryHallBeenList.addAll(tempMemoryHallBeanList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            // The refreshed list replaces the old one even when empty; the handler
                            // reattaches the adapter so the grid redraws from it.
                            memoryHallBeenList = tempMemoryHallBeanList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // When Success is false, only the first load switches to the no-data
                        // layout; refresh and load more just show a failure toast.
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On unparsable JSON, refresh stops its spinner with a toast, and load more
                    // steps its page back.
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        pageIndex--;
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Runs on every outcome of onResponse, so the load-more guard is always
                    // cleared and the dialog always closed.
                    if (flag.equals("loadingmore")) {
                        isLoadingMore = false;
                    }
                    LoadingUtils.dismiss();
                }
            }
        });
    }

    /**
     * Binds directly to the outer memoryHallBeenList field. setMyItemClickListener must be called
     * before holders are created, because each ViewHolder receives the listener when it is built.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_memory_hall, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position comes from getItemCount over the same list, so it stays in range as
            // long as the list is not changed without notifying the adapter.
            MemoryHallBean memoryHallBean = memoryHallBeenList.get(position);
            holder.tvName.setText(memoryHallBean.customerName);
            // Picasso is only called when a picture URL exists; if the load fails, the default
            // memory-hall image is shown.
            if (!TextUtils.isEmpty(memoryHallBean.pic)) {
                Picasso.with(mContext).load(memoryHallBean.pic).error(R.mipmap.default_memory_hall).into(holder.imgHeadIcon);
            }

        }

        @Override
        public int getItemCount() {
            // The count follows whichever list object the field holds right now.
            return memoryHallBeenList.size();
        }

        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

        class ViewHolder extends MyViewHolder {
            public ImageView imgHeadIcon;
            public TextView tvName;

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                // Both views are looked up once here, so onBindViewHolder does no view searches.
                imgHeadIcon = (ImageView) itemView.findViewById(R.id.img_head_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * 根据请求结果更新界面：4 首次加载成功，5 刷新成功，6 刷新失败，7 加载更多成功，8 加载更多失败，9 无数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once and reused on later loads.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                    }
                    myAdapter.setMyItemClickListener(MemoryHallFragment.this);
                    // Setting the adapter again rebinds every item from the current list, which is
                    // how a replaced list becomes visible.
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(MemoryHallFragment.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    // Stops the swipe spinner that onRefresh started.
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Load more appends to the list the adapter already reads, so notifying the
                    // existing adapter is enough. This case assumes an earlier first load or
                    // refresh created the adapter.
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    break;
                case FlagUtils.NO_DATAS:
                    // Hides the grid and shows the empty-data layout.
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;


            }
        }
    };
}
