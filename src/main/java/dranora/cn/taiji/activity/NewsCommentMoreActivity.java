/*
 * Shows a paged, pull-to-refresh list of comments for one news item whose id comes from the
 * launching intent. initData reads the id and makes the first request. onRefresh resets pageIndex
 * to zero and onLoadMore increments it before calling requestCommentList, which encrypts the id,
 * page index and page size into one form field and posts it with the stored token. The response
 * callback parses the comments, replaces or extends commentList depending on the flag string, and
 * posts a message to handler. The handler then binds or updates MyAdapter and ends the list's
 * refresh or load-more state.
 */
package dranora.cn.taiji.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.CommentBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentMoreActivity extends BaseActivity implements XListView.IXListViewListener{
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private XListView mListView;

    private int newsId;
    private MyAdapter myAdapter;
    private List<CommentBean> commentList = new ArrayList<CommentBean>();
    /**
     * Zero-based page counter shared by the listener methods and the handler; onLoadMore raises it
     * before the request, and a failed load-more lowers it again.
     */
    private int pageIndex = 0;
    /**
     * Sent with every request. A page shorter than this does not stop further loading; only an
     * empty page does.
     */
    private int pageSize = 10;

    /**
     * Applies request results to the list. The callback reaches the views only by sending one of
     * these message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    // The adapter is created lazily with whichever list commentList holds when the
                    // first successful load or refresh arrives.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(commentList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(commentList);
                    }
                    // Refresh assigns a new list object to commentList, so the current list is
                    // handed to the adapter again before rebinding.
                    myAdapter.setDatas(commentList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    myAdapter.setDatas(commentList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again; for example, 2 becomes 3 before the request and goes back to 2
                    // on failure.
                    pageIndex--;
                    break;

            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.view_xlistview_with_top_title;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (XListView) findViewById(R.id.listview);
        initXListView();
    }

    private void initXListView() {
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {

        mTvTitle.setText("更多评论");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Falls back to -1 when the extra is missing, and that value is sent to the server
        // unchanged.
        newsId = getIntent().getIntExtra("newsId", -1);
        requestCommentList("first");
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
    }

    @Override
    public void dealOhterClick(View v) {

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, and its result replaces the whole list.
        pageIndex = 0;
        requestCommentList("refresh");
    }

    @Override
    public void onLoadMore() {
        pageIndex ++;
        requestCommentList("loadingmore");
    }

    /**
     * flag is one of "first", "refresh" or "loadingmore"; any other value still sends the request
     * but only dismisses the loading dialog afterwards.
     */
    private void requestCommentList(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        // The pairs are appended right after the device parameters with no separator. With newsId
        // 42 on the first page, the tail is ZICBDYCID=42ZICBDYCPageIndex=0ZICBDYCPageSize=10.
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCID=")
                .append(newsId)
                .append("ZICBDYCPageIndex=")
                .append(pageIndex)
                .append("ZICBDYCPageSize=")
                .append(pageSize);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // The regex removes every carriage return and line feed from the encoded text before it is
        // sent as a form field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL+NetUtils.NWES_COMMENT_LIST)
                .addParams("Datas", datas);

        // SPUtils is given the context just before getToken reads the token that goes with the
        // request.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Only the initial load shows the blocking dialog; refresh and load-more rely on
                // the list's own header and footer indicators.
                if (flag.equals("first")) {
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍后...");
                    LoadingUtils.show(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the initial load sends no message, so only the dialog is
                // dismissed.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的新闻评论列表数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when Success is absent, so such a response takes the
                    // failure branch.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<CommentBean> tempCommentList = new ArrayList<CommentBean>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            CommentBean commentBean = new CommentBean();
                            JSONObject commentJsonObject = jsonData.optJSONObject(i);
                            // Missing string fields become empty strings and missing numbers
                            // become 0, because of the opt getters.
                            commentBean.content = commentJsonObject.optString("Content");
                            commentBean.createTime = commentJsonObject.optString("CreateTime");
                            commentBean.customerName = commentJsonObject.optString("CustomerName");
                            commentBean.id = commentJsonObject.optInt("ID");
                            commentBean.pic = commentJsonObject.optString("Pic");
                            commentBean.num = commentJsonObject.optInt("num");
                            commentBean.total = commentJsonObject.optInt("total");
                            tempCommentList.add(commentBean);
                        }
                        // The initial load assigns commentList only when at least one comment
                        // arrived; otherwise it sends NO_DATAS.
                        if (flag.equals("first")) {
                            if (tempCommentList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                commentList = tempCommentList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            // An empty page means there is nothing further to load, so the footer
                            // is stopped here without a handler message.
                            if (tempCommentList.size() == 0) {
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                // New comments are appended to the existing list in place. The
                                // handler then passes the same list to the adapter and notifies
                                // it.
                                commentList.addAll(tempCommentList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            // Unlike the initial load, a refresh takes the new list even when it
                            // is empty, which clears the displayed comments.
                            commentList = tempCommentList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                    LogUtils.showLog("mrrlb", "整理好的视频评论集合>>>" + commentList.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Runs on every parsed or failed response, including refresh and load-more,
                    // where no dialog was shown.
                    LoadingUtils.dismiss();
                }

            }
        });

    }

    /**
     * Rows reuse recycled views and keep their child lookups in a holder stored as the view's tag.
     */
    private class MyAdapter extends DefaultBaseAdapter<CommentBean> {

        public MyAdapter(List<CommentBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            CommentViewHolder holder;

            // A row layout is inflated only when the list has no recycled view to offer.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_cursor_detail, null);
                holder = new CommentViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CommentViewHolder) view.getTag();
            }

            CommentBean commentBean = datas.get(position);
            // An empty picture URL sets the default icon directly. Otherwise Picasso uses the same
            // icon as placeholder and error image, so a recycled row never shows the previous
            // comment's avatar while loading.
            if (TextUtils.isEmpty(commentBean.pic)) {
                holder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
            } else {
                Picasso.with(mContext)
                        .load(commentBean.pic)
                        .placeholder(R.mipmap.default_head_icon)
                        .error(R.mipmap.default_head_icon)
                        .into(holder.imgHeadIcon);
            }

            // A comment without a customer name is shown under the fixed label "匿名".
            if (TextUtils.isEmpty(commentBean.customerName)) {
                holder.tvName.setText("匿名");
            } else {
                holder.tvName.setText(commentBean.customerName);
            }

            holder.tvComment.setText(commentBean.content);
            holder.tvTime.setText(commentBean.createTime);

            return view;
        }
    }

    /**
     * Looks up the four child views once per inflated row, so getView does not search the row
     * again when it is reused.
     */
    private class CommentViewHolder {

        public CircleImageView imgHeadIcon;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvComment;
        private View view;

        public CommentViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            imgHeadIcon = (CircleImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView)view.findViewById(R.id.tv_name);
            tvTime = (TextView)view.findViewById(R.id.tv_time);
            tvComment = (TextView)view.findViewById(R.id.tv_comment);
        }

    }

}
