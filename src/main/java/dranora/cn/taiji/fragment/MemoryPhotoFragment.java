/*
 * Shows a memorial hall's photo set as a three-column grid that loads from the server page by
 * page, and opens a detail screen for the tapped photo. setMemoryHallId stores the id and sends
 * the first request. Pull-to-refresh resets to page 0, and scrolling down to the bottom asks for
 * the next page. requestMemoryPhotoList tags each call as "first", "refresh" or "loadingmore",
 * parses the reply in its callback and posts a message code to the handler, which then updates the
 * views, the adapter and the paging flags. The callback, the adapter and the click handler all
 * share memoryHallPhotoBeanList.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.MemoryHallPhotoDetailActivity;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.MemoryHallPhotoBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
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
 * description: 纪念馆详情--图集
 */
public class MemoryPhotoFragment extends BaseFragment implements MyViewHolder.MyItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    //SwipeRefreshLayout
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mRecyclerView;
    private MyAdapter myAdapter;

    /**
     * Empty-state view that the NO_DATAS message shows in place of the grid when the first load
     * fails or returns nothing.
     */
    private RelativeLayout mRlNoData;

    //分页参数
    private int pageIndex = 0;
    /**
     * Sent with every request. A page shorter than this does not stop paging; only an empty
     * load-more page sets hasMoreData to false.
     */
    private int pageSize = 10;
    /**
     * Blocks duplicate load-more requests while one is in flight. The scroll listener sets it; the
     * handler clears it on load-more success or failure, and the callback clears it directly when
     * a page comes back empty.
     */
    private boolean isLoadingMore = false;
    /**
     * Becomes false once a load-more page returns no items, which stops further scroll-triggered
     * requests until onRefresh sets it back to true.
     */
    private boolean hasMoreData = true;

    /**
     * Sent as CustomerID in every request; it stays null until setMemoryHallId is called.
     */
    private String memoryHallPhotoId; //纪念馆图集的ID号

    /**
     * The first and refresh replies replace this reference, while load-more appends to it. The
     * adapter reads the field on every call, so it sees a replaced list once it is attached again.
     */
    private List<MemoryHallPhotoBean> memoryHallPhotoBeanList = new ArrayList<>();
    @Override
    public int getLyoutId() {
        return R.layout.fragment_memory_photo;
    }

    @Override
    public void initView(View view) {
        //获取控件
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        //设置RecyclerView状态
        initRecyclerViewState();

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();

        mRlNoData = (RelativeLayout)view.findViewById(R.id.rl_no_data);
    }

    /**
     * Lays items out in three columns, filled row by row while scrolling vertically.
     */
    private void initRecyclerViewState() {
        //设置管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void initSwipeRefreshLayou() {
        // 设置下拉进度的主题颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void initListener() {
        // 下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //recyclerview滑动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only on downward scrolls that reach the bottom, while no load is running
                // and more pages may exist.
                if (dy > 0 && !isLoadingMore && hasMoreData && MyUtils.isSlideToBottom(mRecyclerView)) {
                    //滑到底部时请求下一页
                    isLoadingMore = true;
                    // The page number advances before the request is sent, and
                    // LOADING_MORE_COMPLETE_FALSE rolls it back. Example: after page 0 a scroll
                    // asks for page 1; if that fails, pageIndex returns to 0 and the next scroll
                    // asks for page 1 again.
                    pageIndex = pageIndex + 1;
                    requestMemoryPhotoList("loadingmore");
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Starts the first load, whose handler message touches mRecyclerView and mRlNoData, so it is
     * expected to run after initView.
     */
    public void setMemoryHallId(String memoryHallPhotoId) {
        this.memoryHallPhotoId = memoryHallPhotoId;
        LogUtils.showLog("mrrlb","纪念馆图集的ID>>>" + memoryHallPhotoId);
        requestMemoryPhotoList("first");
    }

    //RecyclerView点击事件回调
    @Override
    public void onItemClick(View view, long position) {
        // The long position is turned into an int index into the current list, and that photo's
        // url goes to the detail screen.
        Intent intentToDetail = new Intent(mContext, MemoryHallPhotoDetailActivity.class);
        intentToDetail.putExtra("memoryHallPhotoUrl",
                memoryHallPhotoBeanList.get(Integer.parseInt(String.valueOf(position))).url);
        startActivity(intentToDetail);
    }

    //SwipeRefreshLayout下拉刷新
    @Override
    public void onRefresh() {
        // Going back to page 0 and re-enabling paging lets the refresh reply replace the whole
        // list.
        pageIndex = 0;
        hasMoreData = true;
        requestMemoryPhotoList("refresh");
    }

    /**
     * Builds the request from the device parameters returned by AppContext.firstGetData, followed
     * by the CustomerID, PageIndex and PageSize pairs, each preceded by the ZICBDYC marker. It
     * encodes the string with DESUtil, posts it as Datas together with the stored Token, and
     * answers every outcome with a handler message chosen by flag.
     */
    private void requestMemoryPhotoList(final String flag) {

        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=").append(memoryHallPhotoId)
                .append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removing every carriage return and line feed sends the encoded value as one unbroken
        // form field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.MEMORY_HALL_PHOTO_LIST)
                .addParams("Datas", datas);
        // SPUtils gets the context before getToken reads the stored token.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    // A network failure maps each flag to the matching failure message, the same
                    // way an unsuccessful reply does.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的纪念馆图集数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean returns false when the Success key is missing, so such a
                            // reply takes the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<MemoryHallPhotoBean> tempMemoryHallPhotoBeanListList = new ArrayList<MemoryHallPhotoBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing JsonData array leaves the list empty instead of
                                // throwing.
                                for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                    MemoryHallPhotoBean memoryHallPhotoBean = new MemoryHallPhotoBean();
                                    JSONObject photojsonObject = jsonData.optJSONObject(i);
                                    memoryHallPhotoBean.customerID = photojsonObject.optString("CustomerID");
                                    memoryHallPhotoBean.picUri = photojsonObject.optString("PicUri");
                                    memoryHallPhotoBean.url = photojsonObject.optString("Url");
                                    tempMemoryHallPhotoBeanListList.add(memoryHallPhotoBean);
                                }
                                if (flag.equals("first")) {
                                    // An empty first page shows the empty-state view instead of
                                    // the grid.
                                    if (tempMemoryHallPhotoBeanListList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        memoryHallPhotoBeanList = tempMemoryHallPhotoBeanListList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    // An empty load-more page ends paging here. No handler message
                                    // is sent, so isLoadingMore must be cleared directly.
                                    if (tempMemoryHallPhotoBeanListList.size() == 0) {
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        hasMoreData = false;
                                        isLoadingMore = false;
                                    } else {
                                        memoryHallPhotoBeanList.addAll(tempMemoryHallPhotoBeanListList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // A refresh replaces the list even when the reply is empty,
                                    // and the grid stays visible.
                                    memoryHallPhotoBeanList = tempMemoryHallPhotoBeanListList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else {
                                if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed as JSON is treated like an
                            // unsuccessful reply for each flag.
                            e.printStackTrace();
                            if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }
                    }
                });
    }

    //RecyclerView适配器
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Passed to each ViewHolder when it is created, so it must be set before the adapter is
         * attached; the handler sets it right after constructing the adapter.
         */
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_memory_hall_photo, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MemoryHallPhotoBean memoryHallPhotoBean = memoryHallPhotoBeanList.get(position);
            // Picasso loads the thumbnail from picUri and shows the default image if loading
            // fails.
            Picasso.with(mContext).load(memoryHallPhotoBean.picUri).error(R.mipmap.default_taiji).into(holder.imgPhoto);
        }

        @Override
        public int getItemCount() {
            return memoryHallPhotoBeanList.size();
        }

        /**
         * 设置条目点击事件
         *
         * @param myItemClickListener
         */
        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

        class ViewHolder extends MyViewHolder {

            public ImageView imgPhoto;

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                imgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);
            }
        }
    }

    /**
     * A Handler built with no looper binds to the thread that creates the fragment, so the network
     * callbacks' messages run their view updates on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER://第一次获取数据成功且非空
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);

                    // The adapter is created once, but it is attached again each time, so a newly
                    // assigned list is read from the start.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(MemoryPhotoFragment.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE://下拉刷新获得数据，刷新
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(MemoryPhotoFragment.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://下拉刷新操作失败
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE://上拉加载更多
                    // Clearing the flag lets the next bottom scroll request another page, and
                    // notifyDataSetChanged shows the appended items.
                    isLoadingMore = false;
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://上拉加载更多失败
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    // Undoes the page advance made in onScrolled, so the next scroll asks for the
                    // same page again.
                    pageIndex = pageIndex - 1;
                    isLoadingMore = false;
                    break;
                case FlagUtils.NO_DATAS://第一次获取数据为空或失败
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
