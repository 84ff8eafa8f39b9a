/*
 * Shows one boxing-circle post with its latest comments and lets the user add a comment. initData
 * reads the post id from the intent and fires two independent POST requests: one fills
 * boxingCircleDetailBean and calls updateUI, the other refills commentBeanList and calls
 * setCommentAdapter. Every request builds a plain string from AppContext.firstGetData plus
 * "ZICBDYC"-prefixed key=value pairs, DES-encodes it, and sends it as the Datas form field
 * together with the stored Token. A successful comment post clears the input and re-requests the
 * comment list, and tapping the "more" row opens BoxingCircleCommentMoreActivity with the same id.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingCircleDetailBean;
import dranora.cn.taiji.bean.CommentBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.StationaryGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拳圈详情
 */

public class BoxingCircleDetailActivity extends BaseActivity {

    private ImageButton mImgBtnRight;
    private TextView mTvTitle;
    private EditText mEtContent;
    private Button mBtnSend;

    private ListView mListView;
    /**
     * A single instance that requestBoxingCircleData fills field by field and updateUI reads; it
     * is only ever overwritten, never replaced.
     */
    private BoxingCircleDetailBean boxingCircleDetailBean = new BoxingCircleDetailBean(); //当前拳圈的信息
    /**
     * The same list object is handed to MyAdapter, so requestBoxingCircleCommentList clears and
     * refills it in place rather than building a new list; a replaced list would leave the adapter
     * reading stale data.
     */
    private List<CommentBean> commentBeanList = new ArrayList<>();//存放评论的集合
    private MyAdapter myAdapter;
    private CircleImageView mImgHeadIcon;//圈子作者头像
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvContent;
    private StationaryGridView mGridView;
    private CircleImageView mImgHeadIconMy;
    private RelativeLayout mRlCommentMore;
    private TextView mTvCommentMore;
    private ImageView mImgCommentMore;
    /**
     * Post id from the intent, or -1 when the extra is absent. It is sent as ID in the detail and
     * comment requests and as ParentID in the comment-list request.
     */
    private int boxingCircleId;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_circle_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (ListView) findViewById(R.id.listview);
        // Header and footer are attached here, before setCommentAdapter ever sets an adapter,
        // because older ListView versions reject addHeaderView/addFooterView after setAdapter.
        addListViewHeadViewAndFootView();
        initListView();

