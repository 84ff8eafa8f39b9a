/*
 * Shows a paged, pull-to-refresh list of articles for one memory hall, and opens an article's Url
 * in a detail screen on tap. setMemoryHallId stores the hall id and starts the "first" load.
 * onRefresh resets pageIndex to 0 and onLoadMore advances it. requestMemoryHallArticleList posts
 * the encrypted paging parameters and parses the reply into a temporary list. Depending on the
 * flag, that list either replaces or is appended to memoryHallArticleBeanList, and a message goes
 * to the handler, which updates the list view, the no-data view and the XListView indicators. A
 * failed or empty load-more steps pageIndex back, so the next pull asks for the same page again.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.MemoryHallArticleDetailActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.MemoryHallArticleBean;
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

public class MemoryArticleFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {



    /**
     * This value is sent as CustomerID in every request. It stays null until setMemoryHallId is
     * called.
     */
    private String memoryHallId;
    private XListView mListView;
    /**
     * Starts at 0, refresh resets it to 0, and each load-more adds 1. For example, after two
     * load-mores it is 2, and if the second one fails it drops back to 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private RelativeLayout mRlNoData;
    private MyAdapter myAdapter;

    /**
     * This list is replaced on a "first" or "refresh" load and appended to on load-more.
     * onItemClick indexes into it.
     */
    private List<MemoryHallArticleBean> memoryHallArticleBeanList = new ArrayList<MemoryHallArticleBean>();

    @Override
    public int getLyoutId() {
        return R.layout.fragment_memory_article;
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);

        initXListView();
    }

    private void initXListView() {
        // Pull-down and pull-up both stay enabled. Their callbacks reach onRefresh and onLoadMore
        // once initListener sets this fragment as the listener.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true); //开启上拉
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * This is the only place that starts the initial "first" load. The id is kept for later
     * refresh and load-more requests.
     */
    public void setMemoryHallId(String memoryHallId){
        this.memoryHallId = memoryHallId;
        LogUtils.showLog("mrrlb","纪念馆文集获取到的Id>>>" +memoryHallId);
        requestMemoryHallArticleList("first");
    }

    @Override
    public void initData() {

    }

    /**
     * The handler gathers all list-view updates in one place. The request callback chooses the
     * message, and this switch applies it.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once, around whatever list is current, and reused
                    // after that.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(memoryHallArticleBeanList);
                    }
                    mListView.setAdapter(myAdapter);

                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(memoryHallArticleBeanList);
                    }
                    // Refresh assigned a new list object, so the adapter is given the new list
                    // before it is bound again.
                    myAdapter.setDatas(memoryHallArticleBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE: //加载成功
                    // Load-more appended to the current list. Notifying the attached adapter keeps
                    // the scroll position, while setAdapter would jump back to the top.
                    myAdapter.setDatas(memoryHallArticleBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Reverses the increment from onLoadMore, so the next pull asks for the same
                    // page again.
                    pageIndex--;
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.NO_DATAS:
                    // Hides the list and shows the empty-state layout instead.
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestMemoryHallArticleList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request, so the request carries the next page. For
        // example, 0 becomes 1.
        pageIndex++;
        requestMemoryHallArticleList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentToDetail = new Intent(mContext,MemoryHallArticleDetailActivity.class);
        // XListView counts its header views in position. With one header, a tap at position 1
        // reads list index 0.
        intentToDetail.putExtra("memoryHallArticleUrl",memoryHallArticleBeanList.get(position - mListView.getHeaderViewsCount()).url);
        startActivity(intentToDetail);
    }

    private void requestMemoryHallArticleList(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        // Appends CustomerID, PageIndex and PageSize to the device parameters, each after the same
        // fixed marker. For example, page 2 adds PageIndex=2 and PageSize=10.
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID="+memoryHallId)
                .append("ZICBDYCPageIndex="+pageIndex)
                .append("ZICBDYCPageSize="+pageSize);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER",""+sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Strips carriage returns and line feeds, so the encoded Datas value is sent as one line.
        datas = datas.replaceAll("\r"+"|"+"\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.MEMORY_HALL_ARTICLE_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed "first" load sends no message, so the screen stays as it was.
                        // Refresh only stops its indicator, while load-more also steps pageIndex
                        // back.
                        if (flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","获取到的纪念馆的文集数据>>>"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                List<MemoryHallArticleBean> tempMemoryHallArticleBeanList = new ArrayList<MemoryHallArticleBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // The null check means a missing JsonData array gives an empty
                                // temp list instead of an exception.
                                for(int i = 0;jsonData != null && i<jsonData.length();i++){
                                    JSONObject aritcleJsonObject = jsonData.optJSONObject(i);
                                    MemoryHallArticleBean memoryHallArticleBean = new MemoryHallArticleBean();
                                    memoryHallArticleBean.cTime = aritcleJsonObject.optString("CTime");
                                    memoryHallArticleBean.corpusTitle = aritcleJsonObject.optString("CorpusTitle");
                                    memoryHallArticleBean.customerName = aritcleJsonObject.optString("CustomerName");
                                    memoryHallArticleBean.id = aritcleJsonObject.optInt("ID");
                                    memoryHallArticleBean.url = aritcleJsonObject.optString("Url");

                                    tempMemoryHallArticleBeanList.add(memoryHallArticleBean);
                                }

                                //整理好数据
                                LogUtils.showLog("mrrlb","整理的综合纪念馆文章列表数据>>>"+tempMemoryHallArticleBeanList.toString());

                                // An empty first page shows the no-data view. Otherwise the list
                                // is replaced and the adapter is set.
                                if(flag.equals("first")){
                                    if(tempMemoryHallArticleBeanList.size() == 0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{
                                        memoryHallArticleBeanList = tempMemoryHallArticleBeanList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                }else if (flag.equals("loadingmore")){ //上拉加载
                                    // An empty next page shows a toast, steps pageIndex back, and
                                    // stops the load-more indicator right here, without going
                                    // through the handler.
                                    if(tempMemoryHallArticleBeanList.size() == 0){
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    }else{
                                        memoryHallArticleBeanList.addAll(tempMemoryHallArticleBeanList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }else if(flag.equals("refresh")){ // 刷新
                                    // A refresh replaces the list even when the result is empty.
                                    // This shows an empty list, not the no-data view.
                                    memoryHallArticleBeanList = tempMemoryHallArticleBeanList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            }else{
                                // When Success is false or missing, a first load shows the no-data
                                // view and the other two flags report failure.
                                if (flag.equals("first")){
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                }else if (flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                }else if (flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is handled like onError: refresh and
                            // load-more report failure, and a first load sends nothing.
                            e.printStackTrace();
                            if (flag.equals("refresh")){
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if (flag.equals("loadingmore")){
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }
                    }
                });
    }

    /**
     * Builds one row per article, showing its title and creation time, from the list held by
     * DefaultBaseAdapter.
     */
    private class MyAdapter extends DefaultBaseAdapter<MemoryHallArticleBean>{

        public MyAdapter(List<MemoryHallArticleBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Each recycled row view inflates the layout only once. Its ViewHolder is stored in
            // the tag and reused on later calls.
            if (view == null){
                view = View.inflate(mContext, R.layout.view_listview_item_memory_hall_article,null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            MemoryHallArticleBean memoryHallArticleBean = datas.get(i);

            holder.tvTitle.setText(memoryHallArticleBean.corpusTitle);
            holder.tvTime.setText(memoryHallArticleBean.cTime);

            return view;
        }
    }

    /**
     * Caches the two text views of one row, so getView does not look them up again each time a row
     * is shown.
     */
    private class ViewHolder{
        private TextView tvTitle;
        private TextView tvTime;

        private View view;

        public ViewHolder(View view){
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
