/*
 * Shows the signed-in user's own circle posts in a paged, pull-to-refresh list under a profile
 * header, and lets the user like or unlike each post. initData, onRefresh and onLoadMore set
 * pageIndex and call requestMyCirlceList with the flag "first", "refresh" or "loadingmore". The
 * response is parsed into beans and stored in boxingCircleBeenList, then a message code is sent to
 * the handler, which sets the adapter or the no-data layout and stops the list's refresh or
 * load-more state. pageIndex and boxingCircleBeenList are shared by the request callback, the
 * handler, the adapter and the item click. The like button posts the post id; on success it flips
 * that bean's like state and count in place.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BoxingCircleDetailActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingCircleBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.StationaryGridView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onRefresh method serves both XListView's pull-down and SwipeRefreshLayout, because both
 * listener interfaces declare onRefresh().
 */
public class MyCircleFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Handler handler;

    private XListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyAdapter myAdapter;
    /**
     * Zero-based page number sent with each request. It is reset to 0 on first load and refresh,
     * raised before load more, and lowered again when a load more fails or returns nothing.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * The list bound to the adapter. First load and refresh replace it with a new list object,
     * while load more appends to the current one.
     */
    private List<BoxingCircleBean> boxingCircleBeenList = new ArrayList<>();
    /**
     * Created lazily and shown only for the "first" request, but dismissed after every response.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    private RelativeLayout mRlNoMsg;
    private TextView mTvName;
    private CircleImageView mImgMyHeadIcon;

    @Override
    public int getLyoutId() {
        return R.layout.view_xlistview_with_no_data_refresh;
    }

    {
        // Created in an instance initializer, so it exists before any request starts. The
        // no-argument Handler binds to the looper of the thread that constructs the fragment.
        // Messages carry only a code in what; the data itself is read from the fields.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The adapter is built once and reused. setDatas is still called because
                    // boxingCircleBeenList may now point to a new list object.
                    case FlagUtils.SET_ADAPTER: //加载数据
                        mListView.setVisibility(View.VISIBLE);
                        mRlNoMsg.setVisibility(View.GONE);
                        if (myAdapter == null) {
                            myAdapter = new MyAdapter(boxingCircleBeenList);
                        }
                        myAdapter.setDatas(boxingCircleBeenList);
                        mListView.setAdapter(myAdapter);
                        break;
                    case FlagUtils.REFRESH_DATAS_COMPLETE://刷新数据
                        if (myAdapter == null) {
                            myAdapter = new MyAdapter(boxingCircleBeenList);
                        }
                        // A refresh that returns no posts hides the list and shows the no-data
                        // layout instead of an empty list.
                        if (boxingCircleBeenList.size() == 0) {
                            mListView.stopRefresh(true);
                            mListView.setVisibility(View.GONE);
                            mRlNoMsg.setVisibility(View.VISIBLE);
                        } else {
                            mRlNoMsg.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            myAdapter.setDatas(boxingCircleBeenList);
                            mListView.setAdapter(myAdapter);
                            mListView.stopRefresh(true);
                        }
                        // Both the XListView header and the SwipeRefreshLayout spinner may be
                        // running, so both are stopped.
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://刷新失败
                        mListView.stopRefresh(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case FlagUtils.LOADING_MORE_COMPLETE://加载更多数据
                        // Load more appended into the same list object, so the rows are redrawn
                        // with notifyDataSetChanged instead of setting the adapter again.
                        myAdapter.setDatas(boxingCircleBeenList);
                        myAdapter.notifyDataSetChanged();
                        mListView.stopLoadMore();
                        break;
                    case FlagUtils.LOADING_MORE_COMPLETE_FALSE://加载更多失败
                        // Undoes the increment from onLoadMore so the next attempt asks for the
                        // same page. For example, page 2 becomes 3 in onLoadMore, then goes back
                        // to 2 here.
                        pageIndex--;
                        mListView.stopRefresh(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    // Sent only by the "first" request, when it gets no posts or an unsuccessful
                    // reply.
                    case FlagUtils.NO_DATAS://没有拳圈，显示无数据布局
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoMsg = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        initXListView();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
    }

    /**
     * Configures the list and adds a single header row with the stored user name and head icon.
     * The header's views are kept in fields.
     */
    private void initXListView() {
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setSelector(R.color.bg_no_color);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        View headView = View.inflate(mContext, R.layout.view_head_circle, null);
        mListView.addHeaderView(headView);
        mTvName = (TextView) headView.findViewById(R.id.tv_my_name);
        mImgMyHeadIcon = (CircleImageView) headView.findViewById(R.id.img_head_icon_my);
        mTvName.setText(SPUtils.newIntance(mContext).getUserName());
        // The head icon is loaded only when a stored path exists. Otherwise the image view is left
        // as it was inflated.
        if (TextUtils.isEmpty(SPUtils.newIntance(mContext).getHeadIconPath())) {
        } else {
            Picasso.with(mContext).load(SPUtils.newIntance(mContext).getHeadIconPath()).error(R.mipmap.default_head_icon).into(mImgMyHeadIcon);
        }
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void initListener() {
        // Pull-down, load more and row taps on the list, plus the swipe refresh, all call back
        // into this fragment.
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // Every load starts from page 0.
        pageIndex = 0;
        requestMyCirlceList("first");
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestMyCirlceList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request. The failure and empty-page paths lower it again.
        pageIndex++;
        requestMyCirlceList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header rows. Position 1 does nothing; for any other position,
        // subtracting getHeaderViewsCount gives the index into boxingCircleBeenList, whose id is
        // passed to the detail screen.
        if (position == 1) {
        } else {
            Intent intentToDetail = new Intent(mContext, BoxingCircleDetailActivity.class);
            intentToDetail.putExtra("boxingCircleId", boxingCircleBeenList.get(position - mListView.getHeaderViewsCount()).id);
            startActivity(intentToDetail);
        }
    }

    /**
     * 加载拳圈
     */
    private void requestMyCirlceList(final String flag) {
        // The request body is the device parameter string followed by key=value fields with no
        // separators. PostCategory is 2, IsReply is 0 and OrderStr is "My". With pageIndex 3 it
        // contains "ZICBDYCPageIndex=3ZICBDYCPageSize=10".
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPostCategory=" + 2)
                .append("ZICBDYCIsReply=" + 0)
                .append("ZICBDYCPageIndex=" + pageIndex)
                .append("ZICBDYCPageSize=" + pageSize)
                .append("ZICBDYCOrderStr=" + "My");
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Carriage returns and line feeds are removed from the encoded text so it is sent as a
        // single-line form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Posted as form fields Datas and Token, the token taken from the stored preferences.
        OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.ARTICLE_OR_CARD_LIST)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.newIntance(mContext).getToken())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only the first load shows the blocking dialog. Refresh and load more
                        // rely on the list's own indicators.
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
                        // A failed "first" request sends no message, so the list and no-data
                        // layout are left as they are.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                        shapeLoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网获取到的附近圈子的数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing, so such a reply
                            // takes the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<BoxingCircleBean> tempBoxingCircleBeanList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing or null JsonData array gives an empty list rather than
                                // an exception.
                                for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                    JSONObject circleJsonObject = jsonData.optJSONObject(i);
                                    BoxingCircleBean boxingCircleBean = new BoxingCircleBean();
                                    boxingCircleBean.content = circleJsonObject.optString("Content");
                                    boxingCircleBean.createTime = circleJsonObject.optString("CreateTime");
                                    boxingCircleBean.customerName = circleJsonObject.optString("CustomerName");
                                    boxingCircleBean.distance = circleJsonObject.optString("Distance");
                                    // optInt yields 0 and optString yields an empty string for
                                    // missing keys, so absent fields become 0 or "".
                                    boxingCircleBean.id = circleJsonObject.optInt("ID");
                                    boxingCircleBean.isLikes = circleJsonObject.optInt("IsLikes");
                                    boxingCircleBean.likesCount = circleJsonObject.optInt("LikesCount");
                                    boxingCircleBean.pic = circleJsonObject.optString("Pic");
                                    boxingCircleBean.pic1 = circleJsonObject.optString("Pic1");
                                    boxingCircleBean.postCategory = circleJsonObject.optInt("PostCategory");
                                    boxingCircleBean.replyCount = circleJsonObject.optInt("ReplyCount");
                                    boxingCircleBean.title = circleJsonObject.optString("Title");
                                    tempBoxingCircleBeanList.add(boxingCircleBean);
                                }
                                LogUtils.showLog("mrrlb", "整理的附近拳圈数据>>>" + tempBoxingCircleBeanList.toString());
                                if (flag.equals("first")) {
                                    if (tempBoxingCircleBeanList.size() == 0) {
                                        //显示没有拳圈的布局
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        // The new list replaces the field before the message is
                                        // sent, so the handler binds the new data.
                                        boxingCircleBeenList = tempBoxingCircleBeanList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    // An empty page means no more data: a toast is shown, the page
                                    // is rolled back, and load more is stopped directly without
                                    // the handler.
                                    if (tempBoxingCircleBeanList.size() == 0) {
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    } else {
                                        // Appended into the list object the adapter already holds.
                                        boxingCircleBeenList.addAll(tempBoxingCircleBeanList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // Refresh replaces the list even when it is empty. The handler
                                    // then shows the no-data layout.
                                    boxingCircleBeenList = tempBoxingCircleBeanList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else {
                                if (flag.equals("first")) {
                                    //显示没有拳圈的布局
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    // LoadingUtils is dismissed here in addition to the dialog
                                    // dismissed in finally.
                                    LoadingUtils.dismiss();
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // As in onError, a parse failure on "first" sends no message.
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Runs for every outcome of onResponse, so the first-load dialog is
                            // closed on success, on failure and on a parse error alike.
                            shapeLoadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Binds each post to a row, reusing recycled rows through the ViewHolder stored in the view
     * tag.
     */
    private class MyAdapter extends DefaultBaseAdapter<BoxingCircleBean> {

        public MyAdapter(List<BoxingCircleBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_listview_firend_circle, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final BoxingCircleBean boxingCircleBean = datas.get(position);

            // The head icon is loaded only for a non-empty pic; otherwise the image view is left
            // unchanged.
            if (!TextUtils.isEmpty(boxingCircleBean.pic)) {
                Picasso.with(mContext).load(boxingCircleBean.pic).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
            }
            holder.tvName.setText(boxingCircleBean.customerName);

            holder.tvTime.setText(boxingCircleBean.createTime);
            holder.tvContent.setText(boxingCircleBean.content);
            holder.tvCommetnCount.setText(String.valueOf(boxingCircleBean.replyCount));
            holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
            // isLikes 0 means not liked; any other value shows the liked icon.
            if (boxingCircleBean.isLikes == 0) {
                holder.imgFavorite.setImageResource(R.mipmap.my_favorite_common);
            } else {
                holder.imgFavorite.setImageResource(R.mipmap.circle_favorite_like_bg);
            }
            // A non-empty pic1 is shown as a one-column grid holding that single image. An empty
            // pic1 hides the grid.
            if (TextUtils.isEmpty(boxingCircleBean.pic1)) {
                holder.gridView.setVisibility(View.GONE);
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setNumColumns(1);
                List<String> picList = new ArrayList<>();
                picList.add(boxingCircleBean.pic1);
                holder.gridView.setAdapter(new MyGridViewAdapter(picList));
            }
            // A final copy so the click listener can hand this row's holder and bean to the like
            // request, which updates both on success.
            final ViewHolder itemHolder = holder;
            holder.llFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点赞
                    requestAddOrCancleFavorite(boxingCircleBean.id, itemHolder, boxingCircleBean);
                }
            });
            return view;
        }
    }

    /**
     * Shows each image URL in a grid cell, falling back to default_taiji when loading fails.
     */
    private class MyGridViewAdapter extends DefaultBaseAdapter<String> {

        public MyGridViewAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MyGridViewViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_gridview_boxing_circle, null);
                holder = new MyGridViewViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MyGridViewViewHolder) view.getTag();
            }
            String pic = datas.get(position);
            Picasso.with(mContext).load(pic).error(R.mipmap.default_taiji).into(holder.imgBg);
            return view;
        }
    }

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    private class ViewHolder {
        private View view;
        private ImageView imgHeadIcon;
        private TextView tvName;
        private TextView tvTime;
        private StationaryGridView gridView;
        private TextView tvContent;
        private TextView tvCommetnCount;
        private ImageView imgFavorite;
        private TextView tvFavoriteCount;
        private LinearLayout llFavorite;

        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgHeadIcon = (ImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            gridView = (StationaryGridView) view.findViewById(R.id.stationary_gridview);
            // tv_content is found as a ViewGroup, and the TextView used is the view with the same
            // id found from its first child.
            tvContent = (TextView) ((ViewGroup) view.findViewById(R.id.tv_content)).getChildAt(0).findViewById(R.id.tv_content);
            tvCommetnCount = (TextView) view.findViewById(R.id.tv_comment_count);
            imgFavorite = (ImageView) view.findViewById(R.id.img_favorite);
            tvFavoriteCount = (TextView) view.findViewById(R.id.tv_favorite_count);
            llFavorite = (LinearLayout) view.findViewById(R.id.ll_favorite);
        }
    }

    /**
     * Holds the single image view of a grid cell.
     */
    private class MyGridViewViewHolder {
        private View view;
        private ImageView imgBg;

        public MyGridViewViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgBg = (ImageView) view.findViewById(R.id.img_circle_bg);
        }
    }

    /**
     * 点赞或取消点赞
     */
    private void requestAddOrCancleFavorite(int id, final ViewHolder holder, final BoxingCircleBean boxingCircleBean) {
        // The body is the device parameter string plus the post id, encoded the same way as the
        // list request.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCID=" + id);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.BOXING_CIRCLE_ADD_FAVORITE)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.newIntance(mContext).getToken())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast. The row and bean are left
                        // unchanged.
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "朋友圈点赞>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                // Flips the like state locally after the server accepts. For
                                // example, isLikes 0 with likesCount 5 becomes isLikes 1 with
                                // likesCount 6; a liked post goes the other way.
                                if (boxingCircleBean.isLikes == 0) {
                                    holder.imgFavorite.setImageResource(R.mipmap.circle_favorite_like_bg);
                                    boxingCircleBean.isLikes = 1;
                                    boxingCircleBean.likesCount = boxingCircleBean.likesCount + 1;
                                    holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
                                } else {
                                    holder.imgFavorite.setImageResource(R.mipmap.my_favorite_common);
                                    boxingCircleBean.isLikes = 0;
                                    boxingCircleBean.likesCount = boxingCircleBean.likesCount - 1;
                                    holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
                                }
                                // The holder's views are updated directly for immediate feedback,
                                // and notifyDataSetChanged then redraws all rows from the changed
                                // beans.
                                myAdapter.notifyDataSetChanged();

                            } else {
                                // An unsuccessful reply leaves the bean and row untouched and only
                                // shows a toast.
                                ToastUtils.showToast(mContext, "点赞失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
