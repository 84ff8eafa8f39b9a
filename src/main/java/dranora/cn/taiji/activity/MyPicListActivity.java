/*
 * Shows the signed-in customer's picture albums in a two-column grid whose first cell is always an
 * "add album" tile, and loads them a page at a time. requestMyPicListInfo posts the customer id,
 * page index and page size, DES-encoded, with the saved token. Its callback rebuilds or extends
 * picsList according to a flag ("first", "refresh" or "loadingmore") and sends a FlagUtils message
 * to the handler, which then sets the adapter, stops the refresh spinner or rolls back the page.
 * picsList, pageIndex and myAdapter are shared by the callbacks, the handler, the adapter and the
 * click handler, so list index = adapter position - 1 must hold everywhere.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.PicsListBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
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

/**
 * Description: 我的图集列表
 **/
public class MyPicListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MyViewHolder.MyItemClickListener {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Sent with pageIndex on every request; onResume and onRefresh reset pageIndex to 0, so the
     * first page is index 0.
     */
    private int pageSize = 10;
    private int pageIndex = 0;
    /**
     * A first load or refresh replaces this list, and a load-more appends to it; the adapter reads
     * the field on every bind, so a replacement shows on the next setAdapter or notify.
     */
    private List<PicsListBean> picsList = new ArrayList<>();
    /**
     * Created lazily in onBefore and shown only for the "first" request; refreshes rely on the
     * swipe spinner instead.
     */
    private ShapeLoadingDialog shapeLoadingDialog;


