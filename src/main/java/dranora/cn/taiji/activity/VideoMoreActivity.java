/*
 * Shows a paged list of videos with pull-to-refresh and load-more, and hands the tapped video back
 * to the calling activity. initData shows the loading dialog and sends the first request.
 * onRefresh resets pageIndex and onLoadMore advances it. Each calls requestVideoList with a flag
 * ("first", "refresh" or "loadingmore") that decides whether the parsed page replaces videoList or
 * is appended to it. The callback posts FlagUtils codes to handler, which updates MyAdapter and
 * the XListView state. onItemClick returns the chosen video's URL and title through setResult
 * under RESULT_CODE_FOR_VIDEO_MORE, then finishes.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import dranora.cn.taiji.utils.LoadingUtils;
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

public class VideoMoreActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private XListView mListView;
    /**
     * Rows being shown, and also the source that onItemClick indexes. It is replaced on first load
     * and refresh and appended to on load-more.
     */
    private List<VideoBean> videoList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Kept as a field because the dialog is shown in initData but dismissed from the network
     * callback.
     */
    private LoadingUtils loadingUtils;
    /**
     * Result code passed to setResult so the caller can tell that this screen's reply carries
     * "videoUri" and "videoTitle".
     */
    public static final int RESULT_CODE_FOR_VIDEO_MORE = 44;

    @Override
    public int getLayoutID() {
        return R.layout.view_xlistview_with_top_title;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (XListView) findViewById(R.id.listview);

        // Configures the mListView found just above, so it has to come after that lookup.
        initXListView();
    }

    private void initXListView() {
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("更多视频");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The dialog opens before the first request starts and is closed in every callback path.
        loadingUtils = LoadingUtils.newInstance(mContext);
        loadingUtils.setLoadingText("正在加载,请稍后...");
        loadingUtils.show(false);
        requestVideoList("first");
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Page 0 pairs with the "refresh" branch, which replaces the whole list.
        pageIndex = 0;
        requestVideoList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request. LOADING_MORE_COMPLETE_FALSE in the handler steps it back,
        // so a retry asks for the same page: from pageIndex 2, a failure returns it to 2 after the
        // request for 3.
        pageIndex++;
        requestVideoList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions count its header rows. With one header, a tap at position 1 maps to
        // videoList index 0.
        VideoBean videoBean = videoList.get(position - mListView.getHeaderViewsCount());
        Intent data = new Intent();
        data.putExtra("videoUri", videoBean.videoUrl);
        data.putExtra("videoTitle", videoBean.videoTitle);
        // The result is set before finish so the caller receives it in onActivityResult.
        setResult(RESULT_CODE_FOR_VIDEO_MORE, data);
        finish();
    }

    /**
     * Zero-based page number, shared by the gesture callbacks, the request builder and the
     * handler.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private void requestVideoList(final String flag){
        String deviceParams = AppContext.firstGetData(mContext);

        StringBuilder sb = new StringBuilder(deviceParams);
        // The video type is always sent as 0. As with the other parameters, it is appended as
        // "ZICBDYC" plus name=value directly after the device parameters, e.g.
        // "...ZICBDYCVideoType=0ZICBDYCPageIndex=0ZICBDYCPageSize=10".
        sb.append("ZICBDYCVideoType=").append(0)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Carriage returns and newlines are removed from the encoded text before it is posted as
        // the "Datas" field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.VIDEO_LIST)
                .addParams("Datas", datas);

        // SPUtils needs the context before the static token read on the next line.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {


            @Override
            public void onError(Call call, Exception e, int id) {
                // For "first" no message is sent, so only the dialog is closed.
                if (flag.equals("refresh")){
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")){
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                loadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的视频列表数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "Success" reads as false and takes the failure branch.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success){
                        List<VideoBean> tempVideoList = new ArrayList<>();

                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");

                        // Missing keys give "" or 0. An empty imgUrl makes getView leave the row
                        // image as it is rather than load one.
                        for (int i = 0; i < jsonData.length(); i++) {
                            VideoBean videoBean = new VideoBean();
                            JSONObject videoJsonObject = jsonData.optJSONObject(i);
                            videoBean.id = videoJsonObject.optInt("ID");
                            videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                            videoBean.playTime = videoJsonObject.optString("PlayTimes");
                            videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                            videoBean.videoUrl = videoJsonObject.optString("VideoUri");

                            tempVideoList.add(videoBean);
                        }

                        // An empty first page keeps the initial empty list and sends NO_DATAS
                        // instead of building an adapter.
                        if (flag.equals("first")){
                            if (tempVideoList.size()==0){
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                videoList = tempVideoList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")){
                            // An empty load-more page shows a toast and stops the footer directly.
                            // pageIndex stays advanced.
                            if (tempVideoList.size() == 0){
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                // Appends to the same list object the adapter holds, so the
                                // handler only has to redraw.
                                videoList.addAll(tempVideoList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")){
                            // Refresh replaces the list even with an empty page, clearing the
                            // rows.
                            videoList = tempVideoList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }

                    } else {
                        if (flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                    LogUtils.showLog("mrrlb", "整理好的视频评论集合>>>" + videoList.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (flag.equals("refresh")){
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")){
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Closes the dialog after success, server failure or a parse error.
                    loadingUtils.dismiss();
                }

            }
        });
    }

    /**
     * Created during activity construction with the no-argument constructor, so messages are
     * handled on the main looper, where the list views are changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    // The adapter is built once and reused by later deliveries.
                    if (myAdapter == null){
                        myAdapter = new MyAdapter(videoList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null){
                        myAdapter = new MyAdapter(videoList);
                    }
                    // The new list assigned by a refresh has to be handed to the existing adapter,
                    // or it keeps showing the old rows.
                    myAdapter.setDatas(videoList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false); // 刷新
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    myAdapter.setDatas(videoList);
                    // The list grew in place, so redrawing is enough to show the appended page.
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment from onLoadMore so the failed page is requested again
                    // next time.
                    pageIndex--;
                    mListView.stopRefresh(false); // 加载更多
                    break;
            }
        }
    };

    private class MyAdapter extends DefaultBaseAdapter<VideoBean> {
        public MyAdapter(List<VideoBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            VideoViewHolder holder;
            // Inflates and tags a new row only when no recycled view is given; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null){
                view = View.inflate(mContext, R.layout.view_listview_item_vedio, null);
                holder = new VideoViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (VideoViewHolder) view.getTag();
            }

            VideoBean videoBean = datas.get(position);
            // Without a URL the image view keeps whatever it already shows. With one, the same
            // icon stands in while loading and on failure.
            if (!TextUtils.isEmpty(videoBean.imgUrl)){
                Picasso.with(mContext).load(videoBean.imgUrl).placeholder(R.mipmap.vedio_icon).error(R.mipmap.vedio_icon).into(holder.imgVideoBg);
            }
            holder.tvTitle.setText(videoBean.videoTitle);
            holder.tvPlayTime.setText(videoBean.playTime);

            return view;
        }
    }

    /**
     * Caches the row's child views once per inflated row so rebinding skips findViewById.
     */
    private class VideoViewHolder{
        private View view;
        public ImageView imgVideoBg;
        public TextView tvTitle;
        private TextView tvPlayTime;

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

}
