/*
 * Loads a paged list of martial-art schools from the server, shows it in a pull-to-refresh
 * XListView and opens a detail screen when a row is tapped. initData sends the "first" request.
 * onRefresh and onLoadMore change pageIndex and then send "refresh" or "loadingmore".
 * requestInheritList encrypts the paging query, posts it with the stored token, turns the reply
 * into InheritBean objects and posts a FlagUtils code to the handler. The handler then updates the
 * adapter and ends the list's refresh or load-more state. inheritBeanList is shared state: it is
 * replaced on the first load and on refresh, and appended to on load more.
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

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.InheritDetailActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.InheritBean;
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

//展示的是拳种下的各个派别详情
public class InheritInInheritFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {


    private MyAdapter myAdapter;
    private XListView mListView;
    private RelativeLayout mRlNoData;
    /**
     * Rows currently shown. The first load and refresh assign a new list to this field, so the
     * adapter only sees the change after setDatas or a new adapter hands it the new list.
     */
    private List<InheritBean> inheritBeanList = new ArrayList<>();
    /**
     * Zero-based page asked of the server. It is stepped back whenever a load-more fails or
     * returns nothing, so the next pull asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * Rows per page, sent with every request as ZICBDYCPageSize.
     */
    private int pageSize = 10;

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

    private void initXListView() {
        // Both gestures are enabled; they reach onRefresh and onLoadMore through the listener set
        // in initListener.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        requestInheritList("first");
    }

    @Override
    public void onRefresh() {
        // Start again from page 0; the reply replaces the whole list instead of being appended.
        pageIndex = 0;
        requestInheritList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request so the query asks for the next page. A failure
        // or an empty reply rolls it back: after page 0, load more asks for page 1, and an empty
        // reply sets it back to 0.
        pageIndex++;
        requestInheritList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts the list's header rows, so they are subtracted to index
        // inheritBeanList; with one header row, position 1 maps to element 0.
        InheritBean inheritBean = inheritBeanList.get(position-mListView.getHeaderViewsCount());
        Intent intent = new Intent(mContext,InheritDetailActivity.class);
        // Only the numeric ID goes to the detail screen, under the key inheritId.
        intent.putExtra("inheritId",inheritBean.id);
        startActivity(intent);
    }

    /**
     * Every list update after a request goes through these FlagUtils codes. The no-argument
     * Handler runs handleMessage on the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once and reused; setAdapter attaches it each time
                    // this code arrives.
                    if (myAdapter == null){
                        myAdapter = new MyAdapter(inheritBeanList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null){
                        myAdapter = new MyAdapter(inheritBeanList);
                    }
                    // Refresh assigned a new list to inheritBeanList, so the adapter is given that
                    // list before it is attached again.
                    myAdapter.setDatas(inheritBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;

                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Load more appended to the same list; setDatas keeps the adapter pointing at
                    // it before the redraw.
                    myAdapter.setDatas(inheritBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;

                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    // Undo the increment from onLoadMore so a later pull retries the same page.
                    pageIndex--;
                    break;

                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    /**
     * flag picks the branch. "first" shows a loading dialog and shows the empty view when no rows
     * arrive. "refresh" replaces the rows, and "loadingmore" appends them.
     */
    private void requestInheritList(final String flag) {
        StringBuilder stringBuilder = new StringBuilder(AppContext.firstGetData(mContext));
        // Parameters are joined onto the text from AppContext.firstGetData under ZICBDYC-prefixed
        // names; pageIndex 2 with pageSize 10 appends ZICBDYCPageIndex=2ZICBDYCPageSize=10.
        stringBuilder.append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", stringBuilder.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Any carriage returns or line feeds in the encoded text are removed before it becomes the
        // Datas form field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.INHERIT_LIST).addParams("Datas", datas);
        // SPUtils is given the context before its static getToken is read for the Token field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Only the first load shows the blocking dialog; refresh and load more use the
                // list's own indicators.
                if (flag.equals("first")){
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍候...");
                    LoadingUtils.show(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A "first" request posts nothing here; only the dialog is dismissed, after the
                // branch.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    LoadingUtils.dismiss();
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(final String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的传承数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when Success is missing, which sends the reply to the
                    // failure branch.
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess){
                        List<InheritBean> tempInheritBeanList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("JsonData");
                        // A missing or non-array JsonData gives null, and the loop then produces
                        // an empty list.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject inheritJsonObject = jsonArray.optJSONObject(i);
                            InheritBean inheritBean = new InheritBean();
                            inheritBean.contentMemo = inheritJsonObject.optString("ContentMemo");
                            inheritBean.imgUrl = inheritJsonObject.optString("FounderImgUrl");
                            // optInt gives 0 when ID is missing or not a number.
                            inheritBean.id = inheritJsonObject.optInt("ID");
                            inheritBean.martialArtName = inheritJsonObject.optString("MartialArtName");
                            tempInheritBeanList.add(inheritBean);
                        }
                        LogUtils.showLog("mrrlb", "整理的传承数据>>>" + tempInheritBeanList.toString());
                        if (flag.equals("first")){
                            // An empty first page shows the no-data view instead of the list.
                            if (tempInheritBeanList.size() == 0){
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            }else{
                                inheritBeanList = tempInheritBeanList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                            LoadingUtils.dismiss();
                        }else if (flag.equals("loadingmore")){
                            // An empty next page marks the end. The page index is rolled back and
                            // the load-more state is ended here, without going through the
                            // handler.
                            if (tempInheritBeanList.size() == 0){
                                ToastUtils.showToast(mContext,"没有更多数据了");
                                pageIndex--;
                                mListView.stopLoadMore();
                            }else{
                                inheritBeanList.addAll(tempInheritBeanList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        }else if (flag.equals("refresh")){
                            // Refresh replaces the rows even when the reply holds none.
                            inheritBeanList = tempInheritBeanList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    }else{
                       if (flag.equals("first")){
                           handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                       }else if (flag.equals("refresh")){
                           handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                       }else if (flag.equals("loadingmore")){
                           handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                       }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that fails to parse is handled the same way as a network error.
                    onError(null, e, id);
                }
            }
        });
    }

    /**
     * Binds InheritBean rows from the adapter's datas list to item views and reuses recycled views
     * through ViewHolder.
     */
    private class MyAdapter extends DefaultBaseAdapter<InheritBean>{

        public MyAdapter(List<InheritBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View root;
            ViewHolder holder;
            // A recycled view carries its ViewHolder in its tag, so the child views are looked up
            // only when a row is first inflated.
            if (convertView == null){
                root = View.inflate(mContext, R.layout.view_listview_item_inherit,null);
                holder = new ViewHolder(root);
                root.setTag(holder);
            }else{
                root = convertView;
                holder = (ViewHolder) root.getTag();
            }

            InheritBean bean = datas.get(position);
            // An empty URL sets the default icon directly. Otherwise Picasso shows that icon while
            // loading and on error.
            if (TextUtils.isEmpty(bean.imgUrl)){
                holder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
            }else{
                Picasso.with(mContext).load(bean.imgUrl).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
            }
            holder.tvName.setText(bean.martialArtName);
            // An empty memo shows a fixed "no information yet" text instead of a blank line.
            if (TextUtils.isEmpty(bean.contentMemo)){
                holder.tvDesc.setText("暂无相关信息");
            }else{
                holder.tvDesc.setText(bean.contentMemo);
            }
            return root;
        }
    }

    /**
     * Holds the three child views of one row so getView does not call findViewById again.
     */
    private class ViewHolder{
        private View view;
        private CircleImageView imgHeadIcon;
        private TextView tvName;
        private TextView tvDesc;
        public ViewHolder(View view){
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgHeadIcon = (CircleImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        }
    }
}
