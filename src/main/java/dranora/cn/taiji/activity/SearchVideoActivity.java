/*
 * Searches videos by keyword and shows the results in a two-column grid that loads further pages
 * as the user scrolls down. A search starts from the Enter key, which resets to page 0, or from
 * the scroll listener, which advances pageIndex; both call requestVideoList with the flag "first"
 * or "loadingmore". That method encrypts the query, posts it, parses the reply into VideoBean
 * objects and sends a message to handler. The handler then swaps between the grid and the
 * description text, or refreshes the adapter. videoList is shared by the network callback, the
 * adapter and the item click, so the adapter must keep pointing at the same list that later pages
 * are appended to.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class SearchVideoActivity extends BaseActivity implements MyViewHolder.MyItemClickListener, View.OnKeyListener {


    private EditText mEtSearchContent;
    private RelativeLayout mRlCancle;
    private TextView mTvDesc;
    private RecyclerView mRecyclerView;
    /**
     * Zero-based page number sent as PageIndex. It is reset to 0 for a new search, incremented
     * before each load-more request and decremented again when that request fails.
     */
    private int pageIndex = 0;
    /**
     * Sent as PageSize with every request.
     */
    private int pageSize = 10;
    /**
     * Replaced by a new list on each successful first-page search and appended to on load-more.
     * Item clicks index into it, so it has to stay the list the adapter shows.
     */
    private List<VideoBean> videoList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * True while a load-more request is pending, so repeated scroll events at the bottom neither
     * start overlapping requests nor advance pageIndex twice.
     */
    private boolean isLoadingMore = false;
    /**
     * Remembers whether the last Enter event was a press, so the matching release does not run a
     * second search.
     */
    private boolean isEnterDown = false;

    @Override
    public int getLayoutID() {
        return R.layout.activity_search_video;
    }

    @Override
    public void initView() {
        mEtSearchContent = (EditText) findViewById(R.id.et_search);
        mRlCancle = (RelativeLayout) findViewById(R.id.rl_cancel);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        initRecyclerViewState();
    }

    /**
     * 设置滑动类型
     */
    private void initRecyclerViewState() {
        // Two columns, filled row by row as the grid scrolls vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);//垂直方向
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void initTitle() {
        mEtSearchContent.setHint("请输入视频名称");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mRlCancle.setOnClickListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll (dy > 0) that reaches the bottom loads more, and only
                // when no load-more is already pending.
                if (dy > 0 && !isLoadingMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                    //加载更多
                    pageIndex++;
                    requestVideoList("loadingmore");
                }
            }


        });
        mEtSearchContent.setOnKeyListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cancel:
                //标签控件取消
                finish();
                // Uses the same exit animation as the Back key in onKey.
                overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
                break;
        }
    }

    /**
     * 第几个条目被点击
     *
     * @param view
     * @param postion
     */
    @Override
    public void onItemClick(View view, long postion) {
        //条目点击
        Intent intentToCourseDetail = new Intent(mContext, CourseDetailActivity2.class);
        // postion arrives as a long and becomes an int index through its string form. It indexes
        // videoList, the list the adapter displays.
        intentToCourseDetail.putExtra("videoId", videoList.get(Integer.parseInt(String.valueOf(postion))).id);
        startActivity(intentToCourseDetail);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Trace of one normal press: ACTION_DOWN gives isUpOfDown false and sets isEnterDown, so
        // it searches. The following ACTION_UP sees isEnterDown true, clears it and is skipped. A
        // release with no recorded press still searches.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            //按下时搜索,抬起时只在没有按下过时搜索,一次按键只搜索一次
            boolean isUpOfDown = event.getAction() == KeyEvent.ACTION_UP && isEnterDown;
            isEnterDown = event.getAction() == KeyEvent.ACTION_DOWN;
            if (!isUpOfDown) {
                //点击软件盘搜索按钮
                pageIndex = 0;
                // A new keyword always starts again from page 0 and replaces the results.
                requestVideoList("first");
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击返回按钮
            finish();
            // Finishes on any Back key event, press or release.
            overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
        }
        // Returning false leaves the event to normal handling, so the EditText still receives
        // typed keys.
        return false;
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<VideoBean> datas;

        //条目点击监听
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        /**
         * Keeps the list reference it is given, so items added to that list appear after
         * notifyDataSetChanged.
         */
        public MyAdapter(List<VideoBean> datas) {
            this.datas = datas;
            LogUtils.showLog("mrrlb", "MyAdapter构造datas>>>" + datas.toString());
        }

        /**
         * Only swaps the reference; the handler then calls setAdapter again, which makes the grid
         * rebind.
         */
        public void setDatas(List<VideoBean> datas) {
            this.datas = datas;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_course, null);
            // The listener is handed over when each holder is created, so setMyItemClickListener
            // must run before the adapter is attached. The handler calls it right after
            // constructing the adapter.
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VideoBean videoBean = datas.get(position);
            // Picasso runs only for a non-empty URL. The icon shows while the image loads and when
            // loading fails.
            if (!TextUtils.isEmpty(videoBean.imgUrl)) {
                Picasso.with(mContext)
                        .load(videoBean.imgUrl)
                        .placeholder(R.mipmap.vedio_icon)
                        .error(R.mipmap.vedio_icon)
                        .into(holder.imgVideoBg);
            }
            holder.tvVideoTitle.setText(videoBean.videoTitle);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * 设置监听器
         *
         * @param myItemClickListener
         */
        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

        class ViewHolder extends MyViewHolder {

            public ImageView imgVideoBg;
            public TextView tvVideoTitle;

            /**
             * Hands the click listener to MyViewHolder, then looks up the thumbnail and title
             * views in the inflated item layout.
             */
            public ViewHolder(View itemView, MyViewHolder.MyItemClickListener listener) {
                super(itemView, listener);

                imgVideoBg = (ImageView) itemView.findViewById(R.id.img_vedio_bg);
                tvVideoTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
            }
        }
    }

    /**
     * Created while the activity is built, so messages sent from the HTTP callbacks are handled on
     * that thread, where the UI changes are made.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER://从默认的 数据加载
                    LogUtils.showLog("mrrlb", "handler设置Adapter");
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTvDesc.setVisibility(View.GONE);

                    // The adapter is built once, with the click listener. Later first-page
                    // searches pass it the newly assigned videoList instead.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(videoList);
                        myAdapter.setMyItemClickListener(SearchVideoActivity.this);
                    } else {
                        myAdapter.setDatas(videoList);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE://顺利加载更多数据
                    // This works because videoList was extended in place with addAll, and that
                    // same list object is the adapter's data.
                    myAdapter.notifyDataSetChanged();
                    break;

                case FlagUtils.NO_DATAS://没有数据
                    LogUtils.showLog("mrrlb", "handler没有数据");
                    // Hides the grid and shows the description text in its place.
                    mRecyclerView.setVisibility(View.GONE);
                    mTvDesc.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 如果flag==first，去请求第一页的数据
     * flag==loadingmore，去加载更多的数据
     *
     * @param flag
     */
    private void requestVideoList(final String flag) {
        final String searchContent = mEtSearchContent.getText().toString().trim();

        // An empty or whitespace-only query sends nothing and only shows a toast.
        if (TextUtils.isEmpty(searchContent)) {
            ToastUtils.showToast(mContext, "请输入搜索内容");
        } else {
            LogUtils.showLog("mrrlb", "视频搜索的关键字>>>" + searchContent);
            if ("loadingmore".equals(flag)) {
                isLoadingMore = true;
            }
            // The plain payload starts with the device parameters, followed by strWhere, PageIndex
            // and PageSize, each preceded by a fixed separator string. With pageIndex 2 the tail
            // reads PageIndex=2, then the separator and PageSize=10.
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYC" + "strWhere=" + searchContent)
                    .append("ZICBDYC" + "PageIndex=" + pageIndex)
                    .append("ZICBDYC" + "PageSize=" + pageSize);
            String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Removes carriage returns and line feeds from the encoded text so it is sent as a
            // single form value.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

            PostFormBuilder builder = OkHttpUtils.post()
                    .url(NetUtils.BASE_URL + NetUtils.VIDEO_LIST)
                    .addParams("Datas", datas);
            // SPUtils is initialised with the context before the static getToken call reads the
            // stored token.
            SPUtils.newIntance(mContext);
            builder.addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // Only a first-page search shows the loading dialog, which cannot be
                            // cancelled; load-more runs without it.
                            if ("first".equals(flag)) {
                                LoadingUtils.newInstance(mContext);
                                LoadingUtils.setLoadingText("正在加载,请稍后...");
                                //设置是否可以点击取消
                                LoadingUtils.show(false);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (flag.equals("first")) {
                                ToastUtils.showBusyToast(mContext);
                            } else if (flag.equals("loadingmore")) {
                                ToastUtils.showToast(mContext, "加载失败,请稍候再试...");
                                // Rolls back the page increment, so the next scroll to the bottom
                                // asks for the same page again.
                                pageIndex--;
                                isLoadingMore = false;
                            }
                            // Runs for both flags, although only first-page requests opened the
                            // dialog.
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "搜索课程视频列表数据信息>>>" + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing Success field reads as false and is handled like an
                                // unsuccessful search.
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    //先临时存储视频list 做判断
                                    List<VideoBean> tempVideoList = new ArrayList<VideoBean>();
                                    //处理数据
                                    JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                    // Each array element becomes one VideoBean. Missing fields
                                    // become 0 or an empty string through the opt getters.
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        VideoBean videoBean = new VideoBean();
                                        JSONObject videoJsonObject = jsonData.optJSONObject(i);
                                        videoBean.id = videoJsonObject.optInt("ID");
                                        videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                                        videoBean.playTime = videoJsonObject.optString("PlayTimes");
                                        videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                                        videoBean.videoUrl = videoJsonObject.optString("VideoUri");
                                        tempVideoList.add(videoBean);
                                    }
                                    LogUtils.showLog("mrrlb", "整理好的课程视频集合>>>" + tempVideoList.toString());
                                    if (flag.equals("first")) {
                                        if (tempVideoList.size() == 0) {
                                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);//没有搜索得到结果 ------>暂时没有数据显示给用户
                                        } else {
                                            // Assigns a new list instead of clearing the old one,
                                            // which is why the handler passes videoList to the
                                            // adapter again.
                                            videoList = tempVideoList;
                                            LogUtils.showLog("mrrlb", "videoList数据>>>" + videoList.toString());
                                            handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                        }
                                    } else if (flag.equals("loadingmore")) {
                                        if (tempVideoList.size() == 0) {
                                            // An empty later page keeps the current list and only
                                            // shows a toast.
                                            ToastUtils.showToast(mContext, "没有更多数据了");//----->给用户提示
                                        } else {
                                            videoList.addAll(tempVideoList);
                                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                        }
                                    }
                                } else if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);//没有搜索得到结果 ------>暂时没有数据显示给用户
                                } else if (flag.equals("loadingmore")) {
                                    // An unsuccessful load-more reply rolls back the page
                                    // increment, as a network error does.
                                    pageIndex--;
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }

                            } catch (JSONException e) {
                                // A malformed reply is only logged; the finally block still resets
                                // the loading state.
                                e.printStackTrace();
                            } finally {
                                // Clearing the flag here covers every outcome of the reply, so the
                                // next scroll to the bottom can request another page.
                                if ("loadingmore".equals(flag)) {
                                    isLoadingMore = false;
                                }
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }

}
