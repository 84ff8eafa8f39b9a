/*
 * Shows the user's orders for one status at a time, fetched from the server one page at a time.
 * The status is chosen from a drop-down popup. initView builds the swipe layout, the popup and the
 * XListView, and initData reads the starting status from the Intent. onResume, popup choices,
 * pull-to-refresh and load-more all call requestOrdersList with the flag "first", "refresh" or
 * "loadingmore". Its callback parses the JSON into OrderBean and ProductBean objects and posts a
 * FlagUtils code to the handler, which swaps between the list and the empty view and feeds the
 * adapter. pageIndex, orderStatus and orderBeanList are shared by all these paths, and row buttons
 * delete an order or confirm receipt, which reloads page 0.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import dranora.cn.taiji.bean.OrderBean;
import dranora.cn.taiji.bean.ProductBean;
import dranora.cn.taiji.dialog.TakeGoodsDialog;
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

/**
 * 我的订单页面
 */
public class MyOrderActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Empty-state layout; the handler shows it in place of the list when a load returns no orders.
     */
    private RelativeLayout mRlNoMsg;
    /**
     * Drop-down with the three status options, built once in initPopuWindow and shown under the
     * top bar.
     */
    private PopupWindow mPopupWindow;
    private TextView mTvNoPayOrder;
    private TextView mTvAlreadyPayOrder;
    private TextView mTvCompleteOrder;
    private XListView mListView;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Zero-based page number sent as PageIndex. It is reset to 0 before every reload from the
     * start, raised by onLoadMore, and lowered again by the handler when a load-more fails, so
     * that page is asked for again.
     */
    private int pageIndex = 0;
    /**
     * Rows per page, sent as PageSize with every list request.
     */
    private final int pageSize = 10;
    private TextView mTvTitle;
    private ImageView mImgArrow;
    private LinearLayout mLlTitle;
    private RelativeLayout mRlTop;
    private View topView;
    /**
     * Orders behind the adapter. A first load or refresh replaces it, load-more appends to it, and
     * deletion removes from it by row position.
     */
    private List<OrderBean> orderBeanList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Status value sent to the server. initData sets it from the Intent and the popup choices in
     * dealOhterClick change it.
     */
    private int orderStatus = 0;//0:未付款  1:待收货  2:已完成
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initView() {
        // The popup's text views are created in initPopuWindow, so that call must come before any
        // call to updatePayTextViewUI, including the ones in initData.
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        mSwipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mLlTitle = (LinearLayout) findViewById(R.id.ll_title);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
        initPopuWindow();
        mListView = (XListView) findViewById(R.id.listview);
        initXListView();
    }

    /**
     * The swipe spinner cycles through these four colours; only the REFRESH_DATAS_COMPLETE handler
     * case turns it off.
     */
    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * The popup spans the full width and wraps its content height. A background drawable plus
     * outside-touchable lets a tap outside it close it, and focusable lets the back key close it.
     */
    private void initPopuWindow() {
        topView = View.inflate(mContext, R.layout.view_my_order_top, null);
        mPopupWindow = new PopupWindow(topView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mTvNoPayOrder = (TextView) topView.findViewById(R.id.tv_no_pay_order);
        mTvAlreadyPayOrder = (TextView) topView.findViewById(R.id.tv_already_pay_order);
        mTvCompleteOrder = (TextView) topView.findViewById(R.id.tv_complete_order);
        // Starts with none of the three options selected; initData then selects the one matching
        // orderStatus.
        updatePayTextViewUI(true, false, false, false);
        // The three option views use the activity as listener; their ids are handled in
        // dealOhterClick next to the title bar.
        mTvNoPayOrder.setOnClickListener(this);
        mTvAlreadyPayOrder.setOnClickListener(this);
        mTvCompleteOrder.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // The launching Intent must carry extras, since getExtras() gives null otherwise. A
        // missing "orderStatus" key reads as 0, the unpaid filter. A value other than 0, 1 or 2
        // leaves the title and selection untouched but is still sent as Status.
        orderStatus = getIntent().getExtras().getInt("orderStatus");
        if (orderStatus == 0) {//未付款
            mTvTitle.setText("未付款");
            updatePayTextViewUI(false, true, false, false);
        } else if (orderStatus == 1) {//待收货
            mTvTitle.setText("待收货");
            updatePayTextViewUI(false, false, true, false);
        } else if (orderStatus == 2) {//已完成
            mTvTitle.setText("已完成");
            updatePayTextViewUI(false, false, false, true);
        }
        // onResume resets the page again and performs the actual first load.
        pageIndex = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 0 every time the screen comes back to the foreground, so returning from the
        // pay screen opened from a row shows the orders as they are now.
        pageIndex = 0;
        requestOrdersList("first");
    }

    private void initXListView() {
        // Enables both gestures; they arrive at onRefresh and onLoadMore through the listener set
        // in initListener.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mLlTitle.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Every popup option does the same steps: highlight the option, retitle, store the new
        // status, close the popup, reset to page 0, and reload with "first" so the loading dialog
        // shows and the list is replaced.
        switch (view.getId()) {
            case R.id.ll_title:
                showOrCloseSelectOrderState();
                break;
            case R.id.tv_no_pay_order://未付款
                updatePayTextViewUI(false, true, false, false);
                mTvTitle.setText("未付款");
                orderStatus = 0;
                mPopupWindow.dismiss();
                pageIndex = 0;
                requestOrdersList("first");
                break;
            case R.id.tv_already_pay_order://待收货
                updatePayTextViewUI(false, false, true, false);
                mTvTitle.setText("待收货");
                orderStatus = 1;
                mPopupWindow.dismiss();
                pageIndex = 0;
                requestOrdersList("first");
                break;
            case R.id.tv_complete_order://已完成
                updatePayTextViewUI(false, false, false, true);
                mTvTitle.setText("已完成");
                orderStatus = 2;
                mPopupWindow.dismiss();
                pageIndex = 0;
                requestOrdersList("first");
                break;
        }
    }

    /**
     * Marks which of the three popup options is selected; callers here pass true for at most one
     * of them.
     */
    private void updatePayTextViewUI(boolean allOrderFlag, boolean noPayFlag, boolean alreadyPayFlag, boolean completeFlag) {
        mTvNoPayOrder.setSelected(noPayFlag);
        mTvAlreadyPayOrder.setSelected(alreadyPayFlag);
        mTvCompleteOrder.setSelected(completeFlag);
    }

    /**
     * Toggles the popup, dropping it below the top bar when it is closed.
     */
    private void showOrCloseSelectOrderState() {
        if (mPopupWindow.isShowing()) {//显示了
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mRlTop);
        }
    }


    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestOrdersList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Advances the page before asking. After page 0 is loaded this sends PageIndex=1; the
        // handler undoes the step if the load fails.
        pageIndex++;
        requestOrdersList("loadingmore");
    }

    /**
     * Fetches one page of orders for the current orderStatus. The flag decides the loading UI and
     * how the result merges into orderBeanList. The body is the device parameters followed by
     * key=value pairs, each prefixed with the literal "ZICBDYC". For example, page 0 of status 1
     * appends "ZICBDYCPageIndex=0ZICBDYCPageSize=10ZICBDYCStatus=1". The whole string is encoded
     * with DESUtil and sent as the Datas form field together with Token.
     */
    private void requestOrdersList(String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYC" + "PageIndex=").append(pageIndex)
                .append("ZICBDYC" + "PageSize=").append(this.pageSize)
                .append("ZICBDYC" + "Status=").append(this.orderStatus);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips any CR or LF characters from the encoded text so it travels as a single form
        // value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.ORDER_LIST)
                .addParams("Datas", datas);
        // Prepares SPUtils with this context right before the stored token is read.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Only the "first" load shows the blocking dialog; refresh and load-more rely on
                // the list's own header and footer indicators. The dialog is created once and
                // reused for later loads.
                if (flag.equals("first")) {
                    if (shapeLoadingDialog == null) {
                        shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                    }
                    shapeLoadingDialog.setLoadingText("正在加载,请稍后...");
                    shapeLoadingDialog.setCanceledOnTouchOutside(false);
                    shapeLoadingDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failed refresh and load-more requests are reported to the handler so the list
                // can stop its indicators. A failed first load only closes the dialog and leaves
                // the current view as it was.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                shapeLoadingDialog.dismiss();
                LogUtils.showLog("mrrlb", "请求订单出错>>>" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的订单列表>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "Success" key reads as false and is handled like a failed request.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<OrderBean> tempOrderBeanList = new ArrayList<OrderBean>();
                        // Each order object is copied field by field. opt* getters give defaults
                        // for absent keys: 0 for numbers, NaN for optDouble and an empty string
                        // for optString.
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            OrderBean orderBean = new OrderBean();
                            JSONObject orderJsonObject = jsonData.optJSONObject(i);
                            orderBean.ID = orderJsonObject.optLong("ID");
                            orderBean.OrderNO = orderJsonObject.optString("OrderNO");
                            orderBean.TotalAmount = orderJsonObject.optDouble("TotalAmount");
                            orderBean.PayAmount = orderJsonObject.optDouble("PayAmount");
                            orderBean.Status = orderJsonObject.optInt("Status");
                            orderBean.ExpressName = orderJsonObject.optString("ExpressName");
                            orderBean.ExpressNO = orderJsonObject.optString("ExpressNO");
                            // Products are parsed into a fresh list per order; the adapter later
                            // shows only the first one.
                            JSONArray jsonProduct = orderJsonObject.optJSONArray("products");
                            List<ProductBean> tempProductBeanList = new ArrayList<ProductBean>();
                            for (int j = 0; j < jsonProduct.length(); j++) {
                                ProductBean productBean = new ProductBean();
                                JSONObject productJsonObject = jsonProduct.optJSONObject(j);
                                productBean.ImgUrl = productJsonObject.optString("ImgUrl");
                                productBean.RealPrice = productJsonObject.optDouble("RealPrice");
                                productBean.ProductTitle = productJsonObject.optString("ProductTitle");
                                productBean.Quantity = productJsonObject.optInt("Quantity");
                                productBean.SpecText = productJsonObject.optString("SpecText");
                                tempProductBeanList.add(productBean);
                            }
                            orderBean.products = tempProductBeanList;
                            tempOrderBeanList.add(orderBean);
                        }
                        LogUtils.showLog("mrrlb", "整理的订单列表数据>>>" + tempOrderBeanList.toString());
                        // On a first load, an empty result shows the empty view. Otherwise the
                        // parsed list replaces orderBeanList before the adapter is set.
                        if (flag.equals("first")) {
                            if (tempOrderBeanList.size() == 0) {
                                //没有数据
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                orderBeanList = tempOrderBeanList;
                                //有数据
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            // An empty page ends the load-more with a toast and leaves the list as
                            // it is.
                            if (tempOrderBeanList.size() == 0) {
                                //没有数据
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                //有数据
                                orderBeanList.addAll(tempOrderBeanList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            // A refresh replaces the list even when empty; the handler then shows
                            // the empty view for size 0.
                            orderBeanList = tempOrderBeanList;
                            //有数据
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        //没有数据
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            LoadingUtils.dismiss();
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Closes the loading dialog after every response, parsed or not, whatever the
                    // flag.
                    shapeLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Applies the result of a load to the views. It is driven by FlagUtils codes posted from the
     * request callbacks, so all list and empty-view changes happen in one place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The adapter is created once and reused. setDatas points it at the current list,
                // and setAdapter re-attaches it so the list redraws from the top.
                case FlagUtils.SET_ADAPTER://有数据
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(orderBeanList);
                    }
                    myAdapter.setDatas(orderBeanList);
                    mListView.setAdapter(myAdapter);
                    break;
                // Completes a pull-to-refresh. It picks the list or the empty view by size and
                // stops both the XListView header and the swipe spinner.
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(orderBeanList);
                    }
                    if (orderBeanList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                    } else {
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(orderBeanList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Stops the refresh header in its failed state; the existing rows stay on screen.
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                // The new page is already appended to orderBeanList, so a notify redraws the rows
                // in place without jumping to the top.
                case FlagUtils.LOADING_MORE_COMPLETE:
                    myAdapter.setDatas(orderBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment from onLoadMore. For example, pageIndex 2 drops back to
                    // 1 after a failure, and the next load-more sends PageIndex=2 again.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Hides the list and shows the empty-state layout; the adapter's data is not
                // touched.
                case FlagUtils.NO_DATAS://没有数据
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    //删除订单
    private void requestDelOrders(int position, long OrdersID) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYC" + "OrdersID=").append(OrdersID);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.DEL_ORDER)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Shows the shared LoadingUtils dialog, non-cancelable, for the length of the
                // delete request; both callbacks close it first.
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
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
                    if (success) {
                        // Removes from the list the adapter holds and redraws; if the server does
                        // not report success, nothing changes locally.
                        orderBeanList.remove(position);
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds OrderBean rows; datas is the list handed in through the constructor or setDatas.
     */
    private class MyAdapter extends DefaultBaseAdapter<OrderBean> {

        public MyAdapter(List<OrderBean> datas) {
            super(datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_my_order, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final OrderBean orderBean = datas.get(position);
            holder.tv_total_amount.setText("￥" + orderBean.PayAmount);
            holder.tv_order_id.setText(String.valueOf(orderBean.OrderNO));
            // Shows only the first product of the order, so every order is expected to carry at
            // least one product.
            ProductBean productBean = orderBean.products.get(0);

            // Picasso loads the image asynchronously into the recycled ImageView and shows the
            // placeholder icon if loading fails.
            Picasso.with(mContext)
                    .load(productBean.ImgUrl)
                    .error(R.mipmap.icon_placeholder)
                    .into(holder.img_goods);

            holder.tv_goods_name.setText(String.valueOf(productBean.ProductTitle));
            holder.tv_price.setText("￥" + productBean.RealPrice);
            holder.tv_goods_count.setText("×" + String.valueOf(productBean.Quantity));
            // An order without an express number shows "无" for both the number and the carrier
            // name.
            if (TextUtils.isEmpty(orderBean.ExpressNO)) {
                holder.mTvExpressNo.setText("无");
                holder.mTvExpressName.setText("无");
            } else {
                holder.mTvExpressNo.setText(orderBean.ExpressNO);
                holder.mTvExpressName.setText(orderBean.ExpressName);
            }
            // Each branch sets all three status views, because a recycled row may still hold
            // another order's state. Status 0 shows the action area and pay button, 1 shows the
            // "待发货" label, 2 shows "待收货" with a "去收货" button, and any other value shows "已完成".
            if (orderBean.Status == 0) {//待付款
                holder.tv_ok.setVisibility(View.GONE);
                holder.ll_right.setVisibility(View.VISIBLE);
                holder.mTvPay.setVisibility(View.VISIBLE);
            } else if (orderBean.Status == 1) {//待发货
                holder.tv_ok.setVisibility(View.VISIBLE);
                holder.ll_right.setVisibility(View.GONE);
                holder.tv_ok.setText("待发货");
                holder.mTvPay.setVisibility(View.GONE);
            } else if (orderBean.Status == 2) {//待收货
                holder.tv_ok.setVisibility(View.VISIBLE);
                holder.ll_right.setVisibility(View.GONE);
                holder.tv_ok.setText("待收货");
                holder.mTvPay.setVisibility(View.VISIBLE);
                holder.mTvPay.setText("去收货");
            } else {
                holder.tv_ok.setVisibility(View.VISIBLE);
                holder.ll_right.setVisibility(View.GONE);
                holder.tv_ok.setText("已完成");
                holder.mTvPay.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so they capture this row's position and bean,
            // not those of the row the view last showed.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDelOrders(position, orderBean.ID);
                }
            });
            holder.mTvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 opens the goods detail screen with the order as an extra, which
                    // requires OrderBean to be Serializable or Parcelable. Status 2 asks for
                    // receipt confirmation. Other statuses hide this button, so its click does
                    // nothing for them.
                    if (orderBean.Status == 0) {
                        Intent intentToPay = new Intent(mContext, GoodsDetailActivity.class);
                        intentToPay.putExtra("order", orderBean);
                        startActivity(intentToPay);
                    } else if (orderBean.Status == 2) {
                        // The dialog is passed on so requestEnsureTakeGoods can close it only
                        // after the server confirms receipt.
                        final TakeGoodsDialog takeGoodsDialog = new TakeGoodsDialog(mContext);
                        takeGoodsDialog.setOnEnsureClickListener(new TakeGoodsDialog.OnEnsureClickListener() {
                            @Override
                            public void onEnsureClick() {
                                requestEnsureTakeGoods(orderBean, takeGoodsDialog);
                            }
                        });
                        takeGoodsDialog.show();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Caches the row's child views so getView skips repeated findViewById lookups on recycled
     * rows.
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
        private TextView tv_ok;
        private LinearLayout ll_right;
        private TextView order_status;
        private ImageView iv_delete;
        private TextView mTvPay;
        //快递相关
        private LinearLayout mLlExpressInfo;
        private TextView mTvExpressName;
        private TextView mTvExpressNo;

        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            img_goods = (ImageView) view.findViewById(R.id.img_goods);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_desc = (TextView) view.findViewById(R.id.tv_goods_desc);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
            tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
            tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
            tv_ok = (TextView) view.findViewById(R.id.tv_ok);
            ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
            order_status = (TextView) view.findViewById(R.id.order_status);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            mTvPay = (TextView) view.findViewById(R.id.tv_pay);
            //快递相关
            mLlExpressInfo = (LinearLayout) view.findViewById(R.id.ll_express);
            mTvExpressName = (TextView) view.findViewById(R.id.tv_express_name);
            mTvExpressNo = (TextView) view.findViewById(R.id.tv_express_no);
        }

    }

    /**
     * Confirms receipt of one order, identified by its OrderNO appended as "ZICBDYCOrderNO=<no>".
     * On success it toasts, closes the dialog and reloads page 0 with "first", so the order moves
     * out of the current filter. On failure it shows the server's Msg and keeps the dialog open
     * for another try. No loading indicator is shown, and a network error only toasts.
     */
    private void requestEnsureTakeGoods(OrderBean orderBean, final TakeGoodsDialog takeGoodsDialog) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYC" + "OrderNO=").append(orderBean.OrderNO);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.GO_TAKE_GOODS)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "收货json>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // Resetting pageIndex before the reload keeps a later load-more counting from
                    // page 0 again.
                    if (success) {
                        ToastUtils.showToast(mContext, "收货成功");
                        takeGoodsDialog.dismiss();
                        pageIndex = 0;
                        requestOrdersList("first");
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
