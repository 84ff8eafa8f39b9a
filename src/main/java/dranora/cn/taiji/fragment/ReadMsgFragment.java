/*
 * Shows a paged list of read messages. Each page is fetched by a DES-encrypted form POST that
 * carries a page index, a page size and a token. The JSON reply is parsed into MsgBean objects,
 * and a Handler applies the result to the list, the empty view and the refresh indicators. A flag
 * string passed through requestUnReadMsgList ("first", "refresh" or "loadingmore") decides whether
 * a page replaces msgBeanList, is appended to it, or rolls pageIndex back on failure. Tapping a
 * row opens MsgDetailActivity for that sender, and a long press offers deletion through a second
 * encrypted POST.
 */
package dranora.cn.taiji.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import dranora.cn.taiji.activity.MsgDetailActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.MsgBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.BadgeView;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMsgFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemLongClickListener {
    private XListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRlNoMsg;
    /**
     * Zero-based page to request next. onResume and onRefresh reset it to 0 and onLoadMore raises
     * it. It is lowered again when a load-more page comes back empty or fails, so a retry asks for
     * the same page.
     */
    private int pageIndex=0;
    private final int pageSize=10;
    //已读消息列表
    private List<MsgBean> msgBeanList = new ArrayList<>();
    /**
     * Created on the first SET_ADAPTER or REFRESH_DATAS_COMPLETE message and then kept. Later
     * pages reach it through setDatas, because msgBeanList may be replaced by a new list object.
     */
    private MyAdapter myAdapter;
    /**
     * Shared by the list and delete requests. It is created lazily in their onBefore callbacks and
     * dismissed when each request finishes.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    public int getLyoutId() {
        return R.layout.fragment_unread_msg;
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoMsg = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        initXListView();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Both pull-down refresh and pull-up load-more are switched on, so the list itself can trigger
     * onRefresh and onLoadMore below.
     */
    private void initXListView() {
        //是否能下拉刷新
        mListView.setPullRefreshEnable(true);
        //是否能上拉加载更多
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initListener() {
        // The fragment listens to both refresh sources, so the XListView header and the
        // SwipeRefreshLayout both end up in onRefresh.
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    /**
     * Left empty because the first page is loaded from onResume instead, so it is fetched again
     * each time the fragment resumes.
     */
    @Override
    public void initData() {
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 0, and its reply replaces the whole list rather than
        // being appended.
        pageIndex=0;
        requestUnReadMsgList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The index is advanced before the request. If the page is empty or the request fails it
        // is decremented again, so 2 becomes 3 and falls back to 2.
        pageIndex++;
        requestUnReadMsgList("loadingmore");
    }


    /**
     * 集成SwipeRefreshLayout的XListView的ItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentToDetail = new Intent(mContext, MsgDetailActivity.class);
        // The adapter position counts XListView header views, so they are subtracted to index
        // msgBeanList. With one header, tapping the first row gives position 1 and index 0.
        MsgBean msgBean = msgBeanList.get(position-mListView.getHeaderViewsCount());
        intentToDetail.putExtra("fromCustomerID",msgBean.fromCustomerID);
        intentToDetail.putExtra("fromCustomerName",msgBean.fromCustomerName);
        startActivity(intentToDetail);
    }

    /**
     * Appends the page index and size to the device parameter string, encrypts the result with
     * DESUtil and strips line breaks before posting it with the stored token. flag selects how the
     * reply is applied: "first" shows a blocking loading dialog and replaces the list, "refresh"
     * replaces it, and "loadingmore" appends to it.
     */
    private void requestUnReadMsgList(final String flag){
        //获取原始字符串
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb =new StringBuilder(deviceParams);
        // With pageIndex 1, the text appended after the device parameters is
        // "ZICBDYCPageIndex=1ZICBDYCPageSize=10".
        sb.append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize);
        //加密数据
        String datas = DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        //去掉\r和\n
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>" + datas );
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.READ_MSG_LIST)
                .addParams("Datas", datas);
        // SPUtils is initialized with the context before its static getToken is read.
        SPUtils.newIntance(mContext);
        builder
                .addParams("Token",SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        //当加载第一页数据的时候(注册、登录和从后台打开以及页面刚打开的时候都可能发生,所以需要区分处理)
                        if(flag.equals("first")){
                            if(shapeLoadingDialog==null){
                                shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                            }
                            shapeLoadingDialog.setLoadingText("正在加载,请稍后...");
                            //设置非Canceledable
                            shapeLoadingDialog.setCanceledOnTouchOutside(false);
                            shapeLoadingDialog.show();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed first load sends no message, so the list and the empty view
                        // stay as they were.
                        if(flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                        shapeLoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","获取到的已读列表数据>>>"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                // Items are parsed into a fresh list so that msgBeanList is not
                                // touched until the flag decides between replacing and appending.
                                List<MsgBean> tempMsgBeanList = new ArrayList<MsgBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing JsonData array means zero loop passes and an empty
                                // page. Absent fields fall back to the defaults of optString and
                                // optInt.
                                for(int i = 0 ;jsonData != null && i<jsonData.length();i++){
                                    MsgBean msgBean = new MsgBean();
                                    JSONObject msgJsonObject = jsonData.optJSONObject(i);
                                    msgBean.content = msgJsonObject.optString("Content");
                                    msgBean.count = msgJsonObject.optInt("Count");
                                    msgBean.fromCustomerID  = msgJsonObject.optString("FromCustomerID");
                                    msgBean.fromCustomerName  = msgJsonObject.optString("FromCustomerName");
                                    msgBean.groupID  = msgJsonObject.optString("GroupID");
                                    msgBean.pic  = msgJsonObject.optString("Pic");
                                    msgBean.sendTime  = msgJsonObject.optString("SendTime");
                                    tempMsgBeanList.add(msgBean);
                                }
                                LogUtils.showLog("mrrlb","整理的已读消息数据>>>"+tempMsgBeanList.toString());
                                if(flag.equals("first")){
                                    // An empty first page shows the no-data view and leaves the
                                    // previous list as it was.
                                    if(tempMsgBeanList.size()==0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{
                                        msgBeanList=tempMsgBeanList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                }else if(flag.equals("loadingmore")){
                                    // An empty load-more page means the end was reached. The index
                                    // is rolled back so the next pull asks for the same page, and
                                    // the footer is stopped directly without a Handler message.
                                    if(tempMsgBeanList.size()==0){
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    }else{
                                        msgBeanList.addAll(tempMsgBeanList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }else if(flag.equals("refresh")){
                                    // Refresh replaces the list even when the page is empty; the
                                    // handler then shows the no-data view.
                                    msgBeanList=tempMsgBeanList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            }else{
                                // When Success is false, each flag maps to its own failure message
                                // so the matching indicator stops.
                                if(flag.equals("first")){
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    LoadingUtils.dismiss();
                                }else if(flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                }else if(flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable reply is handled like a network error, so the refresh
                            // and load-more indicators still stop.
                            onError(null, e, id);
                        }finally {
                            // The dialog is dismissed whether parsing succeeded or not.
                            shapeLoadingDialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the fragment.
     * Each message what-code selects one UI update.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The adapter is built once and then given the current list, since msgBeanList may
                // be a new object after each first load.
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    if (myAdapter == null){
                        myAdapter = new MyAdapter(msgBeanList);
                    }
                    myAdapter.setDatas(msgBeanList);
                    mListView.setAdapter(myAdapter);
                    break;
                //下拉刷新成功的时候
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null){
                        myAdapter = new MyAdapter(msgBeanList);
                    }
                    // An empty refreshed list hides the list and shows the no-data layout instead
                    // of setting an empty adapter.
                    if(msgBeanList.size()==0){
                        mRlNoMsg.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(msgBeanList);
                        mListView.setAdapter(myAdapter);
                    }
                    // Both refresh indicators are stopped, because either one may have started the
                    // refresh.
                    mListView.stopRefresh(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                    //下拉刷新失败
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                //上拉加载更多成功
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // msgBeanList already holds the appended page. The adapter is pointed at it
                    // again and told to redraw, without resetting the list view.
                    myAdapter.setDatas(msgBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                //上拉加载更多失败
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment made by onLoadMore, so the failed page is requested
                    // again on the next pull.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                //数据为空的时候
                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Binds each MsgBean to a row showing the avatar, sender name, send time, message text and a
     * badge with the message count.
     */
    private class MyAdapter extends DefaultBaseAdapter<MsgBean> {

        public MyAdapter(List<MsgBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated, with its ViewHolder stored as the tag,
            // only when no convertView is supplied.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_msg, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //数据填充
            MsgBean msgBean =datas.get(position);
            //加载网络头像
            Picasso.with(mContext).load(msgBean.pic).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
            holder.tvName.setText(msgBean.fromCustomerName);
            holder.tvTime.setText(msgBean.sendTime);
            holder.tvMsg.setText(msgBean.content);
            // A new BadgeView is created on every bind and attached to the avatar image to show
            // msgBean.count.
            BadgeView badgeView = new BadgeView(mContext);
            //设置BadgeView未读数目
            badgeView.setBadgeCount(msgBean.count);
            badgeView.setTargetView(holder.imgHeadIcon);
            return view;
        }
    }

    /**
     * Caches the row's child views, found once in findView, so getView does not look them up on
     * every bind.
     */
    private class ViewHolder {
        private View view;
        private CircleImageView imgHeadIcon;
        //昵称
        private TextView tvName;
        //时间
        private TextView tvTime;
        //聊天记录
        private TextView tvMsg;
        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }
        private void findView(View view) {
            imgHeadIcon = (CircleImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.showLog("mrrlb","已读消息onResume");
        // Every resume reloads from page 0 with the "first" flag, which shows the loading dialog
        // and replaces the current list.
        pageIndex=0;
        requestUnReadMsgList("first");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        //这里弹出AlertDailog删除
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        // The single item maps to which == 0. The header count is subtracted from position here,
        // as in onItemClick.
        dialog.setItems(new String[]{"删除消息"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        MsgBean msgBean = msgBeanList.get(position - mListView.getHeaderViewsCount());
                        requestDeleteMsg(msgBean);
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * Builds the body the same way as the list request, with the sender's fromCustomerID appended,
     * and posts it with the token. On Success the bean is removed from msgBeanList and the adapter
     * redraws; otherwise the server's Msg text is shown as a toast.
     */
    private void requestDeleteMsg(final MsgBean msgBean) {
        //获取原始字符串
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb =new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=").append(msgBean.fromCustomerID);
        //加密数据
        String datas = DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        //去掉\r和\n
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>" + datas );
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.DELETE_MSG)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token",SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (shapeLoadingDialog == null) {
                    shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                }
                shapeLoadingDialog.setCanceledOnTouchOutside(false);
                shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                shapeLoadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                //取消LoadingView
                if (shapeLoadingDialog != null) {
                     /*无法加载的情况*/
                    shapeLoadingDialog.dismiss();
                }
                //提示用户网络异常
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","删除消息>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if(success){
                        ToastUtils.showToast(mContext,"删除成功");
                        // The bean removed is the one captured when the dialog item was chosen,
                        // not one looked up again by position.
                        msgBeanList.remove(msgBean);
                        myAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed after any reply, parsed or not. A JSON error only
                    // prints its stack trace and shows no toast.
                    if (shapeLoadingDialog != null) {
                        /*onResponse执行了之后 让其消失*/
                        shapeLoadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
