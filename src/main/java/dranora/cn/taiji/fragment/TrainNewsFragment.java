/*
 * Shows a paged list of news items fetched from a server, with pull-to-refresh, pull-up loading of
 * more pages, and a tap that opens the detail screen for an item's ID. Each request builds a
 * parameter string from device data, news type, page index and page size, encodes it with DESUtil
 * and posts it with the stored token. The response callback parses the JSON into NewsBean objects,
 * updates newsBeanList according to the request's flag, and posts a FlagUtils code to the handler.
 * The handler then switches between the list and the no-data view and drives the adapter and the
 * XListView's refresh and load-more states. pageIndex is shared state: refresh resets it,
 * load-more increments it before requesting, and a failed or empty page steps it back.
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

public class TrainNewsFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

    private XListView mListView;
    /**
     * Zero-based page number sent with each request; it starts at 0 and only this fragment's
     * methods change it.
     */
    private int pageIndex=0;
    private int pageSize=10;
    /**
     * Every item shown so far. First load and refresh replace it with a new list, load-more
     * appends to it, and onItemClick indexes into it.
     */
    private List<NewsBean> newsBeanList = new ArrayList<NewsBean>();
    /**
     * Created lazily by the first success message and reused for every later load.
     */
    private MyAdapter myAdapter;
    private RelativeLayout mRlNoData;


    /**
     * Applies the codes posted by requestNewsList's callback to the views; each code matches one
     * outcome of one request flag.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:// 第一次获取数据成功
                    //如果成功就隐藏无数据视图 显示listview
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);


                     // The adapter is built only once; later loads hand it the current list
                     // through setDatas.
                     if(myAdapter==null) {
                         myAdapter = new MyAdapter(newsBeanList);
                     }

                    mListView.setAdapter(myAdapter);

                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://下拉刷新失败
                    mListView.stopRefresh(false);
                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE://下拉刷新成功
                    if(myAdapter==null) {
                        myAdapter = new MyAdapter(newsBeanList);
                    }
                    // Refresh replaced newsBeanList with a new list object, so the adapter must
                    // receive the new reference or it would keep showing the old rows.
                    myAdapter.setDatas(newsBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE://加载更多成功
                    // Load-more appended to the list the adapter already holds, so
                    // notifyDataSetChanged is enough to redraw the added rows.
                    myAdapter.setDatas(newsBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://加载更多失败
                    mListView.stopRefresh(false);
                    // Rolls back the increment from onLoadMore so the next pull asks for the same
                    // page again; for example, a failed request for page 2 returns pageIndex to 1,
                    // and the next onLoadMore requests 2 again.
                    pageIndex--;
                    break;

                // Also sent when the first response reports Success as false.
                case FlagUtils.NO_DATAS:// 第一次获取数据--请求成功--但是没有数据
                    //隐藏listview 显示无数据视图
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };


    @Override
    public int getLyoutId() {
        return R.layout.view_xlistview;
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoData= (RelativeLayout) view.findViewById(R.id.rl_no_data);
        initXListView();

    }

    private void initXListView() {

        // Clears both the divider drawable and its height so rows sit directly against each other.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mListView.setPullRefreshEnable(true);// 设置XListView可以下拉刷新
        mListView.setPullLoadEnable(true);// 设置XListView可以上拉加载更多

    }

    @Override
    public void initListener() {

        mListView.setXListViewListener(this);// 设置XListView的XListViewListener接口
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

        // The flag string selects the branch in the response callback; the same three values,
        // first, refresh and loadingmore, are compared there.
        requestNewsList("first");

    }

    @Override
    public void onRefresh() {
        // Refresh always starts again from the first page.
        pageIndex = 0;
        requestNewsList("refresh");
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        requestNewsList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Click positions count XListView's header rows, so the header count is subtracted to
        // index newsBeanList; with one header, position 1 maps to item 0.
        NewsBean newsBean = newsBeanList.get(position-mListView.getHeaderViewsCount());
        Intent intentToNewsDetail = new Intent(mContext,NewsDetailActivity.class);
        intentToNewsDetail.putExtra("newsId",newsBean.id);
        startActivity(intentToNewsDetail);

    }

    private void requestNewsList(final String flag) {

        // Device parameters from AppContext start the string, and each field follows as a
        // ZICBDYC-prefixed name and value with no separator; for page 1 the tail reads
        // ZICBDYCNewsType=2ZICBDYCPageIndex=1ZICBDYCPageSize=10.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCNewsType=").append(2).
                append("ZICBDYCPageIndex=").append(pageIndex).
                append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Line breaks are stripped from the encoded text so it goes out as a single-line form
        // value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL+NetUtils.NWES_LIST)
                .addParams("Datas", datas);

        // newIntance is called with the context before the static getToken is read.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // Only refresh and load-more send a failure message here; a failed first
                        // load posts nothing.
                        if(flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }

                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        LogUtils.showLog("mrrlb", "获取到所有新闻的列表>>>" + response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing, which takes the
                            // failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                List<NewsBean> tempNewsBeanList = new ArrayList<NewsBean>();

                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // The null check in the loop condition treats a missing JsonData
                                // array as zero items.
                                for(int i=0;jsonData != null && i<jsonData.length();i++){
                                    JSONObject newsBeanJsonObject = jsonData.optJSONObject(i);
                                    NewsBean newsBean = new NewsBean();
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

                                if(flag.equals("first")){
                                    if(tempNewsBeanList.size()==0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{

                                        // First load keeps the parsed list as newsBeanList; the
                                        // handler then builds the adapter from it.
                                        newsBeanList = tempNewsBeanList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }

                                }else if(flag.equals("loadingmore")){

                                    if(tempNewsBeanList.size()==0){

                                        // An empty page ends loading here with no handler message:
                                        // the user is told there is no more data, pageIndex is
                                        // stepped back so the next pull retries the same page, and
                                        // the footer is stopped directly.
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();

                                    }else{

                                        newsBeanList.addAll(tempNewsBeanList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }

                                }else if(flag.equals("refresh")){

                                    // Refresh replaces the list even when the page comes back
                                    // empty.
                                    newsBeanList = tempNewsBeanList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }


                            }else{

                                if(flag.equals("first")){
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                }else if(flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                }else if(flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }

                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            // Malformed JSON is passed to onError with a null call, so it produces
                            // the same failure messages as a network error.
                            onError(null, e, id);
                        }

                    }
                });

    }


    /**内部类实现适配器*/
    private class MyAdapter extends DefaultBaseAdapter<NewsBean> {

        public MyAdapter(List<NewsBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            TrainNewsFragment.ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its ViewHolder is stored as
            // the view's tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_news, null);
                holder = new TrainNewsFragment.ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TrainNewsFragment.ViewHolder) view.getTag();
            }


            // datas is the list held by DefaultBaseAdapter, set through the constructor or
            // setDatas.
            final NewsBean newsBean = datas.get(position);
            holder.tvTitle.setText(newsBean.newsTitle);
            holder.tvType.setText(newsBean.newsType);
            holder.tvTime.setText(newsBean.publishDate);

            // The image URI is set only when pic is non-empty; otherwise the SimpleDraweeView
            // keeps whatever it already showed.
            if(!TextUtils.isEmpty(newsBean.pic)){
                holder.imgNew.setImageURI(newsBean.pic);
            }
            return view;
        }
    }

    /**
     * Caches the four child views of one news row, looked up once from the row view it wraps.
     */
    private class ViewHolder {
        public TextView tvTitle, tvType, tvTime;
        public SimpleDraweeView imgNew;

        private View view;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvType= (TextView) view.findViewById(R.id.tv_type);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            imgNew= (SimpleDraweeView) view.findViewById(R.id.img_new);
        }
    }




}
