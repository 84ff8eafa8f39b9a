/*
 * Shows a one-to-one message thread with the customer whose id and name arrive in the launching
 * intent, and lets the user send replies in it. On start it posts an encoded request for the
 * thread, turns each JSON entry into a MsgDetailBean marked as the user's own or the other
 * party's, and then a Handler message installs the list adapter. Sending posts the trimmed text
 * the same way and, on success, appends it locally as an own message and refreshes the list, or
 * creates the adapter if none exists yet. Both requests share the device-parameter prefix, DESUtil
 * encoding, the stored token and a loading indicator.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import dranora.cn.taiji.bean.MsgDetailBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情页
 */

public class MsgDetailActivity extends BaseActivity implements View.OnFocusChangeListener {

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private ListView mListView;
    private EditText mEtMsgContent;
    private Button mBtnSend;
    private View mViewLine;
    /**
     * Sent with every detail request and never changed here, so one page holding at most 500
     * messages is asked for.
     */
    private int pageIndex = 0;
    private int pageSize = 500;
    /**
     * Id of the conversation partner, taken from the intent; sent in both requests and compared
     * with each loaded message's sender to pick the side it is drawn on.
     */
    private String fromCustomerID;
    /**
     * Backing data for the adapter; filled by the detail response and by each successful send, and
     * never cleared here, so a second detail request would append the thread again.
     */
    private List<MsgDetailBean> msgDetailBeanList = new ArrayList<>();
    /**
     * Stays null until the first SET_ADAPTER message is handled; sendMsg checks it to choose
     * between refreshing and creating the list.
     */
    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_msg_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (ListView) findViewById(R.id.listview);
        mEtMsgContent = (EditText) findViewById(R.id.et_msg_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mViewLine = findViewById(R.id.view_line);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        fromCustomerID = intent.getStringExtra("fromCustomerID");
        String fromCustomerName = intent.getStringExtra("fromCustomerName");
        mTvTitle.setText(fromCustomerName);
        // No right-hand action on this screen; the thread is then requested with flag "first" so
        // that its response installs the adapter.
        mImgBtnRight.setVisibility(View.GONE);
        // 获得详情列表
        reuqestMsgDetailList("first");
    }

