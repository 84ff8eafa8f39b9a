/*
 * Shows a two-column grid of videos that belong to one parent list, whose id and title come from
 * the launching Intent. requestVideoList builds a parameter string, encrypts it with DESUtil and
 * posts it with the saved token. Its flag argument ("first", "refresh" or "loadingmore") decides
 * whether the parsed VideoBean list replaces or extends videoList, and which FlagUtils message is
 * sent to the Handler. The Handler then switches between the grid and the no-data view, attaches
 * the adapter, stops the refresh spinner or notifies the adapter. pageIndex and isLoadingMore are
 * shared by the scroll listener, onRefresh and the request callbacks, and are rolled back when a
 * load-more request fails or returns nothing.
 */
package dranora.cn.taiji.activity;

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
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.VideoBean;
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

public class BoxingTeacherVideoListDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MyViewHolder.MyItemClickListener {

    private RecyclerView mRecyclerView;
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LoadingUtils loadingUtils;
    private MyAdapter myAdapter;
    /**
     * Parent list id read from the "id" extra; it is -1 when the extra is absent and is sent as
     * ParentID unchanged.
     */
    private int videoListId;
    /**
     * Zero-based page sent as PageIndex. It is incremented before a load-more request and
     * decremented again when that request fails or returns no rows, so the next scroll asks for
     * the same page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private List<VideoBean> videoList = new ArrayList<>();
    private RelativeLayout mRlNoData;
    /**
     * Set by the scroll listener before a load-more request and cleared in the callback, so
     * further scrolling cannot start a second load-more while one is pending.
     */
    private boolean isLoadingMore = false;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_video_list_detail;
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

    private void initRecyclerViewState() {
        // Two columns per row, so a full page of 10 videos fills 5 rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // Must be read before requestVideoList, which puts videoListId into the request.
        videoListId = getIntent().getIntExtra("id", -1);
        requestVideoList("first");
    }

