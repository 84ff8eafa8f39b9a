/*
 * Searches memorial halls by the name typed into a search field and shows the matches in a
 * three-column grid, loading further pages as the user scrolls down. Pressing Enter starts page 0
 * through requestMemoryHallList, which posts the encoded query with the stored token. The response
 * callback parses each result into a MemoryHallBean and sends a Handler message, and handleMessage
 * switches the grid and the empty-result text. pageIndex, isLoading, noMore and memoryHallBeenList
 * are shared by the key handler, the scroll listener, the network callbacks and the adapter.
 * Tapping a cell opens MemoryHallDetailActivity for that hall.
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
 * 纪念馆 搜索 【Activity】
 */
public class SearchMemoryHallActivity extends BaseActivity implements MyViewHolder.MyItemClickListener , View.OnKeyListener {

    private EditText mEtSearchContent;
    private RelativeLayout mRlCancel;
    private TextView mTvDesc;
    private RecyclerView mRecyclerView;

    private MyAdapter myAdapter;

    /**
     * Zero-based page sent as PageIndex. Enter resets it to 0, and the scroll listener increments
     * it before a load-more request. A failed load-more decrements it again, so the next scroll
     * asks for the same page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    /**
     * Set when a request is sent and cleared in onError and in the finally block of onResponse.
     * The scroll listener skips while it is set, so only one load-more runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Set when a load-more page comes back empty, which stops further scroll loads. Only a new
     * Enter search clears it.
     */
    private boolean noMore = false;

    /**
     * Replaced by a new list when a first-page search has results, and appended to in place on
     * load more. The adapter reads its items and count directly from this field.
     */
    private List<MemoryHallBean> memoryHallBeenList = new ArrayList<>();

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the activity. Network callbacks update the views only by sending it one of the
     * FlagUtils codes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    LogUtils.showLog("mrrlb", "handler设置Adapter");

                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTvDesc.setVisibility(View.GONE);

                    // The first result set creates the adapter and registers this activity as its
                    // click listener, and later searches reuse it. setAdapter is called in both
                    // cases, so the grid rebinds to the replaced list.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(memoryHallBeenList);