    @Override
    public void initListener() {
        mEtMsgContent.setOnFocusChangeListener(this);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Only the send button is handled; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.btn_send:
                sendMsg();
                break;
        }
    }

    private void sendMsg() {
        // Trimmed first, so text made only of whitespace counts as empty and is rejected with a
        // toast.
        final String msg = mEtMsgContent.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(mContext, "消息不能为空");
        } else {
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // Fields are appended straight after the device parameters with no separator beyond
            // their prefixes; partner id 42 and text "hi" add
            // "ZICBDYCCustomerId=42ZICBDYCContent=hi".
            sb
                    .append("ZICBDYCCustomerId=").append(fromCustomerID)
                    .append("ZICBDYCContent=").append(msg);
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Removes every CR and LF from the encoded text so the posted Datas value is a single
            // line.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.LEAVE_WORD_OR_ANSWER)
                    .addParams("Datas", datas);
            // The SPUtils instance is set up with the context before each static SPUtils read in
            // this file.
            SPUtils.newIntance(mContext);
            builder
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        // Shows the loading indicator before the request goes out; onError or the
                        // finally block in onResponse hides it again.
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showToast(mContext, "发送失败,请检查网络连接");
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "消息回复>>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optBoolean yields false when Success is missing, so such a reply
                                // is treated as a failure and shows the server's Msg text.
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    // Only the side flag and content are set; the own-side row
                                    // needs nothing else, since its avatar comes from the stored
                                    // head icon path.
                                    MsgDetailBean msgDetailBean = new MsgDetailBean();
                                    msgDetailBean.isMySelf = true;
                                    msgDetailBean.content = msg;
                                    msgDetailBeanList.add(msgDetailBean);
                                    // If the thread response has not yet installed the adapter, a
                                    // SET_ADAPTER message creates it over the list that now holds
                                    // this message.
                                    if (myAdapter != null) {
                                        myAdapter.notifyDataSetChanged();
                                    } else {
                                        // 列表尚未显示时先创建适配器
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                    // The input is cleared only on success, so text that failed to
                                    // send stays in the box for another try.
                                    mEtMsgContent.setText("");
                                } else {
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, "发送失败,请稍后重试");
                            } finally {
                                // Runs after success, server failure and JSON failure alike, so
                                // the indicator never stays open after a response.
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Colours the underline under the input green while it has focus and gray otherwise.
        if (hasFocus) {
            mViewLine.setBackgroundResource(R.color.line_green);
        } else {
            mViewLine.setBackgroundResource(R.color.line_gray);
        }
    }

    /**
     * 请求消息详情列表
     */
    public void reuqestMsgDetailList(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // With the fields above and partner id 42 this appends
        // "ZICBDYCPageIndex=0ZICBDYCPageSize=500ZICBDYCCustomerID=42" to the device parameters
        // before encoding.
        sb.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCCustomerID=").append(fromCustomerID);
        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Same line-break stripping as in sendMsg before the value is posted.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.SEE_UNREAD_MSG)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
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
                        LogUtils.showLog("mrrlb", "获取到的消息详情>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            // When Success is false nothing is added and no adapter is posted, so
                            // the list stays as it was.
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // Each entry becomes one bean appended to the shared list in the
                                // order the server returns them.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    MsgDetailBean msgDetailBean = new MsgDetailBean();
                                    JSONObject msgDetailJsonObject = jsonData.optJSONObject(i);
                                    msgDetailBean.content = msgDetailJsonObject.optString("Content");
                                    msgDetailBean.fromCustomerID = msgDetailJsonObject.optString("FromCustomerID");
                                    // A message sent by the partner is drawn on the other side;
                                    // any other sender, including an empty FromCustomerID from
                                    // optString, is drawn as the user's own.
                                    if (fromCustomerID.equals(msgDetailBean.fromCustomerID)) {
                                        msgDetailBean.isMySelf = false;
                                    } else {
                                        msgDetailBean.isMySelf = true;
                                    }
                                    msgDetailBean.fromCustomerName = msgDetailJsonObject.optString("FromCustomerName");
                                    msgDetailBean.myPic = msgDetailJsonObject.optString("MyPic");
                                    msgDetailBean.pic = msgDetailJsonObject.optString("Pic");
                                    msgDetailBean.sendTime = msgDetailJsonObject.optString("SendTime");
                                    msgDetailBean.toCustomerName = msgDetailJsonObject.optString("ToCustomerName");
                                    // optInt gives 0 when a flag is missing; both flags are read
                                    // only by the avatar click handler.
                                    msgDetailBean.isBoxer = msgDetailJsonObject.optInt("IsBoxer");
                                    msgDetailBean.isSuccessor = msgDetailJsonObject.optInt("IsSuccessor");
                                    msgDetailBeanList.add(msgDetailBean);
                                }
                                // Only the "first" call installs the adapter; other flag values
                                // add items without touching the list view.
                                if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mContext, "加载失败,请稍后重试");
                            // Even after a parse error the adapter is installed on the first load,
                            // so entries parsed before the error are still shown.
                            if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } finally {
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    /**
     * A Handler built without a looper binds to the constructing thread; this field is set while
     * the activity is created on the main thread, so adapter work runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    // 显示消息详情
                    if (myAdapter == null) {
                        // Reuses an existing adapter, so a second SET_ADAPTER only rebinds and
                        // scrolls instead of replacing the data source.
                        myAdapter = new MyAdapter(msgDetailBeanList);
                    }
                    mListView.setAdapter(myAdapter);
                    // Passing the item count as the position moves the list to its newest message.
                    mListView.setSelection(myAdapter.getCount());
                    break;
            }
        }
    };

    /**
     * Draws each bean in one of two row layouts held in the same item view, showing one and hiding
     * the other by isMySelf.
     */
    private class MyAdapter extends DefaultBaseAdapter<MsgDetailBean> {

        public MyAdapter(List<MsgDetailBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = null;
            ViewHolder holder = null;
            // Inflates and tags a ViewHolder only for a new row; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_msg_detail, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final MsgDetailBean msgDetailBean = datas.get(position);
            if (msgDetailBean.isMySelf) {
                holder.rlMy.setVisibility(View.VISIBLE);
                holder.rlOther.setVisibility(View.GONE);
                Picasso picasso = Picasso.with(mContext);
                SPUtils.newIntance(mContext);
                // Own rows always show the stored head icon path, falling back to the default icon
                // when loading fails.
                picasso.load(SPUtils.getHeadIconPath()).error(R.mipmap.default_head_icon).into(holder.imgHeadIconMy);
                holder.tvMsgMy.setText(msgDetailBean.content);
            } else {
                holder.rlMy.setVisibility(View.GONE);
                holder.rlOther.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msgDetailBean.pic)) {
                    Picasso.with(mContext).load(msgDetailBean.pic).error(R.mipmap.default_head_icon).into(holder.imgHeadIconOther);
                } else {
                    // Cancels any Picasso load still pending for this recycled image view so it
                    // cannot overwrite the default icon set next.
                    Picasso.with(mContext).cancelRequest(holder.imgHeadIconOther);
                    holder.imgHeadIconOther.setImageResource(R.mipmap.default_head_icon);
                }
                holder.tvMsgOther.setText(msgDetailBean.content);
                // The listener is set again on every bind so a recycled row opens the sender of
                // the message it now shows.
                holder.imgHeadIconOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentToBoxingTeacherDetail = new Intent(mContext, BoxingTeacherDetailActivity.class);
                        intentToBoxingTeacherDetail.putExtra("id", msgDetailBean.fromCustomerID);
                        // The successor flag is checked first, so a sender with both flags at 1
                        // gets false; every other case, boxer or not, gets true.
                        if (msgDetailBean.isSuccessor == 1) {
                            // 是传承人
                            intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", false);
                        } else if (msgDetailBean.isBoxer == 1) {
                            intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", true);
                        } else {
                            intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", true);
                        }
                        startActivity(intentToBoxingTeacherDetail);
                    }
                });
            }


            return view;
        }


    }

    /**
     * Caches the six child views of one row so getView looks them up once per inflated row rather
     * than on every bind.
     */
    private class ViewHolder {
        private View view;
        private RelativeLayout rlOther;
        private CircleImageView imgHeadIconOther;
        private TextView tvMsgOther;
        private RelativeLayout rlMy;
        private CircleImageView imgHeadIconMy;
        private TextView tvMsgMy;

        public ViewHolder(View view) {
            this.view = view;
            this.findView(view);
        }

        private void findView(View view) {
            rlOther = (RelativeLayout) view.findViewById(R.id.rl_other);
            imgHeadIconOther = (CircleImageView) view.findViewById(R.id.img_head_icon_other);
            tvMsgOther = (TextView) view.findViewById(R.id.tv_msg_other);
            rlMy = (RelativeLayout) view.findViewById(R.id.rl_my);
            imgHeadIconMy = (CircleImageView) view.findViewById(R.id.img_head_icon_my);
            tvMsgMy = (TextView) view.findViewById(R.id.tv_msg_my);
        }
    }
}
