/*
 * Lists the user's video orders in a pull-to-refresh, load-more list, filtered by status: -2 for
 * all, 0 for awaiting payment and 1 for paid. The filter comes from the launching intent or from a
 * drop-down popup under the title bar. Every fetch goes through requestOrdersList, which encrypts
 * the paging and status parameters, posts them with the stored token and parses the JSON reply
 * into OrderVideoBean objects. It then posts a FlagUtils code to the handler, which switches the
 * list and empty-state views and stops the list indicators. The flag string passed in ("first",
 * "refresh" or "loadingmore") decides whether the results replace or extend orderVideoBeanList.
 * Tapping an unpaid order leads through a payment dialog to VideoOrderDetailActivity; tapping a
 * paid one opens CourseDetailActivity2.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.OrderVideoBean;
import dranora.cn.taiji.bean.VideoInfoBean;
import dranora.cn.taiji.dialog.VideoNeedPayDialog;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private ImageView mImgArrow;

    private LinearLayout mLlTitle;

    /**
     * Content of the filter popup, holding the three status options; inflated in initPopuWindow.
     */
    private View topView;
    private TextView tv_all_video;
    private TextView tv_already_pay_video;
    private TextView tv_no_pay_video;
    /**
     * Drop-down shown under mRlTop when the title is tapped, and dismissed whenever a filter
     * option is chosen.
     */
    private PopupWindow mPopupWindow;
    private RelativeLayout mRlTop;
    private TextView mTvTitle;
    private XListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Empty-state layout, shown in place of the list when a load returns no orders.
     */
    private RelativeLayout mRlNoMsg;
    /**
     * Created lazily by the first "first" request and then reused; only "first" requests show it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Zero-based page sent to the server. Filter changes, refreshes and initial loads reset it to
     * 0, onLoadMore increments it, and a failed load-more in the handler decrements it again.
     */
    private int pageIndex =0;
    //每页分页条数
    private final int pageSize = 10;
    private MyAdapter myAdapter;
    /**
     * Backing data for the adapter. "first" and "refresh" results replace this object,
     * "loadingmore" appends to it, and onItemClick and the delete callback index into it.
     */
    private List<OrderVideoBean> orderVideoBeanList = new ArrayList<OrderVideoBean>();

    /**
     * Status filter sent to the server as Status. Each place that sets it also sets the title text
     * and the highlighted popup option, so the three stay in step.
     */
    private int videoStatus = 0;
    @Override
    public int getLayoutID() {
        return R.layout.activity_my_video;
    }

    @Override
    public void initView() {
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
        mTvTitle = (TextView) findViewById(R.id.tv_title);


        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mLlTitle = (LinearLayout) findViewById(R.id.ll_title);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
        initPopuWindow();

        mListView = (XListView) findViewById(R.id.listview);
        initXListView();

    }

    private void initSwipeRefreshLayou() {
        //为SwipeRefreshLayout设置各种颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initPopuWindow() {
        // Inflated with no parent; the PopupWindow constructor below then gives it full width and
        // content height.
        topView = View.inflate(mContext, R.layout.view_my_video_top, null);
        mPopupWindow = new PopupWindow(topView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it; the empty BitmapDrawable supplies that background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        tv_all_video = (TextView) topView.findViewById(R.id.tv_all_video);
        tv_already_pay_video = (TextView) topView.findViewById(R.id.tv_already_pay_video);
        tv_no_pay_video = (TextView) topView.findViewById(R.id.tv_no_pay_video);
        // Starts with "all" highlighted; initData then adjusts it to the status from the intent.
        updatePayTextViewUI(true, false, false);

        // The activity itself is the click listener for the three options; their ids are handled
        // in dealOhterClick.
        tv_all_video.setOnClickListener(this);
        tv_already_pay_video.setOnClickListener(this);
        tv_no_pay_video.setOnClickListener(this);
    }

    /**
     * Receives the FlagUtils codes posted by the network callbacks. It performs every list and
     * empty-state view change, and stops the refresh and load-more indicators, in one place.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    //第一次进来的,显示ListView
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    // Only one adapter is ever created. Because orderVideoBeanList is replaced by
                    // a new object on each first load, setDatas must hand the current list over
                    // before the adapter is reattached.
                    if(myAdapter == null){
                        myAdapter = new MyAdapter(orderVideoBeanList);
                    }
                    myAdapter.setDatas(orderVideoBeanList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //下拉刷新
                    if(myAdapter == null){
                        myAdapter = new MyAdapter(orderVideoBeanList);
                    }
                    // An empty refresh result hides the list and shows the empty state;
                    // stopRefresh(true) still closes the pull header in both branches.
                    if(orderVideoBeanList.size() == 0){
                        //没有数据了
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                    }else{
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(orderVideoBeanList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                    }
                    // Stops the swipe spinner whether or not the refresh returned data.
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新失败
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    //成功了
                    myAdapter.setDatas(orderVideoBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    //加载更多失败
                    if(pageIndex > 0){
                        pageIndex--;
                    }
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Used for an empty first load and for a failed first load; the list contents are
                // left as they were.
                case FlagUtils.NO_DATAS:
                    //显示没有订单
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // Requires intent extras to be present. A missing "videoStatus" key reads as 0, which
        // means awaiting payment. Values other than -2, 0 and 1 leave the title and highlight
        // unchanged but are still sent as Status.
        videoStatus = getIntent().getExtras().getInt("videoStatus");

        if (videoStatus == -2) {
            mTvTitle.setText("全部");
            updatePayTextViewUI(true, false, false);
        }else if(videoStatus == 0){
            mTvTitle.setText("待付款");
            updatePayTextViewUI(false,false,true);
        }else if(videoStatus == 1){
            mTvTitle.setText("已购买");
            updatePayTextViewUI(false,true,false);
        }
        // Each initial load starts again from the first page.
        pageIndex = 0;

        //请求订单列表
        requestOrdersList("first");
    }

    private void initXListView() {
        // Enables both the pull-down header and the load-more footer, which call onRefresh and
        // onLoadMore.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);

    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mLlTitle.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Each filter option sets the highlight, the title and videoStatus together, closes the
        // popup, and reloads from page 0 as "first", so the loading dialog appears and the results
        // replace the list.
        switch (view.getId()) {
            case R.id.ll_title:
                //显示或关闭选择视频状态
                showOrCloseSelectOrderState();
                break;
            case R.id.tv_all_video:
                //all
                updatePayTextViewUI(true, false, false);
                //修改标题
                mTvTitle.setText("全部");
                videoStatus = -2;
                //关闭popuWindow
                mPopupWindow.dismiss();
                pageIndex = 0;
                requestOrdersList("first");

                break;
            case R.id.tv_already_pay_video:
                //已付款
                updatePayTextViewUI(false, true, false);
                //修改标题
                mTvTitle.setText("已购买");
                videoStatus = 1;
                //关闭popuWindow
                mPopupWindow.dismiss();
                pageIndex = 0;
                requestOrdersList("first");

                break;
            case R.id.tv_no_pay_video:
                //待付款
                updatePayTextViewUI(false, false, true);
                //修改标题
                mTvTitle.setText("待付款");
                videoStatus = 0;
                //关闭popuWindow
                mPopupWindow.dismiss();
                pageIndex = 0;
                requestOrdersList("first");
                break;
            default:
                break;
        }
    }

    /**
     * Every caller passes exactly one true flag, so exactly one option appears selected.
     */
    private void updatePayTextViewUI(boolean allOrderFlag, boolean alreadyPayFlag, boolean noPayFlag) {
        tv_all_video.setSelected(allOrderFlag);
        tv_already_pay_video.setSelected(alreadyPayFlag);
        tv_no_pay_video.setSelected(noPayFlag);
    }

    private void showOrCloseSelectOrderState() {
        // The title bar toggles the popup: a second tap closes it.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mRlTop);
        }
    }


    @Override
    public void onRefresh() {
        // Going back to page 0 makes the reply replace the whole list rather than extend it.
        pageIndex = 0;
        //下拉刷新
        requestOrdersList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request. For example, after the first page (0) the next
        // load-more asks for page 1; a failed load-more rolls it back in the handler.
        pageIndex++;
        //加载更多
        requestOrdersList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions include its header views, so these are subtracted to get the data
        // index; with one header, position 1 maps to index 0.
        final OrderVideoBean orderVideoBean = orderVideoBeanList.get(position-mListView.getHeaderViewsCount());
        // The server's Status text is compared with literal strings: "待付款" (awaiting payment)
        // opens the payment dialog, "已付款" (paid) opens the video, and any other status ignores the
        // tap.
        if("待付款".equals(orderVideoBean.Status)){
            //待付款
            final VideoNeedPayDialog videoNeedPayDialog = new VideoNeedPayDialog(mContext);
            videoNeedPayDialog.setVideoPrice("视频价格:￥"+orderVideoBean.TotalAmount+"元");
            videoNeedPayDialog.setOnPayClickListener(new VideoNeedPayDialog.OnPayClickListener() {
                @Override
                public void onPayClick() {
                    Intent intent = new Intent(mContext, VideoOrderDetailActivity.class);
                    VideoInfoBean videoInfoBean=new VideoInfoBean();
                    // VideoID is held as a String, so a non-numeric id makes Integer.parseInt
                    // throw NumberFormatException here.
                    videoInfoBean.id=Integer.parseInt(String.valueOf(orderVideoBean.VideoID));
                    videoInfoBean.imgUri=orderVideoBean.VideoImgUrl;
                    videoInfoBean.videoTitle=orderVideoBean.VideoTitle;
                    videoInfoBean.price=orderVideoBean.TotalAmount;
                    videoInfoBean.isCreate=true;
                    videoInfoBean.orderId=orderVideoBean.OrderNO;

                    intent.putExtra("videoBean",videoInfoBean);
                    // Started for result, so that onActivityResult can reload the paid list when
                    // this screen returns.
                    startActivityForResult(intent,REUQEST_CODE_FOR_PAY);
                    videoNeedPayDialog.dismiss();
                }
            });
            videoNeedPayDialog.show();
        }else if("已付款".equals(orderVideoBean.Status)){
            Intent intentToVideo = new Intent(mContext, CourseDetailActivity2.class);
            OrderVideoBean orderVideoBean2 = orderVideoBeanList.get(position-mListView.getHeaderViewsCount());
            // The same string-to-int parse as above applies to the video id passed on here.
            intentToVideo.putExtra("videoId", Integer.parseInt(orderVideoBean2.VideoID));
            intentToVideo.putExtra("parentId", orderVideoBean2.parentID);
            startActivity(intentToVideo);
        }
    }

    /**
     * Request code matched in onActivityResult to recognise a return from the payment screen.
     */
    public static final int REUQEST_CODE_FOR_PAY = 0x01C5;
    /**
     * flag must be "first", "refresh" or "loadingmore"; any other value still sends the request
     * but updates no list.
     */
    private void requestOrdersList(String flag) {
        // 1.参数加密
        String deviceParams = AppContext.firstGetData(mContext);
        // The plaintext is AppContext's device string followed by key=value pairs, each introduced
        // by the literal separator. For page 1 and status 0 it ends with
        // ZICBDYCPageIndex=1ZICBDYCPageSize=10ZICBDYCStatus=0.
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCStatus=").append(videoStatus);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Line breaks in the encoded output are removed so that it travels as a single form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        // 2.封装数据
        PostFormBuilder builder = OkHttpUtils.
                post().
                url(NetUtils.BASE_URL + NetUtils.VIDEO_ORDER_LIST).
                addParams("Datas", datas);
        // SPUtils is initialised with the context before the static token read.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only the initial load blocks with a dialog; refresh and load-more rely
                        // on the list's own indicators.
                        if(flag.equals("first")){
                            if(shapeLoadingDialog == null){
                                shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                            }
                            shapeLoadingDialog.setLoadingText("正在加载,请稍后...");
                            shapeLoadingDialog.setCanceledOnTouchOutside(false);
                            shapeLoadingDialog.show();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error, a "first" request posts no message and only
                        // dismisses the dialog.
                        if(flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                        shapeLoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的订单列表>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean returns false when Success is absent, which sends the
                            // reply down the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                List<OrderVideoBean> tempOrderVideoBeanList = new ArrayList<OrderVideoBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for(int i=0;i<jsonData.length();i++){
                                    OrderVideoBean orderVideoBean = new OrderVideoBean();
                                    JSONObject orderJsonObject = jsonData.optJSONObject(i);
                                    // The opt getters return defaults instead of throwing when a
                                    // key is missing: 0 for numbers, NaN for TotalAmount and an
                                    // empty string for text fields.
                                    orderVideoBean.ID = orderJsonObject.optLong("ID");
                                    orderVideoBean.parentID = orderJsonObject.optInt("ParentID");
                                    orderVideoBean.OrderNO = orderJsonObject.optString("OrderNO");
                                    orderVideoBean.TotalAmount = orderJsonObject.optDouble("TotalAmount");
                                    orderVideoBean.VideoID = orderJsonObject.optString("VideoID");
                                    orderVideoBean.VideoTitle = orderJsonObject.optString("VideoTitle");
                                    orderVideoBean.VideoImgUrl = orderJsonObject.optString("VideoImgUrl");
                                    orderVideoBean.Status = orderJsonObject.optString("Status");
                                    orderVideoBean.CreateTime = orderJsonObject.optString("CreateTime");
                                    tempOrderVideoBeanList.add(orderVideoBean);
                                }
                                LogUtils.showLog("mrrlb","整理的视屏订单列表数据>>>"+tempOrderVideoBeanList.toString());
                                //成功了，把数据加入到list中
                                if(flag.equals("first")){
                                    // An empty first page shows the empty state but leaves
                                    // orderVideoBeanList as it was; otherwise the list is replaced
                                    // by the new page.
                                    if(tempOrderVideoBeanList.size() == 0){
                                        //没有数据了
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{
                                        orderVideoBeanList = tempOrderVideoBeanList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }

                                }else if(flag.equals("loadingmore")){
                                    // An empty page ends load-more with a toast, and pageIndex
                                    // keeps its incremented value.
                                    if(tempOrderVideoBeanList.size() ==0){
                                        //没有更多数据了
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        mListView.stopLoadMore();;
                                    }else{
                                        // Extends the same list object that the adapter already
                                        // holds, then notifies it through the handler.
                                        orderVideoBeanList.addAll(tempOrderVideoBeanList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }


                                }else if(flag.equals("refresh")){
                                    // A refresh replaces the list even when it is empty; the
                                    // handler then shows the empty state.
                                    orderVideoBeanList = tempOrderVideoBeanList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }

                            }else{
                                //请求数据不成功
                                if(flag.equals("first")){
                                    //第一次进来，显示没有订单，给个提示
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    // A failed first load also dismisses the shared LoadingUtils
                                    // dialog, besides the dialog dismissed in finally.
                                    LoadingUtils.dismiss();
                                }else if(flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                }else if(flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply on a "first" load posts no message; the other
                            // flags get their failure message.
                            e.printStackTrace();
                            if(flag.equals("refresh")){
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if(flag.equals("loadingmore")){
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Runs after every parsed reply, success or not, so the loading dialog
                            // never stays up after a response.
                            shapeLoadingDialog.dismiss();
                        }
                    }
                });

    }
    /**
     * position is the row's index in orderVideoBeanList as captured at bind time; OrdersID is that
     * order's ID. The parameters are encoded the same way as in requestOrdersList, with one
     * OrdersID pair.
     */
    private void requestDelOrders(final int position,long OrdersID) {
        // 1.参数加密
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCOrdersID=").append(OrdersID);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        // 2.封装数据
        PostFormBuilder builder = OkHttpUtils.
                post().
                url(NetUtils.BASE_URL + NetUtils.DEL_VIDEO_ORDER).
                addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
						LoadingUtils.newInstance(mContext);
						LoadingUtils.setLoadingText("努力加载中,请稍候...");
						LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
						// On a network error the loading dialog is closed and a generic
						// network-error toast is shown; the list is unchanged.
						LoadingUtils.dismiss();
						ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
						LoadingUtils.dismiss();
                        LogUtils.showLog("mrrlb", "订单删除>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
								// On success the row at the captured position is removed and the
								// adapter is refreshed. An unsuccessful reply or a parse error
								// leaves the list unchanged, with no message.
								orderVideoBeanList.remove(position);
                                myAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request coming back with result code 344 switches the screen to the
        // paid filter and reloads from page 0; any other result leaves it as it is.
        if(requestCode == REUQEST_CODE_FOR_PAY && resultCode == 344){
            updatePayTextViewUI(false,true,false);
            //修改标题
            mTvTitle.setText("已购买");
            videoStatus = 1;
            pageIndex = 0;
            requestOrdersList("first");
        }

    }

    /**
     * Binds each OrderVideoBean to a row, reusing recycled views through the ViewHolder stored in
     * the view's tag.
     */
    private class MyAdapter extends DefaultBaseAdapter<OrderVideoBean> {
        public MyAdapter(List<OrderVideoBean> datas) {
            super(datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view = null;
            ViewHolder holder = null;
            // A fresh row is inflated only when no recycled view is offered; otherwise the cached
            // holder avoids repeated findViewById calls.
            if(convertView == null){
                view = View.inflate(mContext, R.layout.view_listview_item_my_video,null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final OrderVideoBean orderVideoBean = datas.get(position);
            holder.tv_total_amount.setText("￥"+orderVideoBean.TotalAmount);
            holder.tv_order_id.setText(String.valueOf(orderVideoBean.OrderNO));
            // An image load is started only for a non-empty URL that is not the literal text
            // "null"; failures show the placeholder.
            if (orderVideoBean.VideoImgUrl != null &&
                    !orderVideoBean.VideoImgUrl.equals("") &&
                    !orderVideoBean.VideoImgUrl.equals("null")) {
                //有图片,就显示
                Picasso.with(mContext).load(orderVideoBean.VideoImgUrl).
                        error(R.mipmap.icon_placeholder).into(holder.img_goods);
            }
            holder.tv_goods_name.setText(String.valueOf(orderVideoBean.VideoTitle));
            holder.tv_price.setText("￥" + orderVideoBean.TotalAmount);
            // Maps the server status to display text, falling back to "其他" (other) for anything
            // unexpected.
            if("待付款".equals(orderVideoBean.Status)){
                holder.order_status.setText("未付款");
            }else if("已付款".equals(orderVideoBean.Status)){
                holder.order_status.setText("已购视频");
            }else{
                holder.order_status.setText("其他");
            }
            //删除
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDelOrders(position,orderVideoBean.ID);
                }
            });

            return view;
        }
    }

    /**
     * Caches the child views of one row layout; several fields are looked up here but never set by
     * the adapter.
     */
    private class ViewHolder {
        private View view;
        private ImageView img_goods;
        private TextView tv_goods_name;
        private TextView tv_goods_desc;
        private TextView tv_price;
        private TextView tv_goods_count;
        private TextView tv_total_amount;
        private TextView tv_order_id;
        private LinearLayout ll_right;
        private TextView order_status;
        private ImageView iv_delete;

        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        /**
         * The ids must exist in view_listview_item_my_video, because getView uses these fields
         * without null checks.
         */
        private void findView(View view) {
            img_goods = (ImageView) view.findViewById(R.id.img_goods);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_desc = (TextView) view.findViewById(R.id.tv_goods_desc);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
            tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
            tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
            ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
            order_status = (TextView) view.findViewById(R.id.order_status);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }
}
