/*
 * Shows a venue's videos as a two-column grid, paged from the server, with pull-to-refresh and
 * load-more on scroll. Every load goes through requestVideoInfo with a flag of "first", "refresh"
 * or "loadingmore". The flag decides whether the page replaces videoList or is appended to it, and
 * how pageIndex is rolled back on failure. The callback never touches views directly: it posts
 * FlagUtils codes to handler, which switches between the grid and the no-data view, creates or
 * reattaches the adapter, and ends the refresh spinner. Tapping a video opens its detail screen
 * with the title and id.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import dranora.cn.taiji.bean.VideoBean;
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

public class BoxingSiteVideoListMoreActivity extends BaseActivity implements MyViewHolder.MyItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private RecyclerView mRecyclerView;

    /**
     * Zero-based page number sent to the server. Load-more raises it before requesting and lowers
     * it again when that page fails or comes back empty, so it always names the last page actually
     * shown.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Set on the UI thread before a load-more request and cleared when the request finishes or
     * fails. Scroll events that arrive meanwhile therefore cannot fire a second request for the
     * next page.
     */
    private boolean isLoadingMore = false;

    private List<VideoBean> videoList = new ArrayList<>();//场馆视频集合
    private String boxingTeacherId;
    private LoadingUtils loadingUtils;//加载动画
    /**
     * -1 when the intent has no "kungfuSiteId" extra; that value is still sent to the server as
     * is.
     */
    private int kungfuSiteId;
    private MyAdapter myAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRlNoData;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_site_video_list;
    }


    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initRecyclerViewState();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("视频课程");
        mRlRight.setVisibility(View.INVISIBLE);
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initRecyclerViewState() {
        // Two columns; the items are laid out row by row and the grid scrolls vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void initData() {
        kungfuSiteId = getIntent().getIntExtra("kungfuSiteId", -1);
        requestVideoInfo("first");
    }

    @Override
    public void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Only downward scrolls count (dy > 0). Example: at the bottom with page 0
                        // shown, pageIndex becomes 1 and page 1 is requested as "loadingmore".
                        if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                            isLoadingMore = true;
                            pageIndex = pageIndex + 1;
                            requestVideoInfo("loadingmore");
                        }
                    }
                });
    }

    private boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    public void dealOhterClick(View view) {

    }

    private void requestVideoInfo(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // The three keys are appended after the device parameters in a fixed order with no
        // separators, then DES-encoded. Page size is always 10.
        sb.append("ZICBDYCMartialClubID=").append(kungfuSiteId)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes any carriage returns and line feeds from the encoded text before it is posted as
        // the "Datas" field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.VIDEO_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("努力加载中,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure always stops the refresh spinner. For load-more it
                        // also undoes the page increment and frees isLoadingMore, so the next
                        // scroll to the bottom asks for the same page again.
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.dismiss();
                        ToastUtils.showNetErrorToast(mContext);
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (flag.equals("loadingmore")) {
                            pageIndex = pageIndex - 1;
                            isLoadingMore = false;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网请求的武馆详情的视频数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // The page is parsed into a separate list first, so videoList only
                                // changes once the flag has decided between replacing and
                                // appending.
                                List<VideoBean> tempVideoList = new ArrayList<>();
                                for (int i = 0; i < jsonData.length(); i++) {
                                    VideoBean videoBean = new VideoBean();
                                    JSONObject videoJsonObject = jsonData.optJSONObject(i);
                                    videoBean.id = videoJsonObject.optInt("ID");
                                    videoBean.parentID = videoJsonObject.optInt("ParentID");
                                    videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                                    videoBean.playTime= videoJsonObject.optString("PlayTimes");
                                    videoBean.videoTitle= videoJsonObject.optString("VideoTitle");
                                    videoBean.videoUrl= videoJsonObject.optString("VideoUri");
                                    tempVideoList.add(videoBean);
                                }
                                if (flag.equals("first")) {
                                    // An empty first page shows the no-data view, and no adapter
                                    // is created.
                                    if (tempVideoList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        // The adapter reads the videoList field on each call, so
                                        // replacing the field here is enough for it to see the new
                                        // data.
                                        videoList = tempVideoList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }

                                } else if (flag.equals("loadingmore")) {
                                    if (tempVideoList.size() == 0) {
                                        // An empty page means there is nothing more to load:
                                        // pageIndex drops back, and the list and adapter stay as
                                        // they are.
                                        pageIndex = pageIndex - 1;
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                    } else {
                                        videoList.addAll(tempVideoList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // Refresh replaces the list even when the page is empty. It
                                    // always reports REFRESH_DATAS_COMPLETE, which shows the grid
                                    // rather than the no-data view.
                                    videoList = tempVideoList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }

                            } else {
                                // Success false and bad JSON (below) are handled the same way: a
                                // first load shows no-data, a refresh reports failure, and
                                // load-more lowers pageIndex before reporting failure.
                                if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    pageIndex = pageIndex - 1;
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                pageIndex = pageIndex - 1;
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Clearing the flag in finally re-enables load-more whatever the
                            // outcome of the parse.
                            if (flag.equals("loadingmore")) {
                                isLoadingMore = false;
                            }
                            //关闭loading对话框
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view, long postion) {
        Intent intentToVideoDetail = new Intent(mContext, BoxingTeacherVideoListDetailActivity.class);
        // The long position goes through its decimal string back to an int, so 3L becomes index 3
        // in videoList.
        VideoBean videoBean = videoList.get(Integer.parseInt(String.valueOf(postion)));
        intentToVideoDetail.putExtra("title", videoBean.videoTitle);
        intentToVideoDetail.putExtra("id", videoBean.id);
        startActivity(intentToVideoDetail);
    }

    @Override
    public void onRefresh() {
        //加载第一页，请求新数据
        pageIndex = 0;
        requestVideoInfo("refresh");
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Must be set before the RecyclerView creates holders, because each holder is given the
         * listener when it is built; handler sets it right after creating the adapter.
         */
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_videos_list, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds straight from the activity's current videoList, so the item count and the
            // contents always follow that field.
            VideoBean videoBean = videoList.get(position);
            holder.coverView.loadPhoto(videoBean.imgUrl);
            holder.tvVideoTitle.setText(videoBean.videoTitle);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }


        class ViewHolder extends MyViewHolder {

            public CoverView coverView;
            public TextView tvVideoTitle;//场馆视频标题

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                coverView = (CoverView) itemView.findViewById(R.id.converview);
                tvVideoTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }

        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }
    }


    /**
     * Created on the thread that builds the activity, so the callback's messages are handled
     * there, where the views are changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //第一次请求数据成功
                case FlagUtils.SET_ADAPTER:
                    //显示信息
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    //请求第一页数据成功
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingSiteVideoListMoreActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                // A successful refresh also brings the grid back if a first load had shown the
                // no-data view; that is why the adapter may need creating here too.
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新成功，关闭刷新状态
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingSiteVideoListMoreActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Only reached after a page was appended, which happens only after a first
                    // load or refresh had already created myAdapter.
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    break;
                // Hides the grid and shows the no-data layout; only first-load failures and empty
                // first pages post this code.
                case FlagUtils.NO_DATAS:
                    //显示无数据页面
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
