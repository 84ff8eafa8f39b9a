/*
 * Shows one teacher's videos in a two-column grid, fetched page by page from a server. initData
 * sends the first request, pull-to-refresh goes back to page 0, and scrolling down to the bottom
 * asks for the next page. requestBoxingTeacherVideo builds a parameter string, encrypts it with
 * DESUtil and posts it with a token. It then parses the JSON reply into VideoBean objects and,
 * depending on its flag, replaces or extends videoList. Most view changes go through the Handler
 * by message code, so videoList, pageIndex and isLoadingMore are state shared by the network
 * callback, the scroll listener and the handler.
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
import dranora.cn.taiji.bean.BoxingTeacherDetail;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxingTeacherVideoListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,MyViewHolder.MyItemClickListener{
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    private LoadingUtils loadingUtils;
    private RelativeLayout mRlNoData;
    private String boxingTeacherId;
    private MyAdapter myAdapter;
    /**
     * Zero-based page number sent as PageIndex. It is raised before a load-more request and
     * lowered again when that request returns nothing or fails, so the next scroll asks for the
     * same page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Stops a second load-more request from starting while one is in flight. It is set in the
     * scroll listener and cleared on every load-more outcome: empty page, success, failure flag,
     * bad JSON or network error.
     */
    private boolean isLoadingMore = false;
    
    /**
     * Backing list that MyAdapter and onItemClick read directly. First and refresh loads replace
     * the reference, while load-more appends to it.
     */
    private List<VideoBean> videoList = new ArrayList<>();
    
    
    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_video;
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

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initRecyclerViewState() {
        // Two columns, filled row by row while scrolling vertically.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        
    }

    @Override
    public void initTitle() {
        // Expects the launching Intent to carry a BoxingTeacherDetail under "boxingTeacher". Its
        // customerName plus a fixed suffix forms the title.
        BoxingTeacherDetail boxingTeacher = (BoxingTeacherDetail) getIntent().getSerializableExtra("boxingTeacher");
        mTvTitle.setText(boxingTeacher.customerName+"的视频");
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The teacher id comes from a separate extra and is sent to the server as CustomerID.
        boxingTeacherId = getIntent().getStringExtra("boxingTeacherId");
        requestBoxingTeacherVideo("first");
    }

    @Override
    public void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
               // dy > 0 limits this to downward scrolls, and isLoadingMore allows only one request
               // per arrival at the bottom. For example, reaching the bottom at pageIndex 0 sets
               // it to 1 and requests page 1.
               if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                   isLoadingMore = true;
                   pageIndex++;
                   requestBoxingTeacherVideo("loadingmore");
               }
           }
       });
    }

    @Override
    public void dealOhterClick(View view) {
    }


    /**
     * flag is "first", "refresh" or "loadingmore". The callback captures it to decide whether the
     * result replaces or extends videoList and which handler message to send.
     */
    private void requestBoxingTeacherVideo(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);// 调取首部参数
        StringBuilder sb = new StringBuilder(deviceParams);

        // Each parameter is appended after the device header with the literal "ZICBDYC" before its
        // name, giving header + "ZICBDYCPageIndex=0ZICBDYCPageSize=10ZICBDYCCustomerID=" followed
        // by the id.
        sb.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCCustomerID=").append(boxingTeacherId);

        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes carriage returns and line feeds from the encoded output so it goes out as a
        // single-line form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_VEDIO)
                .addParams("Datas", datas);
        // SPUtils is given the context before getToken is read. The token travels as its own
        // "Token" form field next to Datas.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                     @Override
                     public void onError(Call call, Exception e, int id) {
                         // On a network error the outcome follows the flag. A refresh stops the
                         // spinner with a toast, a load-more rolls back the page, and a first load
                         // shows the empty view.
                         if (flag.equals("refresh")) {
                             handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                         }else if (flag.equals("loadingmore")) {
                             handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                         }else if (flag.equals("first")) {
                             handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                         }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的拳师详情的视频详情>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean returns false when "Success" is absent, so such a reply
                            // takes the failure branches below.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<VideoBean> tempVideoList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // Each JsonData element becomes one VideoBean. Missing fields read
                                // as 0 or an empty string through optInt and optString.
                                for (int i = 0; i < jsonData.length(); i++){
                                    VideoBean videoBean = new VideoBean();
                                    JSONObject videoJsonObject = jsonData.optJSONObject(i);
                                    videoBean.id = videoJsonObject.optInt("ID");
                                    videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                                    videoBean.playTime = videoJsonObject.optString("PlayTimes");
                                    videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                                    videoBean.videoUrl = videoJsonObject.optString("VideoUri");
                                    tempVideoList.add(videoBean);
                                }
                                
                                if (flag.equals("first")) {
                                    // A first load that returns no videos shows the empty view
                                    // instead of an empty grid.
                                    if (tempVideoList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else {
                                        videoList = tempVideoList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // A refresh replaces the list even when it is empty. The
                                    // handler then chooses between the grid and the empty view.
                                    videoList = tempVideoList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                } else if (flag.equals("loadingmore")) {
                                    // An empty load-more page means there is nothing further. The
                                    // page increment is undone and the flag cleared here, and the
                                    // toast is shown directly rather than through the handler.
                                    if (tempVideoList.size() == 0) {
                                        pageIndex--;
                                        isLoadingMore = false;
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                    }else {
                                        // Appends to the list the adapter already holds, so
                                        // notifyDataSetChanged in the handler is enough to show
                                        // the new rows.
                                        videoList.addAll(tempVideoList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }
                            } else if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }catch (JSONException e) {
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
    
    @Override
    public void onRefresh() {
        // Refresh starts again from page 0, and its reply replaces videoList instead of appending
        // to it.
        pageIndex = 0;
        requestBoxingTeacherVideo("refresh");
    }

    @Override
    public void onItemClick(View view, long postion) {
        Intent intentToVideoDetail = new Intent(mContext, BoxingTeacherVideoListDetailActivity.class);
        // The long position is turned into an int index into videoList. The detail screen receives
        // that video's title and id.
        VideoBean videoBean = videoList.get(Integer.parseInt(String.valueOf(postion)));
        intentToVideoDetail.putExtra("title",videoBean.videoTitle);
        intentToVideoDetail.putExtra("id",videoBean.id);
        startActivity(intentToVideoDetail);
    }
    
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Handed to each ViewHolder when it is created, so it must be set before the adapter
         * creates views. The handler sets it right after constructing the adapter.
         */
        private MyViewHolder.MyItemClickListener myItemClickListener = null;
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_videos_list, null);
            ViewHolder holder = new ViewHolder(view,myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binding reads the activity's videoList field, so rows and item count follow
            // whichever list that field holds at bind time.
            VideoBean videoBean = videoList.get(position);
            holder.coverView.loadPhoto(videoBean.imgUrl);
            holder.tvVideoTitle.setText(videoBean.videoTitle);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener){
            this.myItemClickListener = myItemClickListener;
        }
        
        /**
         * The click listener goes to MyViewHolder, which is how item clicks reach onItemClick in
         * the activity.
         */
        class ViewHolder extends MyViewHolder {
            public CoverView coverView;
            public TextView tvVideoTitle;
            
            public ViewHolder(View itemView, MyViewHolder.MyItemClickListener listener) {
                super(itemView, listener);
                this.coverView =(CoverView) itemView.findViewById(R.id.converview);
                this.tvVideoTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }

        }
    }
    
    /**
     * Runs on the Looper of the thread that constructed the activity. Each case applies one
     * request outcome to the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once and reused. Setting it again makes the
                    // RecyclerView rebind from the current videoList.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingTeacherVideoListActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    isLoadingMore = false;
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment made in the scroll listener, so a later scroll retries
                    // the page that failed.
                    pageIndex--;
                    isLoadingMore = false;
                    ToastUtils.showToast(mContext,"加载失败,请稍候再试");
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(BoxingTeacherVideoListActivity.this);
                    }
                    // A refresh can return an empty page, so the grid and the empty view are
                    // toggled on the list's contents.
                    mRecyclerView.setVisibility(videoList.isEmpty() ? View.GONE : View.VISIBLE);
                    mRlNoData.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
                    mRecyclerView.setAdapter(myAdapter);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.NO_DATAS:
                    mRecyclerView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
                // Only stops the spinner and shows a toast. videoList and the grid keep what they
                // held before the refresh.
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext,"刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }; 
}