    @Override
    public int getLayoutID() {
        return R.layout.activity_my_pic_list;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initRecyclerViewState();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initRecyclerViewState() {
        // Two columns, so each row holds two tiles, the add tile taking the first slot.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }


    @Override
    public void initTitle() {
        mTvTitle.setText("我的图集");
        mRlRight.setVisibility(View.GONE);

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from page 0 every time the activity comes back to the front, for
        // example after returning from AddMyPicListActivity, so a new album appears without a
        // manual refresh.
        pageIndex=0;
        requestMyPicListInfo("first");
    }
    @Override
    public void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count; each time the list is at the bottom, the next page
                // index is requested, and a failed load is undone by the handler's
                // LOADING_MORE_COMPLETE_FALSE case.
                if (dy > 0 && MyUtils.isSlideToBottom(mRecyclerView)) {
                    pageIndex++;
                    requestMyPicListInfo("loadingmore");
                }
            }
        });
    }

    @Override
    public void dealOhterClick(View view) {

    }

    /**
     * The flag picks how the result is merged and which handler message is sent: "first" and
     * "refresh" replace the list, "loadingmore" appends to it.
     */
    private void requestMyPicListInfo(final String flag) {
        // The plaintext is the device parameters followed by the customer id, page index and page
        // size, and the whole string is then DES-encoded into the Datas form field.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=");
        SPUtils.newIntance(mContext);
        sb.append(SPUtils.getCustomerId())
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        /**加密工具类*/
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every CR and LF character from the encoded text so that the Datas field is sent
        // as a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_PHOTO_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog appears only for "first", and the same instance is reused by
                // later calls.
                if (flag.equals("first")) {
                    if (shapeLoadingDialog == null) {
                        shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                    }
                    shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                    shapeLoadingDialog.setCanceledOnTouchOutside(false);
                    shapeLoadingDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("mrrlb", "我的图集出错>>>" + e.getMessage());
                // A network error on a "first" load sends no message; only the dialog is
                // dismissed, so the grid keeps whatever adapter state it had.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                if (shapeLoadingDialog != null && shapeLoadingDialog.isShow()) {
                    shapeLoadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "我的图集json>>>" + flag + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        List<PicsListBean> tempPicsList = new ArrayList<PicsListBean>();
                        // Each JSON element becomes one PicsListBean, so the page keeps the
                        // server's order.
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject picListjsonObject = jsonData.optJSONObject(i);
                            PicsListBean picsListBean = new PicsListBean();
                            picsListBean.customerID = picListjsonObject.optString("CustomerID");
                            picsListBean.customerPicsId = picListjsonObject.optInt("CustomerPicsId");
                            picsListBean.picTitle = picListjsonObject.optString("PicTitle");
                            picsListBean.picUri = picListjsonObject.optString("PicUri");
                            picsListBean.url=picListjsonObject.optString("Url");
                            tempPicsList.add(picsListBean);
                        }
                        if (flag.equals("first")) {
                            // Both branches store the list. With zero items, NO_DATAS still
                            // attaches the adapter, so the grid shows the add tile alone.
                            if (tempPicsList.size() == 0) {
                                picsList = tempPicsList;
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                picsList = tempPicsList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            // An empty page just shows a toast and sends no message, so nothing is
                            // redrawn.
                            if (tempPicsList.size() == 0) {
                                ToastUtils.showToast(mContext, "没有更多数据了");
                            } else {
                                picsList.addAll(tempPicsList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            picsList = tempPicsList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // When Success is false, "first" is treated like an empty result, and the
                        // other flags report failure.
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
                    // A malformed response reports failure for refresh and load-more, but a
                    // "first" load only logs the error.
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Runs after every parsed response, whatever its outcome, so the dialog never
                    // stays open once a reply has arrived.
                    if (shapeLoadingDialog != null && shapeLoadingDialog.isShow()) {
                        shapeLoadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Built while the activity is constructed, so this handler runs on the main thread; the
     * network callbacks post their results here to touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //第一次获取数据
                case FlagUtils.SET_ADAPTER:
                    // The adapter is created once and reused; the click listener must be set
                    // before any ViewHolder is created, because holders receive it in
                    // onCreateViewHolder.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(MyPicListActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
                //刷新数据的情况
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    // Setting the existing adapter again makes the grid rebind against the
                    // replaced picsList.
                    mRecyclerView.setAdapter(myAdapter);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    ToastUtils.showToast(mContext, "刷新失败,请稍候再试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                //加载更多
                case FlagUtils.LOADING_MORE_COMPLETE:
                    myAdapter.notifyDataSetChanged();
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Rolls back the increment from the scroll listener. Example: reaching the
                    // bottom moves pageIndex from 1 to 2, the request fails, and pageIndex returns
                    // to 1, so the next scroll asks for page 2 again.
                    pageIndex--;
                    ToastUtils.showToast(mContext, "加载失败,请稍候再试");
                    break;

                case FlagUtils.NO_DATAS:
                    if (myAdapter == null) {

                        myAdapter = new MyAdapter();
                        myAdapter.setMyItemClickListener(MyPicListActivity.this);
                    }
                    mRecyclerView.setAdapter(myAdapter);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestMyPicListInfo("refresh");
    }

    /**
     * Stays null until the first SET_ADAPTER or NO_DATAS message arrives.
     */
    private MyAdapter myAdapter;

    @Override
    public void onItemClick(View view, long postion) {
        // Position 0 is the add tile and the albums start at position 1. Example: tapping the
        // third tile, position 2, opens picsList.get(1).
        if (postion == 0) {
            Intent intentToAdd = new Intent(mContext, AddMyPicListActivity.class);
            startActivity(intentToAdd);
        } else {
            int rightPosition = (int) (postion-1);
            PicsListBean picsListBean=picsList.get(rightPosition);
            Intent intentToDetail=new Intent(mContext,MyPicsListDetailActivity.class);
            intentToDetail.putExtra("picsID",picsListBean.customerPicsId);
            intentToDetail.putExtra("title",picsListBean.picTitle);
            startActivity(intentToDetail);
        }
    }


    /**
     * Has one more item than picsList: a leading add tile, followed by the albums in list order.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private MyViewHolder.MyItemClickListener myItemClickListener = null;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.view_recyclerview_item_my_pics_list, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Both views are set in each branch because a recycled holder may last have shown the
            // other kind of tile.
            if (position == 0) {
                //此时显示添加的样式
                holder.llPicCover.setVisibility(View.GONE);
                holder.imgAdd.setVisibility(View.VISIBLE);
            } else {
                //此时显示的是图集的布局
                PicsListBean picsListBean = picsList.get(position - 1);
                holder.llPicCover.setVisibility(View.VISIBLE);
                holder.imgAdd.setVisibility(View.GONE);
                holder.coverView.loadPhoto(picsListBean.picUri);
                holder.tvPicTitle.setText(picsListBean.picTitle);
            }
        }

        @Override
        public int getItemCount() {
            // The +1 counts the add tile, so an empty list still gives one cell.
            return picsList.size() + 1;
        }

        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }


        /**
         * Holds both the album cover views and the add icon, and onBindViewHolder switches between
         * them by toggling visibility.
         */
        class ViewHolder extends MyViewHolder {
            private LinearLayout llPicCover;
            private ImageView imgAdd;
            private CoverView coverView;
            private TextView tvPicTitle;

            public ViewHolder(View itemView, MyViewHolder.MyItemClickListener listener) {
                super(itemView, listener);
                llPicCover = (LinearLayout) itemView.findViewById(R.id.ll_pic_cover);
                imgAdd = (ImageView) itemView.findViewById(R.id.img_add);
                coverView = (CoverView) itemView.findViewById(R.id.converview);
                tvPicTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }


}
