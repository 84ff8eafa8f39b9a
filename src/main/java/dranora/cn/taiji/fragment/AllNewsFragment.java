/*
 * Loads a paged news list from the server into a pull-to-refresh list and opens a detail screen
 * for a tapped row. initData, onRefresh and onLoadMore all go through requestAllNewsList with a
 * flag of first, refresh or loadingmore. The network callback parses the reply into NewsBean
 * objects, updates newsBeanList and pageIndex, then posts a message code to handler. The handler
 * switches the list, the empty-state panel and the adapter to match. newsBeanList and pageIndex
 * are shared by the request, the callback and the handler, and the flag decides whether a reply
 * replaces or extends the list.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.NewsDetailActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.NewsBean;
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

/**
 *  全部新闻的Fragment
 */
public class AllNewsFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    /**
     * Zero-based page number sent with each request. onLoadMore raises it before requesting, and
     * it is lowered again when a load-more returns nothing or fails, so the same page is asked for
     * next time.
     */
    private int pageIndex=0;
    /**
     * Rows asked for per page; sent unchanged in the request string.
     */
    private int pageSize=10;
    /**
     * Rows shown by the list. A first load or refresh replaces it wholesale, load-more appends to
     * it, and onItemClick indexes it, so it must stay in step with what the adapter holds.
     */
    private List<NewsBean> newsBeanList=new ArrayList<>();
    private MyAdapter myAdapter;
    private XListView mListView;
    /**
     * Empty-state panel that the handler shows in place of the list when a first load yields no
     * rows or fails.
     */
    private RelativeLayout mRlNoData;

    @Override
    public int getLyoutId() {
        return R.layout.view_xlistview;
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        initXListView();
    }

    /**
     * 初始化XListView
     */
    private void initXListView() {
        // Rows carry no divider line. Both pull-to-refresh and pull-up loading are turned on so
        // onRefresh and onLoadMore can fire.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }


    @Override
    public void initListener() {
        // Routes pull gestures to onRefresh and onLoadMore on this fragment.
        mListView.setXListViewListener(this);
        //item的点击监听
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The first load uses pageIndex at its initial 0. If it fails or the reply is empty, the
        // empty-state panel is shown instead of the list.
        requestAllNewsList("first");
    }

    @Override
    public void onRefresh() {
        // Refresh restarts paging at page 0, and its reply replaces the whole list.
        pageIndex=0;
        requestAllNewsList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page; for example, after pages 0 and 1 are shown, pageIndex becomes 2.
        // The callback undoes this on an empty or failed reply.
        pageIndex++;
        requestAllNewsList("loadingmore");
    }

    /**
     * Maps the list position back to newsBeanList by subtracting header views, so with one header
     * row a tap at position 1 opens item 0. That item's id is passed to the detail screen under
     * the key newsId.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取当前新闻
        NewsBean newsBean = newsBeanList.get(position-mListView.getHeaderViewsCount());
        //跳转到新闻详情
        Intent intentToNewsDetail=new Intent(mContext,NewsDetailActivity.class);
        intentToNewsDetail.putExtra("newsId",newsBean.id);
        startActivity(intentToNewsDetail);
    }


    //从服务器请求获取所有新闻的数据
    private void requestAllNewsList(final String flag){
        //向服务器请求获取所有新闻的数据
        String deviceParams = AppContext.firstGetData(mContext);
        //得到加密参数
        StringBuilder sb=new StringBuilder(deviceParams);
        // Builds the plain request text by appending the type, page index and page size to the
        // device parameters; the NewsType value -2 is always sent as a fixed number.
        sb.append("ZICBDYCNewsType="+(-2));
        sb.append("ZICBDYCPageIndex="+pageIndex);
        sb.append("ZICBDYCPageSize="+pageSize);
        //对加密数据进行DES加密
        String datas=DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("DevTag","LoginActivity加密"+datas);
        //对加密字符串进行正则替换处理
        String regex = "\r|\n";
        // Removes every carriage return and newline from the encoded text so it goes out as a
        // single form value.
        datas = datas.replaceAll(regex,"");
        LogUtils.showLog("DevTag","LoginActivitydatas>>>>>"+datas);
        //开始请求获取数据
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.NWES_LIST)
                .addParams("Datas", datas);
        // SPUtils is initialised with this context before getToken reads the stored token sent
        // alongside the Datas form field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error maps to the same failure code as an unsuccessful reply
                        // for the current flag; for a first load, that means the empty-state
                        // panel.
                        if (flag.equals("first")){
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        }else if (flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if (flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("AppTag","获取到所有新闻的列表>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // A missing or non-boolean Success field reads as false and takes the
                            // failure branch below.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success){
                                List<NewsBean> tempNewsBeanList=new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing JsonData array yields an empty temporary list rather
                                // than an exception. Fields absent from an item fall back to empty
                                // strings or 0 through the opt getters.
                                for(int i=0;jsonData != null && i<jsonData.length();i++){
                                    JSONObject newsBeanJsonObject = jsonData.optJSONObject(i);
                                    NewsBean newsBean=new NewsBean();
                                    newsBean.address = newsBeanJsonObject.optString("Address");
                                    newsBean.cityName = newsBeanJsonObject.optString("CityName");
                                    newsBean.day = newsBeanJsonObject.optInt("Day");
                                    newsBean.exactDay = newsBeanJsonObject.optString("ExactDate");
                                    newsBean.publishDate = newsBeanJsonObject.optString("PublishDate");
                                    newsBean.hostUnit = newsBeanJsonObject.optString("HostUnit");
                                    newsBean.id = newsBeanJsonObject.optInt("ID");
                                    newsBean.month = newsBeanJsonObject.optInt("Month");
                                    newsBean.newsTitle = newsBeanJsonObject.optString("NewsTitle");
                                    newsBean.newsType = newsBeanJsonObject.optString("NewsType");
                                    newsBean.pic = newsBeanJsonObject.optString("Pic");
                                    tempNewsBeanList.add(newsBean);
                                }
                                // The flag decides what the parsed rows do: replace the list on a
                                // first load or refresh, or extend it on load-more.
                                if (flag.equals("first")){
                                    if (tempNewsBeanList.size()==0){
                                        //此时列表数据为0，显示无数据
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{
                                        // On a first load, a non-empty page becomes the list and
                                        // SET_ADAPTER attaches it.
                                        newsBeanList=tempNewsBeanList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                }else if (flag.equals("loadingmore")){
                                    if (tempNewsBeanList.size()==0){
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        // An empty extra page steps the index back one, so a later
                                        // pull asks for the same page again. The footer is stopped
                                        // here directly rather than through the handler.
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    }else {
                                        // New rows are appended in place to the list the adapter
                                        // was given, and LOADING_MORE_COMPLETE then redraws it.
                                        newsBeanList.addAll(tempNewsBeanList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }else if (flag.equals("refresh")){
                                    // A refresh accepts an empty page too and replaces the list
                                    // with it; the handler then points the adapter at the new list
                                    // object.
                                    newsBeanList=tempNewsBeanList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            }else {
                                if (flag.equals("first")){
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                }else if (flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                }else if (flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            // Replies that can't be parsed are reported with the same per-flag
                            // failure codes as a network error.
                            e.printStackTrace();
                            if (flag.equals("first")){
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            }else if (flag.equals("refresh")){
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if (flag.equals("loadingmore")){
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }
                    }
                });
    }

    //开始处理全部新闻列表
    private Handler handler=new Handler(){
        // The handler was built with the looper current when the fragment was constructed, so
        // every view change requested by the network callbacks runs here. Each case handles one
        // code sent by requestAllNewsList.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    //显示新闻列表数据
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is built once from the current list and reused for any later
                    // first-load message.
                    if (myAdapter==null){
                        myAdapter = new MyAdapter(newsBeanList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新成功
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter==null){
                        myAdapter = new MyAdapter(newsBeanList);
                    }
                    // A refresh swaps newsBeanList for a new object, so setDatas must hand the
                    // adapter the new reference before it is reattached. stopRefresh(true) then
                    // closes the header.
                    myAdapter.setDatas(newsBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新失败
                    mListView.stopRefresh(false);
                    break;
                // The list already holds the appended rows; notifyDataSetChanged redraws them and
                // stopLoadMore closes the footer.
                case FlagUtils.LOADING_MORE_COMPLETE:
                    //加载数据成功
                    myAdapter.setDatas(newsBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    //加载数据失败
                    mListView.stopRefresh(false);
                    // Steps back one page after a failed load-more so the same page is retried on
                    // the next pull.
                    pageIndex--;
                    break;
                // Sent only for first loads; hides the list and shows the empty-state panel.
                case FlagUtils.NO_DATAS:
                    //显示无数据
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    //全部新闻列表适配器
    private class MyAdapter extends DefaultBaseAdapter<NewsBean>{

        /**
         * Wraps the given list; getView reads it by position through the datas field of
         * DefaultBaseAdapter.
         */
        public MyAdapter(List<NewsBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            // A fresh row is inflated and tagged with its ViewHolder only when no recycled view is
            // passed in; otherwise the holder stored in the tag is reused.
            if (convertView==null){
                view = View.inflate(mContext, R.layout.view_listview_item_news, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            //获取当前新闻
            NewsBean newsBean = datas.get(position);
            holder.tvTitle.setText(newsBean.newsTitle);
            holder.tvType.setText(newsBean.newsType);
            holder.tvTime.setText(newsBean.publishDate);
            //加载新闻图片
            if (!TextUtils.isEmpty(newsBean.pic)){
                // Only a non-empty picture URL is handed to the image view; an empty one leaves
                // the view as it is.
                holder.imgNew.setImageURI(newsBean.pic);
            }
            return view;
        }
    }
    /**
     * Holds the four child views of one row, found once when the row is inflated so getView avoids
     * repeated lookups.
     */
    private class ViewHolder{
        private View view;

        public SimpleDraweeView imgNew;
        public TextView tvType;
        public TextView tvTitle;
        public TextView tvTime;

        public ViewHolder(View view){
            this.view = view;
            findView();
        }

        private void findView() {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            imgNew = (SimpleDraweeView) view.findViewById(R.id.img_new);
        }


    }
}