    @Override
    public void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls that reach the bottom start paging. For example, with
                // pageIndex at 0 this requests page 1.
                if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView))
                {
                    isLoadingMore = true;
                    pageIndex++;
                    requestVideoList("loadingmore");
                }

            }
        });

    }

    @Override
    public void dealOhterClick(View view) {

    }

    private void requestVideoList(String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Each field is appended as a ZICBDYC-prefixed name=value pair with no other separator.
        // VideoType and VideoID are fixed at 0, so only the page index, page size and parent id
        // vary between calls.
        sb.append("ZICBDYCVideoType=").append(0)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCParentID=").append(videoListId)
                .append("ZICBDYCVideoID=").append(0);
        // The whole parameter string is DES-encoded and sent as the single Datas form field.
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every carriage return and line feed from the encoded text so the form value is a
        // single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_VIDEO_DETAIL)
                .addParams("Datas", datas);
        // Runs before SPUtils.getToken, which is then called statically to fill the Token field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (flag.equals("first")) {//当是第一次加载时,显示loading View
                            loadingUtils.newInstance(mContext).show(false);

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure each flag gets its own failure message. Load-more
                        // also restores pageIndex and clears isLoadingMore here, because the
                        // finally block in onResponse does not run on this path.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            pageIndex--;
                            isLoadingMore = false;
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        } else if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        }
                        // Dismissed for every flag, although only "first" showed it in onBefore.
                        loadingUtils.newInstance(mContext).dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "拳师视频详情json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing, so a missing flag
                            // is handled the same as a server-side failure.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<VideoBean> tempVideoList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    VideoBean videoBean = new VideoBean();
                                    JSONObject videoJsonObject = jsonData.optJSONObject(i);
                                    videoBean.id = videoJsonObject.optInt("ID");
                                    videoBean.parentID = videoJsonObject.optInt("ParentID");
                                    videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                                    // The keys PlayTimes and VideoUri fill playTime and videoUrl.
                                    // The opt methods give 0 or an empty string for keys that are
                                    // missing.
                                    videoBean.playTime = videoJsonObject.optString("PlayTimes");
                                    videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                                    videoBean.videoUrl = videoJsonObject.optString("VideoUri");
                                    tempVideoList.add(videoBean);
                                }
                                // A first load assigns the new list to the field instead of
                                // copying into it; the adapter reads the field on every call, so
                                // it sees the new list.
                                if (flag.equals("first")) {//当请求的数据为0时,显示无数据的View
                                    if (tempVideoList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);

                                    } else {
                                        videoList = tempVideoList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    if (tempVideoList.size() == 0) {//当请求的数据为0时,提示已经没有更多数据
                                        // Undoes the increment made by the scroll listener. For
                                        // example, if page 3 is empty, pageIndex goes back to 2
                                        // and the next scroll asks for page 3 again.
                                        pageIndex--;
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                    } else {
                                        // Appends to the list the adapter is already showing, so
                                        // LOADING_MORE_COMPLETE only needs notifyDataSetChanged.
                                        videoList.addAll(tempVideoList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }

                                } else if (flag.equals("refresh")) {//当刷新时
                                    // A refresh replaces the whole list. pageIndex was already
                                    // reset to 0 in onRefresh.
                                    videoList = tempVideoList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else {
                                // A false Success gets the same per-flag handling as the
                                // parse-error branch below.
                                if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    pageIndex--;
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
                                pageIndex--;
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Clearing isLoadingMore in finally resets it after success, an empty
                            // page, a failure or a parse error alike.
                            if (flag.equals("loadingmore")) {
                                isLoadingMore = false;
                            }
                            // Dismisses the loading view for every flag, as onError does.
                            loadingUtils.newInstance(mContext).dismiss();
                        }

                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets paging so the refreshed list starts at page 0 and later load-more requests
        // continue from page 1.
        pageIndex = 0;
        requestVideoList("refresh");

    }

    @Override
    public void onItemClick(View view, long postion) {
        Intent intentToVideoDetail = new Intent(mContext, CourseDetailActivity2.class);
        // The long position is turned into an int through its string form. It indexes videoList,
        // so it must be below videoList.size().
        VideoBean videoBean = videoList.get(Integer.valueOf(String.valueOf(postion)));
        // CourseDetailActivity2 receives the clicked video's id and its parent id as extras.
        intentToVideoDetail.putExtra("videoId", videoBean.id);
        intentToVideoDetail.putExtra("parentId", videoBean.parentID);
        startActivity(intentToVideoDetail);

    }

    /**
     * Reads the activity's videoList field on every call, so assigning a new list to that field
     * takes effect once the adapter is set again or notified.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Given to each ViewHolder when it is created, so it must be set before the adapter is
         * attached to the RecyclerView.
         */
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_course, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VideoBean videoBean = videoList.get(position);
            // An image is loaded only when the URL is non-empty. The default image is shown while
            // loading and if loading fails.
            if (!TextUtils.isEmpty(videoBean.imgUrl)) {
                Picasso.with(mContext)
                        .load(videoBean.imgUrl)
                        .error(R.mipmap.default_taiji)
                        .placeholder(R.mipmap.default_taiji)
                        .into(holder.imgVideoBg);
            }
            holder.tvVideoTitle.setText(videoBean.videoTitle);


        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }


        class ViewHolder extends MyViewHolder {
            public ImageView imgVideoBg;
            public TextView tvVideoTitle;

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                imgVideoBg = (ImageView) itemView.findViewById(R.id.img_vedio_bg);
                tvVideoTitle = (TextView) itemView.findViewById(R.id.tv_video_title);

            }
        }


        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }


    }

    /**
     * Receives the FlagUtils codes sent by the request callbacks and makes all the resulting view
     * changes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER://第一次加载成功
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once and then reused; setAdapter is still called so
                    // the grid binds to the current list.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingTeacherVideoListDetailActivity.this);

                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                case FlagUtils.NO_DATAS://无数据
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE://刷新成功
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // Creates the adapter if a refresh succeeds before any first load did.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingTeacherVideoListDetailActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    // Stops the swipe spinner started by the pull gesture.
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://刷新失败
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE://加载更多成功
                    // Uses the adapter created under SET_ADAPTER or REFRESH_DATAS_COMPLETE.
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://加载更多失败
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    break;
            }
        }
    };

}
