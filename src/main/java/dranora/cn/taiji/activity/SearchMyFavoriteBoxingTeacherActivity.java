/*
 * Searches the boxing teachers the user follows by a typed query, shows the pages of results in an
 * XListView and opens MsgDetailActivity for a tapped row. Pressing Enter, the list's refresh
 * callback and its load-more callback each call requestFavoriteBoxingTeacherList with the flag
 * "first", "refresh" or "loadingmore". The flag decides whether a loading dialog shows, whether
 * parsed rows replace or extend boxingTeacherList, and which code is posted to handler. handler
 * then updates the adapter, the empty-state text and the list's indicators. pageIndex is shared
 * between these paths: a new search or refresh resets it to 0, and a load-more raises it before
 * the request.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingTeacher;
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
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索自己关注的拳师的界面
 */
public class SearchMyFavoriteBoxingTeacherActivity extends BaseActivity
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnKeyListener {

    private EditText mEtSearchContent;
    private RelativeLayout mRlCancel;
    private XListView mListView;
    private TextView mTvDesc;
    /**
     * Zero-based page number sent with each request. For example, a search followed by two
     * load-mores leaves it at 2.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private MyAdapter myAdapter;

    /**
     * Rows behind both the adapter and onItemClick. A first search or refresh replaces this list,
     * and a load-more appends to it.
     */
    private List<BoxingTeacher> boxingTeacherList = new ArrayList<>();

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity.
     * The request callbacks report their outcome here as FlagUtils codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新失败
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    //加载更多成功
                    myAdapter.setDatas(boxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    //加载更多失败
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.SET_ADAPTER:
                    //第一次加载数据成功
                    mListView.setVisibility(View.VISIBLE);
                    mTvDesc.setVisibility(View.GONE);
                    // The adapter is created only on the first successful search. Later searches
                    // reuse it, swap in the new list and attach it again.
                    if (myAdapter == null)
                        myAdapter = new MyAdapter(boxingTeacherList);
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新成功
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.NO_DATAS:
                    //第一次加载数据失败
                    mListView.setVisibility(View.GONE);
                    mTvDesc.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_common_search;
    }

    @Override
    public void initView() {
        mEtSearchContent = (EditText) findViewById(R.id.et_search);
        mRlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        mListView = (XListView) findViewById(R.id.listview);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);

        initXListView();
    }

    private void initXListView() {
        // Only the load-more gesture is enabled. onRefresh is still implemented for the listener.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        // The search box's hint is the only title text this screen sets.
        mEtSearchContent.setHint("搜索全部关注的人");
    }

    /**
     * No request is made when the screen opens. The list stays empty until the user submits a
     * search.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mEtSearchContent.setOnKeyListener(this);
        mRlCancel.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 0 and reuses whatever query is currently in the search
        // box.
        pageIndex = 0;
        requestFavoriteBoxingTeacherList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the request carries the next page number.
        pageIndex++;
        requestFavoriteBoxingTeacherList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the XListView header rows, so they are subtracted to index
        // boxingTeacherList. With one header, tapping the first teacher gives position 1 and index
        // 0.
        BoxingTeacher boxingTeacher = boxingTeacherList.get(position - mListView.getHeaderViewsCount());
        Intent intentToDetail = new Intent(mContext, MsgDetailActivity.class);
        intentToDetail.putExtra("fromCustomerID", boxingTeacher.id);
        intentToDetail.putExtra("fromCustomerName", boxingTeacher.name);
        startActivity(intentToDetail);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down of Enter starts a search, so the matching key-up doesn't send a second
        // request. Returning false lets the EditText still handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            pageIndex = 0;
            requestFavoriteBoxingTeacherList("first");
        }
        return false;
    }

    @Override
    public void dealOhterClick(View view) {
        // Only the cancel area is handled here, and it closes the screen.
        switch (view.getId()) {
            case R.id.rl_cancel:
                finish();
                break;
        }
    }

    /**
     * 关注的拳师列表
     */
    private void requestFavoriteBoxingTeacherList(final String flag) {
        // The plain text is the firstGetData prefix followed by marker-prefixed fields. For
        // example, page 1 with query "abc" appends
        // "ZICBDYCPageIndex=1ZICBDYCPageSize=10ZICBDYCQuery=abc". The query is trimmed first.
        StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
        sb.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCQuery=").append(mEtSearchContent.getText().toString().trim());
        // The assembled text is DES-encoded with a fixed key string and sent as the Datas form
        // field.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes any CR or LF characters from the encoded text, so the form value is a single
        // line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Runs before SPUtils.getToken below, which supplies the Token form field.
        SPUtils.newIntance(mContext);
        OkHttpUtils.post().
                url(NetUtils.BASE_URL + NetUtils.FAVORITE_BOXING_TEACHER_LIST).
                addParams("Datas", datas).
                addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The blocking dialog appears only for an Enter-key search. Refresh and load-more
                // rely on the list's own indicators.
                if (flag.equals("first")) {
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍候...");
                    LoadingUtils.show(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error is mapped to the same failure code per flag as a server failure
                // or a parse failure.
                if (flag.equals("first")) {
                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                } else if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                // Called for every flag, including requests that never showed the dialog.
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(final String response, int id) {
                LogUtils.showLog("mrrlb", "获取到关注拳师列表数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when Success is absent, so a missing field counts as
                    // failure.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<BoxingTeacher> tempBoxingTeacherList = new ArrayList<>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                            BoxingTeacher boxingTeacher = new BoxingTeacher();
                            boxingTeacher.id = boxingTeacherJsonObject.optString("CustomerID");
                            boxingTeacher.name = boxingTeacherJsonObject.optString("CustomerName");
                            // optInt defaults to 0 and optString to an empty string when a field
                            // is absent.
                            boxingTeacher.generation = boxingTeacherJsonObject.optInt("Generation");
                            boxingTeacher.imageUrl = boxingTeacherJsonObject.optString("Pic");
                            boxingTeacher.subName = boxingTeacherJsonObject.optString("SubName");
                            tempBoxingTeacherList.add(boxingTeacher);
                        }
                        // An empty first page shows the empty-state text. Otherwise the list is
                        // replaced and the adapter attached.
                        if (flag.equals("first")) {
                            if (tempBoxingTeacherList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                boxingTeacherList = tempBoxingTeacherList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            if (tempBoxingTeacherList.size() == 0) {
                                // An empty page while loading more only shows a toast and stops
                                // the footer, and pageIndex keeps its incremented value.
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                boxingTeacherList.addAll(tempBoxingTeacherList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            // Unlike a first search, a refresh replaces the list even when the new
                            // page is empty.
                            boxingTeacherList = tempBoxingTeacherList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // Success false gets the same per-flag failure handling as a network
                        // error.
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is treated like a failed request for the same flag.
                    if (flag.equals("first")) {
                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                    } else if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // In finally, so the dialog is dismissed whether parsing succeeded, failed or
                    // threw.
                    LoadingUtils.dismiss();
                }
            }
        });
    }

    /**
     * Caches the child views of one row so recycled rows skip findViewById. It is stored as the
     * row view's tag.
     */
    private class ViewHolder {
        private View view;
        private ImageView imgIcon;
        private TextView tvName;
        private TextView tvGeneration;

        private ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgIcon = (ImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvGeneration = (TextView) view.findViewById(R.id.tv_generation);
        }
    }

    /**
     * Reads rows from the datas list held by DefaultBaseAdapter. setDatas in the handler swaps
     * that list.
     */
    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher> {

        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered. Otherwise the holder is
            // taken back from the view's tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_listview_item_boxing_teacher, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BoxingTeacher boxingTeacher = datas.get(position);
            // An empty URL shows the default head icon directly. Otherwise Picasso uses the same
            // icon while loading and on error.
            if (TextUtils.isEmpty(boxingTeacher.imageUrl)) {
                holder.imgIcon.setImageResource(R.mipmap.default_head_icon);
            } else {
                Picasso.with(mContext).load(boxingTeacher.imageUrl).placeholder(R.mipmap.default_head_icon)
                        .error(R.mipmap.default_head_icon).into(holder.imgIcon);
            }
            holder.tvName.setText(boxingTeacher.name);
            // For example, subName "X" and generation 12 give "X第12代传人". An absent Generation
            // shows as 0.
            holder.tvGeneration.setText(boxingTeacher.subName + "第" + boxingTeacher.generation + "代传人");
            return convertView;
        }
    }
}
