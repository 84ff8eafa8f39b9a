/*
 * Full-screen popup that pages through videos for a given parentId and videoId, with
 * pull-to-refresh and load-more from XListView, and passes the tapped video's id, URL and title to
 * a listener. Construction inflates the views, fires the first request and wires the listeners.
 * requestVideoList sends an encrypted form built from the ids, pageIndex and pageSize. Its
 * callback parses the JSON into VideoBean objects and, depending on the flag string "first",
 * "refresh" or "loadingmore", replaces or extends videoList and posts a FlagUtils code. The
 * handler then creates or updates the adapter and ends the list's refresh or load-more state.
 * pageIndex is shared by the paging callbacks, the request and the handler.
 */
package dranora.cn.taiji.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import dranora.cn.taiji.bean.VideoBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMorePopupWindow implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    private XListView mListView;

    private PopupWindow popupWindow;


    private List<VideoBean> videoList = new ArrayList<>();
    /**
     * Zero-based page number sent to the server. Refresh resets it to 0, load-more increments it
     * before requesting, and a failed load-more decrements it again.
     */
    private int pageIndex = 0;
    /**
     * Number of videos requested per page.
     */
    private int pageSize = 10;

    private MyAdapter myAdapter;
    /**
     * Sent with every request; it stays 0 when the one-argument constructor is used.
     */
    private int videoId;
    private int parentId;

    /**
     * Leaves videoId and parentId at 0 and still issues the first request with those values.
     */
    public VideoMorePopupWindow(Context mContext) {
        this.mContext = mContext;
        initView();
        initData();
        initListener();

    }

    /**
     * initView must run first because initListener attaches listeners to the views it finds.
     * initData only sends the request, and the views are touched when the response comes back.
     */
    public VideoMorePopupWindow(Context mContext, int videoId, int parentId) {
        this.mContext = mContext;
        this.videoId = videoId;
        this.parentId = parentId;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        View contentView = View.inflate(mContext, R.layout.view_popupwindow_more, null);

        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        // Not focusable and ignoring outside touches, so taps outside do not close it. It closes
        // through the back row or dismiss().
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        // Fills the screen below the anchor passed to show().
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupwindowAnim);
        findView(contentView);
    }

    private void findView(View view) {
        mRlBack = (RelativeLayout) view.findViewById(R.id.back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mListView = (XListView) view.findViewById(R.id.listview);
        initXListView();
    }

    private void initXListView() {
        // Enables both pull-to-refresh and load-more, which call onRefresh and onLoadMore below.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    private void initData() {
        requestVideoList("first");
    }

    private void initListener() {
        mRlBack.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions include its header views. Example: with one header, position 1 maps
        // to videoList index 0.
        VideoBean videoBean = videoList.get(position - mListView.getHeaderViewsCount());
        // The listener must be set before a tap, because it is called directly.
        onVideoItemClickListener.onVideoItemClick(
                videoBean.id, videoBean.videoUrl, videoBean.videoTitle
        );

    }

    public interface OnVideoItemClickListener {
        void onVideoItemClick(int id, String url, String videoTitle);
    }

    private OnVideoItemClickListener onVideoItemClickListener;

    @Override
    public void onRefresh() {
        // Refresh starts again from the first page, and the response replaces the whole list.
        pageIndex = 0;
        requestVideoList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Example: after page 0 is shown, load-more requests page 1. If that request fails, the
        // handler puts pageIndex back to 0.
        pageIndex++;
        requestVideoList("loadingmore");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Only dismisses when showing, so a second tap on back does nothing.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Shows the popup anchored below view, with the size set in initView.
     */
    public void show(View view) {
        popupWindow.showAsDropDown(view);
    }

    /**
     * The title view exists from construction, so this can be called before show().
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setOnVideoItemClickListener(OnVideoItemClickListener onVideoItemClickListener) {
        this.onVideoItemClickListener = onVideoItemClickListener;
    }

    /**
     * Bound to the Looper of the constructing thread. The network callback posts here, and all
     * adapter and list-state changes happen in this method.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First load: makes the list visible and creates the adapter only once.
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(videoList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                // The callback replaced videoList with a new list object, so the adapter is given
                // that object before refresh ends successfully.
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(videoList);
                    }
                    // setDatas is needed because the adapter was built around the previous
                    // videoList object.
                    myAdapter.setDatas(videoList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                // videoList was extended in place. This relies on an adapter already created by an
                // earlier SET_ADAPTER or REFRESH_DATAS_COMPLETE.
                case FlagUtils.LOADING_MORE_COMPLETE:
                    myAdapter.setDatas(videoList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
            }
        }
    };

    /**
     * flag is one of "first", "refresh" or "loadingmore" and decides how the response is merged
     * and which message is posted.
     */
    private void requestVideoList(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);

        // The fields follow the device parameters, each as a key=value pair prefixed by the
        // marker, with no other separators. Example: parentId 3, videoId 7, page 0 gives
        // "...ZICBDYCParentID=3ZICBDYCVideoID=7ZICBDYCPageIndex=0ZICBDYCPageSize=10".
        sb
                .append("ZICBDYCParentID=").append(parentId)
                .append("ZICBDYCVideoID=").append(videoId)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);

        // DES-encodes the whole string, then removes any CR or LF characters so the form field is
        // a single line.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("DevLog", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("DevLog", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_VIDEO_DETAIL).
                addParams("Datas", datas);
        // Initializes SPUtils with the context before getToken reads the stored token.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed first load posts nothing, so the list stays in its initial state.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("AppLog", "获取到的视频列表数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        // The page is parsed into a temporary list, so videoList is only changed
                        // after the whole array has been read.
                        List<VideoBean> tempVideoList = new ArrayList<VideoBean>();

                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");

                        for (int i = 0; i < jsonData.length(); i++) {
                            VideoBean videoBean = new VideoBean();
                            JSONObject videoJsonObject = jsonData.optJSONObject(i);
                            // opt getters give 0 or an empty string for missing keys, so
                            // incomplete entries still become rows.
                            videoBean.id = videoJsonObject.optInt("ID");
                            videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                            videoBean.playTime = videoJsonObject.optString("PlayTimes");
                            videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                            videoBean.videoUrl = videoJsonObject.optString("VideoUri");

                            tempVideoList.add(videoBean);
                        }

                        // An empty first page posts NO_DATAS and leaves videoList unchanged;
                        // otherwise the list is replaced and the adapter is set.
                        if (flag.equals("first")) {
                            if (tempVideoList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                videoList = tempVideoList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            if (tempVideoList.size() == 0) {
                                // Reports the end of the data and closes the load-more footer
                                // directly from the callback.
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                videoList.addAll(tempVideoList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);

                            }
                        } else if (flag.equals("refresh")) {
                            // Refresh replaces the list even when the page is empty.
                            videoList = tempVideoList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // When Success is false, refresh and load-more are ended as failures, and
                        // the first load posts nothing.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }

                    }
                    LogUtils.showLog("AppLog", "整理好的视频评论集合>>>" + videoList.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON parse error is treated like an unsuccessful response for refresh and
                    // load-more.
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                }
            }
        });
    }


    /**
     * Caches the cover image, title and play-time views of one row so recycled rows skip the view
     * lookups.
     */
    private class VideoViewHolder {

        private View view;
        public ImageView imgVideoBg;
        private TextView tvPlayTime;
        public TextView tvTitle;
        public VideoViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {

            imgVideoBg = (ImageView) view.findViewById(R.id.img_vedio_bg);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvPlayTime = (TextView) view.findViewById(R.id.tv_play_time);
        }
    }

    private class MyAdapter extends DefaultBaseAdapter<VideoBean> {


        public MyAdapter(List<VideoBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder = null;
            View view = null;
            // Inflates a row only when there is no recycled view; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_vedio, null);

                holder = new VideoViewHolder(view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (VideoViewHolder) view.getTag();
            }
            VideoBean videoBean = datas.get(position);
            // Picasso shows vedio_icon while the cover loads and when loading fails. An empty
            // imgUrl skips the load entirely.
            if (!TextUtils.isEmpty(videoBean.imgUrl)) {
                Picasso.with(mContext).load(videoBean.imgUrl).error(R.mipmap.vedio_icon).placeholder(R.mipmap.vedio_icon).into(holder.imgVideoBg);
            }
            holder.tvTitle.setText(videoBean.videoTitle);
            holder.tvPlayTime.setText(videoBean.playTime);
            return view;
        }


    }
}