        mImgHeadIcon = (CircleImageView) findViewById(R.id.img_head_icon);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        mImgHeadIconMy = (CircleImageView) findViewById(R.id.img_head_icon_my);//我的头像
        // SPUtils is given the context before its static getters are read; each request repeats
        // this call before reading the token.
        SPUtils.newIntance(mContext);
        // The current user's avatar is loaded only when a path is stored. Otherwise the layout's
        // own image stays, and a failed load falls back to default_head_icon.
        if (! TextUtils.isEmpty(SPUtils.getHeadIconPath())) {
            Picasso.with(mContext).load(SPUtils.getHeadIconPath())
                    .error(R.mipmap.default_head_icon).into(mImgHeadIconMy);
        }
        mEtContent = (EditText) findViewById(R.id.et_comment_content);
        mBtnSend = (Button) findViewById(R.id.btn_comment);
        mGridView = (StationaryGridView) findViewById(R.id.stationary_gridview);
        mRlCommentMore = (RelativeLayout) findViewById(R.id.rl_comment_more);
        mTvCommentMore = (TextView) findViewById(R.id.tv_comment_more);
        mImgCommentMore = (ImageView) findViewById(R.id.img_arrow);
    }

    private void initListView() {


    }

    //给ListView添加HeadView 和 FootView
    private void addListViewHeadViewAndFootView() {

        View headView = View.inflate(mContext, R.layout.view_listview_head_boxing_circle_detail, null);
        mListView.addHeaderView(headView);

        View footView = View.inflate(mContext, R.layout.view_listview_foot_course_detail, null);
        mListView.addFooterView(footView);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("拳圈详情");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private void getIntentData() {
        boxingCircleId = getIntent().getIntExtra("boxingCircleId", -1);
        LogUtils.showLog("mrrlb", "获取到的拳圈ID>>>" + boxingCircleId);
        // The two requests run concurrently and may answer in either order. Each one writes only
        // its own views, so neither depends on the other finishing first.
        requestBoxingCircleCommentList();
        requestBoxingCircleData();
    }

    @Override
    public void initListener() {
        mBtnSend.setOnClickListener(this);
        mRlCommentMore.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_comment_more://查看更多评论

                // The more-comments screen opens only once at least one comment has loaded. With
                // an empty list the tap does nothing, matching the "暂无评论" label set in
                // setCommentAdapter.
                if (commentBeanList.size() != 0) {
                    Intent intentToCommentMore = new Intent(mContext, BoxingCircleCommentMoreActivity.class);
                    intentToCommentMore.putExtra("boxingCircleId", boxingCircleId);
                    startActivity(intentToCommentMore);
                }

                break;


            case R.id.btn_comment:

                requestComment();

                break;
        }
    }

    /**
     * Sets the footer label from the list size: 0 comments gives "暂无评论", anything else gives
     * "查看更多评论". MyAdapter is created only on the first call but set again on every call, so the
     * ListView rebuilds its rows from the refilled shared list.
     */
    private void setCommentAdapter() {

        if (commentBeanList.size() == 0) {
            mTvCommentMore.setText("暂无评论");
        } else {
            mTvCommentMore.setText("查看更多评论");
        }

        if (myAdapter == null) {
            myAdapter = new MyAdapter(commentBeanList);
        }
        mListView.setAdapter(myAdapter);

    }

    /**
     * Copies the header fields from boxingCircleDetailBean; the author avatar keeps its layout
     * image when pic is empty.
     */
    private void updateUI() {
        if (! TextUtils.isEmpty(boxingCircleDetailBean.pic)) {
            Picasso.with(mContext).load(boxingCircleDetailBean.pic).
                    error(R.mipmap.default_head_icon).into(mImgHeadIcon);
        }
        mTvName.setText(boxingCircleDetailBean.customerName);
        mTvTime.setText(boxingCircleDetailBean.createTime);
        mTvContent.setText(boxingCircleDetailBean.content);

        // The grid is hidden when all three picture fields are empty; otherwise only the non-empty
        // ones are added, in order. For example, pic1 empty with pic2 and pic3 set gives [pic2,
        // pic3] and a two-cell grid. Missing JSON keys arrive here as "" from optString, so they
        // count as empty.
        if (TextUtils.isEmpty(boxingCircleDetailBean.pic1) && TextUtils.isEmpty(boxingCircleDetailBean.pic2) &&
                TextUtils.isEmpty(boxingCircleDetailBean.pic3)) {
            mGridView.setVisibility(View.GONE);

        } else {
            mGridView.setVisibility(View.VISIBLE);
            List<String> imgList = new ArrayList<>();
            if (! TextUtils.isEmpty(boxingCircleDetailBean.pic1)) {
                imgList.add(boxingCircleDetailBean.pic1);
            }
            if (! TextUtils.isEmpty(boxingCircleDetailBean.pic2)) {
                imgList.add(boxingCircleDetailBean.pic2);
            }
            if (! TextUtils.isEmpty(boxingCircleDetailBean.pic3)) {
                imgList.add(boxingCircleDetailBean.pic3);
            }
            mGridView.setAdapter(new MyGridViewAdapter(imgList));
        }

    }

    /**
     * Empty input, including whitespace-only text after the trim, shows a toast and sends nothing.
     */
    private void requestComment() {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(mContext, "请输入评论内容");
            return;

        }

        String datas = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(datas);
        // Pairs are appended with no separator between them, each introduced by the "ZICBDYC"
        // marker. For content "hi" and id 12 the tail reads
        // ZICBDYCContent=hiZICBDYCID=12ZICBDYCPostCategory=2. PostCategory 2 is the same value the
        // comment-list request sends.
        sb.append("ZICBDYCContent=").append(content)
                .append("ZICBDYCID=").append(boxingCircleId)
                .append("ZICBDYCPostCategory=").append(2);
        datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes any carriage returns and line feeds from the encoded text so it travels as a
        // single-line form value; the same step follows encoding in every request here.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);


        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.ARTICLE_COMMENT)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            // A loading dialog is shown before the request is sent. onError and the finally block
            // in onResponse both dismiss it, so it closes whatever the outcome.
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在加载,请稍候...");
                LoadingUtils.show(false);


            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LoadingUtils.dismiss();
                ToastUtils.showBusyToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.showLog("mrrlb", "评论拳圈子详情JSON>>>" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when Success is absent, so a well-formed reply
                    // without that key is treated as a failure.
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess) {
                        mEtContent.setText("");
                        // The list is re-fetched from the server rather than updated locally, so
                        // the screen shows whatever the server returns for the first page of five.
                        // That request shows its own loading dialog.
                        requestBoxingCircleCommentList();
                        ToastUtils.showToast(mContext, "评论成功");
                    } else {
                        ToastUtils.showBusyToast(mContext);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showBusyToast(mContext);
                } finally {
                    LoadingUtils.dismiss();
                }

            }
        });
    }

    /**
     * Unlike the other two requests, this one shows no loading dialog, and a reply with Success
     * false is ignored without a message. Only a network error or unparsable JSON produces a
     * toast.
     */
    private void requestBoxingCircleData() {

        String datas = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(datas);
        sb.append("ZICBDYCID=").append(boxingCircleId);
        datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);


        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.ARTICLE_DETAIL)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "请求到的圈子详情数据" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess) {
                        // JsonData is read as an object here, while the comment-list reply reads
                        // it as an array.
                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        boxingCircleDetailBean.content = jsonData.optString("Content");
                        boxingCircleDetailBean.createTime = jsonData.optString("CreateTime");
                        boxingCircleDetailBean.customerName = jsonData.optString("CustomerName");
                        boxingCircleDetailBean.id = jsonData.optInt("ID");
                        boxingCircleDetailBean.isLikes = jsonData.optInt("IsLikes");
                        boxingCircleDetailBean.likesCount = jsonData.optInt("LikesCount");
                        boxingCircleDetailBean.pic = jsonData.optString("Pic");
                        boxingCircleDetailBean.pic1 = jsonData.optString("Pic1");
                        boxingCircleDetailBean.pic2 = jsonData.optString("Pic2");
                        boxingCircleDetailBean.pic3 = jsonData.optString("Pic3");
                        boxingCircleDetailBean.replyCount = jsonData.optInt("ReplyCount");
                        boxingCircleDetailBean.title = jsonData.optString("Title");
                        boxingCircleDetailBean.url = jsonData.optString("Url");

                        // updateUI runs only after a successful reply, so the header keeps its
                        // layout defaults until then.
                        updateUI();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showBusyToast(mContext);
                }

            }
        });


    }

    /**
     * Requests page index 0 with a page size of 5 and IsReply 1 for the post in boxingCircleId.
     * The full list is left to BoxingCircleCommentMoreActivity.
     */
    private void requestBoxingCircleCommentList() {

        String datas = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(datas);
        sb.append("ZICBDYCParentID=").append(boxingCircleId)
                .append("ZICBDYCPostCategory=").append(2)
                .append("ZICBDYCPageIndex= ").append(0)
                .append("ZICBDYCPageSize=").append(5)
                .append("ZICBDYCIsReply=").append(1);
        datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);


        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.ARTICLE_OR_CARD_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在加载,请稍候...");
                LoadingUtils.show(false);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {


                LogUtils.showLog("mrrlb", "获取到拳圈评论列表数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess) {
                        // Clearing first stops a refresh after posting a comment from duplicating
                        // the earlier entries.
                        commentBeanList.clear();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            CommentBean commentBean = new CommentBean();
                            JSONObject commentJsonObject = jsonData.optJSONObject(i);
                            // Only avatar, content, time and author name are read for each
                            // comment; any other keys in the item are ignored.
                            commentBean.pic = commentJsonObject.optString("Pic");
                            commentBean.content = commentJsonObject.optString("Content");
                            commentBean.createTime = commentJsonObject.optString("CreateTime");
                            commentBean.customerName = commentJsonObject.optString("CustomerName");
                            commentBeanList.add(commentBean);
                        }

                        setCommentAdapter();

                    } else {
                        ToastUtils.showBusyToast(mContext);
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged here, with no toast, while the finally block
                    // still dismisses the loading dialog.
                    e.printStackTrace();
                } finally {
                    LoadingUtils.dismiss();
                }
            }
        });


    }

    /**
     * Binds each CommentBean to a row of view_listview_item_cursor_detail, reading from the shared
     * commentBeanList it was built with.
     */
    private class MyAdapter extends DefaultBaseAdapter<CommentBean> {

        public MyAdapter(List<CommentBean> datas) {
            super(datas);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            CommentViewHolder holder;
            // Rows are recycled. A new row is inflated and tagged with its holder only when
            // convertView is null; a reused row gets its holder back from the tag.
            if (null == convertView) {
                view = View.inflate(mContext, R.layout.view_listview_item_cursor_detail, null);
                holder = new CommentViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CommentViewHolder) view.getTag();
            }

            CommentBean commentBean = datas.get(position);
            // The default avatar is set explicitly for an empty pic so a recycled row does not
            // keep the previous comment's image. Otherwise Picasso shows the default while loading
            // and on failure.
            if (TextUtils.isEmpty(commentBean.pic)) {
                holder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
            } else {
                Picasso.with(mContext).load(commentBean.pic)
                        .placeholder(R.mipmap.default_head_icon)
                        .error(R.mipmap.default_head_icon)
                        .into(holder.imgHeadIcon);
            }

            // A blank author name is shown as "匿名".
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
     * Caches the four child views of a comment row so getView does not search the row on every
     * bind.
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
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvComment = (TextView) view.findViewById(R.id.tv_comment);

        }
    }

    /**
     * Shows the post's picture URLs, at most three as built by updateUI, one image per grid cell.
     * Cells are reused the same way as in MyAdapter.
     */
    private class MyGridViewAdapter extends DefaultBaseAdapter<String> {

        public MyGridViewAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            MyGridViewViewHolder holder;
            if (null == convertView) {
                view = View.inflate(mContext, R.layout.view_item_gridview_boxing_circle, null);
                holder = new MyGridViewViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MyGridViewViewHolder) view.getTag();
            }

            String pic = datas.get(position);
            // A failed load shows default_taiji.
            Picasso.with(mContext).load(pic).error(R.mipmap.default_taiji).into(holder.imgBg);

            return view;
        }

    }

    /**
     * Holds the single image view of a grid cell for reuse across binds.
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


}