                        myAdapter.setMyItemClickListener(SearchMemoryHallActivity.this);
                    } else {
                        myAdapter.setDatas(memoryHallBeenList);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Load more appended to the same list the adapter reads, so a full refresh is
                    // enough here.
                    myAdapter.notifyDataSetChanged();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    break;
                case FlagUtils.NO_DATAS:
                    // An empty first page hides the grid and shows mTvDesc instead.
                    LogUtils.showLog("mrrlb", "handler没有数据");
                    mRecyclerView.setVisibility(View.GONE);
                    mTvDesc.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_search_memory_hall;
    }

    @Override
    public void initView() {
        mEtSearchContent = (EditText) findViewById(R.id.et_search);
        mRlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        initRecyclerViewState();
    }

    private void initRecyclerViewState() {

        // Three cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);

        //设置布局方向
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(gridLayoutManager);

        //Item内容变化不会改变RecyclerView自身的尺寸
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void initTitle() {
        mEtSearchContent.setHint("请输入纪念人名字");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

        mRlCancel.setOnClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll (dy > 0) that reaches the bottom triggers paging, and
                // only when no request is running and the last page was not empty. For example,
                // after page 0 the counter becomes 1 before the request for page 1 goes out.
                if (dy > 0 && !isLoading && !noMore && MyUtils.isSlideToBottom(mRecyclerView)) {
                    pageIndex++;
                    requestMemoryHallList("loadingmore");
                }
            }
        });

        mEtSearchContent.setOnKeyListener(this);
    }

    @Override
    public void dealOhterClick(View view) {

        switch (view.getId()) {
            case R.id.rl_cancel:
                finish();
                overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
                break;
        }
    }

    @Override
    public void onItemClick(View view, long position) {

        Intent intentToDetail = new Intent(mContext, MemoryHallDetailActivity.class);

        // The long position is turned into an int through its string form and used as an index
        // into memoryHallBeenList. The hall's id and customerID go to the detail screen as extras.
        MemoryHallBean memoryHallBean = memoryHallBeenList.get(Integer.parseInt(String.valueOf(position)));
        intentToDetail.putExtra("memoryHallId", memoryHallBean.id);
        intentToDetail.putExtra("memoryHallPhotoId",memoryHallBean.customerID);

        startActivity(intentToDetail);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Enter, on key release only, starts a new search from page 0 and clears noMore. Returning
        // false leaves the key event to the EditText as well.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            pageIndex = 0;
            noMore = false;
            requestMemoryHallList("first");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen with the same transition as the cancel button.
            finish();
            overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
        }
        return false;
    }

    private void requestMemoryHallList(final String flag) {

        String searchContent = mEtSearchContent.getText().toString().trim();

        // A blank or whitespace-only keyword puts an error on the field and sends nothing, so
        // isLoading stays false.
        if (TextUtils.isEmpty(searchContent)) {
            mEtSearchContent.setError("请输入搜索内容");
        } else {
            LogUtils.showLog("mrrlb", "纪念馆搜索的关键字>>>" + searchContent);
            isLoading = true;

            String deviceParams = AppContext.firstGetData(mContext);
            // The body is the device parameter string followed by three fields, each with a
            // ZICBDYC prefix. For keyword "Li" on page 0 it ends in
            // ZICBDYCstrWhere=LiZICBDYCPageIndex=0ZICBDYCPageSize=10.
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCstrWhere=").append(searchContent)
                    .append("ZICBDYCPageIndex=").append(pageIndex)
                    .append("ZICBDYCPageSize=").append(pageSize);

            // The joined string is encoded with DESUtil. Carriage returns and line feeds are
            // stripped from the result before it is sent as the Datas form field.
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());

            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.MEMORY_HALL_LIST)
                    .addParams("Datas", datas);
            // SPUtils is given the context before its static getToken is read for the Token field.
            SPUtils.newIntance(mContext);
            builder
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);

                            // The blocking loading dialog appears only for a first-page search.
                            // dismiss runs on both the error path and the response path either
                            // way.
                            if ("first".equals(flag)) {
                                LoadingUtils.newInstance(mContext);
                                LoadingUtils.setLoadingText("正在加载,请稍后...");
                                LoadingUtils.show(false);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {

                            // A failed first search shows the busy toast. A failed load-more shows
                            // a retry toast and rolls pageIndex back.
                            if (flag.equals("first")) {
                                ToastUtils.showBusyToast(mContext);
                            } else if (flag.equals("loadingmore")) {
                                ToastUtils.showToast(mContext, "加载失败,请稍候再试...");
                                pageIndex--;
                            }

                            isLoading = false;
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            LogUtils.showLog("mrrlb", "搜索纪念馆列表数据信息>>>" + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optBoolean yields false when Success is missing, which goes to
                                // the failure toast.
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    List<MemoryHallBean> tempMemoryHallBeanList = new ArrayList<>();

                                    JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        MemoryHallBean memoryHallBean = new MemoryHallBean();

                                        JSONObject memeoryHallJsonObject = jsonData.optJSONObject(i);

                                        // optString gives "" and optInt gives 0 for missing keys,
                                        // so a bean is still added for each array element.
                                        memoryHallBean.customerID = memeoryHallJsonObject.optString("CustomerID");
                                        memoryHallBean.customerName = memeoryHallJsonObject.optString("CustomerName");
                                        memoryHallBean.id = memeoryHallJsonObject.optInt("ID");
                                        memoryHallBean.memo = memeoryHallJsonObject.optString("Memo");
                                        memoryHallBean.pic = memeoryHallJsonObject.optString("Pic");

                                        tempMemoryHallBeanList.add(memoryHallBean);
                                    }

                                    LogUtils.showLog("mrrlb", "整理好的纪念馆集合>>>" + tempMemoryHallBeanList.toString());

                                    // An empty first page sends NO_DATAS and keeps the previous
                                    // list. A non-empty one replaces the list reference before
                                    // SET_ADAPTER.
                                    if (flag.equals("first")) {
                                        if (tempMemoryHallBeanList.size() == 0) {
                                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                        } else {
                                            memoryHallBeenList = tempMemoryHallBeanList;
                                            LogUtils.showLog("mrrlb", "videoList数据>>>" + tempMemoryHallBeanList.toString());
                                            handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                        }
                                    } else if (flag.equals("loadingmore")) {
                                        if (tempMemoryHallBeanList.size() == 0) {
                                            // An empty load-more page ends paging until the next
                                            // Enter search.
                                            ToastUtils.showToast(mContext, "没有更多数据了");
                                            noMore = true;
                                        } else {
                                            memoryHallBeenList.addAll(tempMemoryHallBeanList);
                                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                        }
                                    } else if (flag.equals("first")) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else if (flag.equals("loadingmore")) {
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                    }
                                } else {
                                    // When Success is false, a load-more rolls pageIndex back so
                                    // the same page is asked for again.
                                    if (flag.equals("loadingmore")) pageIndex--;
                                    ToastUtils.showToast(mContext, "加载失败,请稍候再试...");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparsable JSON is handled like a failed response.
                                if (flag.equals("loadingmore")) pageIndex--;
                                ToastUtils.showToast(mContext, "加载失败,请稍候再试...");
                            } finally {
                                // Whatever path the parsing takes, loading is unblocked and the
                                // dialog is closed here.
                                isLoading = false;
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Grid adapter for the search results. Binding and the item count come from the activity's
     * memoryHallBeenList field.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<MemoryHallBean> datas;

        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        public MyAdapter(List<MemoryHallBean> datas) {
            this.datas = datas;
            LogUtils.showLog("mrrlb", "MyAdapter构造datas>>>" + datas.toString());
        }

        public void setDatas(List<MemoryHallBean> datas) {
            this.datas = datas;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent view.
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_memory_hall, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            MemoryHallBean memoryHallBean = memoryHallBeenList.get(position);

            holder.tvName.setText(memoryHallBean.customerName);

            // A cell with an empty pic keeps whatever image its layout or a previous binding gave
            // it. A failed load shows default_memory_hall.
            if(!TextUtils.isEmpty(memoryHallBean.pic)){
                Picasso.with(mContext)
                        .load(memoryHallBean.pic)
                        .error(R.mipmap.default_memory_hall)
                        .into(holder.imgHeadIcon);
            }
        }

        @Override
        public int getItemCount() {

            return memoryHallBeenList.size();
        }

        /**
         * Must be set before cells are created, because each ViewHolder receives the listener when
         * onCreateViewHolder builds it.
         */
        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

        class ViewHolder extends MyViewHolder {

            public ImageView imgHeadIcon;
            public TextView tvName;

            /**
             * The listener is handed to MyViewHolder, which reports taps back through onItemClick.
             */
            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                imgHeadIcon = (ImageView) itemView.findViewById(R.id.img_head_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
