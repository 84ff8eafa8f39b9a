/*
 * Shows the teaching videos as a two-column grid that loads ten items per page from a POST
 * endpoint, with pull-to-refresh and loading of the next page when scrolled to the bottom.
 * requestTeachList builds an encoded request from the device parameters and pageIndex. Its
 * callback parses the JSON into VideoBean objects and, according to its flag ("first", "refresh"
 * or "loadingmore"), replaces or extends videoList, then posts a FlagUtils code to handler.
 * handler makes every view change. MyAdapter and onItemClick both read the videoList field, so
 * taps index the same list the grid shows.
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
import dranora.cn.taiji.activity.CourseDetailActivity2;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.VideoBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学视频fragment
 */
public class TeachFragment extends BaseFragment implements MyViewHolder.MyItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRlNoData;

    /**
     * Zero-based page requested next. onScrolled increments it before a load-more request, and it
     * is decremented again when that page comes back empty or fails, so the same page is asked for
     * on the next try.
     */
    private int pageIndex = 0;
    /**
     * Page size sent with every request.
     */
    private int pageSize = 10;
    /**
     * Set when a scroll-triggered load starts and cleared when its response or error arrives.
     * onScrolled fires many times per gesture, so this keeps a second load-more request from
     * starting while one is pending.
     */
    private boolean isLoadingMore = false;
    private MyAdapter myAdapter;
    /**
     * Backing list for the grid. The first load and refresh assign a new list to this field, while
     * load-more appends to the existing one.
     */
    private List<VideoBean> videoList = new ArrayList<>();

    @Override
    public int getLyoutId() {
        return R.layout.view_recyclerview;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        initRecyclerViewState();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();

        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initRecyclerViewState() {
        // Vertical grid with two columns, one VideoBean per cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relayout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void initListener() {
        // Pull-to-refresh calls onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A load starts only on a downward scroll (dy > 0) that reaches the bottom as
                // judged by MyUtils.isSlideToBottom, and only while no other load-more is pending.
                if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                    isLoadingMore = true;
                    // The page advances before the request because requestTeachList reads
                    // pageIndex when it builds the body. For example, after page 0 has loaded,
                    // this requests page 1.
                    pageIndex++;
                    requestTeachList("loadingmore");
                }
            }
        });
    }

    @Override
    public void initData() {
        //去获得教学视频列表
        requestTeachList("first");
    }

    @Override
    public void onItemClick(View view, long postion) {
        Intent intentToVideoDetail = new Intent(mContext, CourseDetailActivity2.class);
        // The long position is turned into an int index through its decimal string. It indexes
        // videoList, the same list the adapter binds.
        VideoBean videoBean = videoList.get(Integer.valueOf(String.valueOf(postion)));
        // The detail activity receives the video's id and parentID as the "videoId" and "parentId"
        // extras.
        intentToVideoDetail.putExtra("videoId", videoBean.id);
        intentToVideoDetail.putExtra("parentId", videoBean.parentID);
        startActivity(intentToVideoDetail);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts paging at page 0, and its response replaces videoList instead of
        // appending to it.
        pageIndex = 0;
        requestTeachList("refresh");
    }

    /**
     * 请求教学视频列表
     */
    private void requestTeachList(final String flag) {
        //公共的head信息
        String deviceParams = AppContext.firstGetData(mContext);
        // The device parameter string gets the video type, page index and page size appended with
        // no separators. For example, page 0 gives deviceParams +
        // "ZICBDYCVideoType=1ZICBDYCPageIndex=0ZICBDYCPageSize=10".
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCVideoType=").append(1)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        // The whole plain string is DES-encoded by DESUtil with the key literal given here.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Carriage returns and newlines are removed from the encoded text so it is sent as one
        // unbroken form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        // The encoded body goes in the form field "Datas" of a POST to the video list URL.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.VIDEO_LIST).addParams("Datas", datas);
        // SPUtils.newIntance is called with the context before SPUtils.getToken reads the token
        // that is sent as "Token".
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed first load posts nothing. A failed refresh stops the spinner,
                        // and a failed load-more rolls back pageIndex through handler.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            // Cleared so that the next bottom scroll can retry.
                            isLoadingMore = false;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "教学视频列表数据信息>>>" + response);
                        if (flag.equals("loadingmore")) {
                            // Cleared before parsing, so a later scroll can start another load
                            // whatever the outcome below.
                            isLoadingMore = false;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean gives false when "Success" is missing or not a boolean,
                            // which takes the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<VideoBean> tempVideoList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing "JsonData" array leaves tempVideoList empty instead of
                                // throwing.
                                for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                    VideoBean videoBean = new VideoBean();
                                    JSONObject videoJsonObject = jsonData.optJSONObject(i);
                                    videoBean.id = videoJsonObject.optInt("ID");
                                    videoBean.parentID = videoJsonObject.optInt("ParentID");
                                    videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                                    videoBean.playTime = videoJsonObject.optString("PlayTimes");
                                    videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                                    videoBean.videoUrl = videoJsonObject.optString("VideoUri");
                                    tempVideoList.add(videoBean);
                                }
                                LogUtils.showLog("mrrlb", "整理好的教学视频集合>>>" + tempVideoList.toString());

                                if (flag.equals("first")) {
                                    // A first load with zero items shows the no-data layout
                                    // instead of an empty grid.
                                    if (tempVideoList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        videoList = tempVideoList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    if (tempVideoList.size() == 0) {
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        // An empty page means the end was reached. The increment
                                        // from onScrolled is undone, so the next bottom scroll
                                        // asks for the same page again.
                                        pageIndex--;
                                    } else {
                                        // The new items go into the list object the adapter
                                        // already reads, and handler then notifies the adapter.
                                        videoList.addAll(tempVideoList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // Refresh replaces the list even when the result is empty, so
                                    // an empty result shows an empty grid, not the no-data layout.
                                    videoList = tempVideoList;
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
                            e.printStackTrace();
                            // Malformed JSON goes through onError with a null call, so it is
                            // handled like a network failure for the same flag.
                            onError(null, e, id);
                        }
                    }
                });
    }

    /**
     * The network callback only posts FlagUtils codes, and all view changes happen here. The
     * Handler is built with the no-argument constructor, so it is bound to the looper of the
     * thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);

                    // The adapter is created once and then reused. Setting it again makes the grid
                    // rebind from the current videoList, which matters after a new list has been
                    // assigned.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(TeachFragment.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(TeachFragment.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    // Ends the pull-to-refresh spinner once the new data is attached.
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE:
                    // The appended items are already in videoList, so a full notify rebinds the
                    // grid with them.
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment made before the request, so the failed page is
                    // requested again on the next try.
                    pageIndex--;
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    break;

                case FlagUtils.NO_DATAS:
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Binds the items of videoList to course cards. Each ViewHolder gets the click listener when
     * it is created.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Must be set before the first onCreateViewHolder, because each ViewHolder takes the
         * listener at construction.
         */
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout is inflated without a parent view.
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_course, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VideoBean videoBean = videoList.get(position);
            // An image is requested only when a URL is present. Picasso shows vedio_icon while the
            // image loads and when loading fails.
            if (!TextUtils.isEmpty(videoBean.imgUrl)) {
                Picasso.with(mContext)
                        .load(videoBean.imgUrl)
                        .error(R.mipmap.vedio_icon)
                        .placeholder(R.mipmap.vedio_icon)
                        .into(holder.imgVideoBg);
            }
            holder.tvVideoTitle.setText(videoBean.videoTitle);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

        /**
         * MyViewHolder receives the listener for click handling. This class only looks up the
         * thumbnail and title views.
         */
        class ViewHolder extends MyViewHolder {
            public ImageView imgVideoBg;
            public TextView tvVideoTitle;

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                imgVideoBg = (ImageView) itemView.findViewById(R.id.img_vedio_bg);
                tvVideoTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
            }
        }
    }
}
