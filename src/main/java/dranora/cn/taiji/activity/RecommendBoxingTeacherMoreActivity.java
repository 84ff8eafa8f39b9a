/*
 * Shows a paged list of recommended boxing teachers and opens a teacher's detail screen when a row
 * is tapped. requestRecommendBoxingTeacher posts the page number and page size, encoded with
 * DESUtil, together with a stored token, then parses the JSON reply into BoxingTeacher objects. It
 * then posts a FlagUtils code to the handler, which updates the XListView, the empty-state layout
 * and the refresh spinners. A flag string carried through the request decides whether the page
 * replaces the list (first load, refresh) or is appended (load more), and pageIndex is the shared
 * paging state.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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
 * Both XListView.IXListViewListener and SwipeRefreshLayout.OnRefreshListener declare onRefresh(),
 * so a pull on either view reaches the same single onRefresh below.
 */
public class RecommendBoxingTeacherMoreActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private XListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Zero-based page number sent to the server; it is reset to 0 before a replacing load and
     * moved by one for each load-more.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * Holds every row shown so far; a replacing load swaps in a new list, while load-more appends
     * to this one.
     */
    private List<BoxingTeacher> recommendBoxingTeacherList=new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Empty-state layout, shown in place of the list when there is nothing to display.
     */
    private RelativeLayout mRlNoMsg;

    @Override
    public int getLayoutID() {
        return R.layout.activity_recommend_boxing_teacher_more;
    }

    @Override
    public void initView() {
        // The views are looked up here, so initTitle and initListener, which use them, rely on
        // this method having run first.
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        initXListView();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
    }

    /**
     * 初始化刷新View
     */
    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }


    //初始化XlistView
    private void initXListView() {
        // Enables both the pull-down header, which calls onRefresh, and the bottom footer, which
        // calls onLoadMore.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("推荐拳师");
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        pageIndex = 0;
        // The "first" flag makes an empty or failed reply show the empty-state layout instead of
        // keeping an old list.
        requestRecommendBoxingTeacher("first");
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void dealOhterClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Starts again from page 0 so the reply replaces the whole list rather than being added to
        // it.
        pageIndex = 0;
        requestRecommendBoxingTeacher("refresh");
    }

    @Override
    public void onLoadMore() {
        // Moves on before the request so the query asks for the next page; a failed load-more
        // steps back in the handler.
        pageIndex++;
        requestRecommendBoxingTeacher("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions count its header views, so they are subtracted to index the data
        // list; with one header, a tap at position 1 selects element 0.
        BoxingTeacher boxingTeacher = recommendBoxingTeacherList.get(position - mListView.getHeaderViewsCount());
        Intent intentToBoxingTeacherDetail = new Intent(mContext, BoxingTeacherDetailActivity.class);
        intentToBoxingTeacherDetail.putExtra("id", boxingTeacher.id);
        startActivity(intentToBoxingTeacherDetail);
    }

    /**
     * Built from a field initializer on the activity's thread, so each UI update posted from the
     * request callbacks runs on that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    // The adapter is made lazily on the first successful load and reused
                    // afterwards, with only its data swapped.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(recommendBoxingTeacherList);
                    }
                    myAdapter.setDatas(recommendBoxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(recommendBoxingTeacherList);
                    }
                    // A refresh may return zero rows; the list is then hidden and the empty-state
                    // layout shown, while the spinner below is still stopped.
                    if (recommendBoxingTeacherList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);


                    } else {
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(recommendBoxingTeacherList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // The list has grown in place, so notifying the adapter keeps the current
                    // scroll position instead of resetting it with setAdapter.
                    myAdapter.setDatas(recommendBoxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment made in onLoadMore, so that after pageIndex goes from 2
                    // to 3 and the load fails it is back at 2 and a retry asks for the same page.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void requestRecommendBoxingTeacher(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Appends the paging fields to the string from AppContext.firstGetData; with pageIndex 2
        // the added text is "ZICBDYCPageIndex=2ZICBDYCPageSize=10".
        sb.append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("DEBUG", "LoginActivity加密" + datas);
        // Removes any carriage returns or line feeds from the encoded text so the form value is a
        // single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("DEBUG", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.RECOMMEND_BOXING_TEACHER)
                .addParams("Datas", datas);
        // SPUtils is set up with the context before getToken is read on the next statement.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                // Shows the loading dialog for each request, including pulls and load-more, and it
                // is dismissed in onError or in the finally block of onResponse.
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LoadingUtils.dismiss();
                ToastUtils.showNetErrorToast(mContext);
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "联网请求推荐拳师的数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when "Success" is absent, so a reply without that key
                    // goes down the failure branch.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<BoxingTeacher> tempBoxingTeacherList = new ArrayList<>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                            BoxingTeacher boxingTeacher = new BoxingTeacher();
                            String pic = boxingTeacherJsonObject.optString("Pic");
                            // The image base URL is prefixed only to a non-empty "Pic", so getView
                            // can skip rows with no picture.
                            if (!TextUtils.isEmpty(pic)) {
                                boxingTeacher.imageUrl = NetUtils.BASE_IMAGE_URL + boxingTeacherJsonObject.optString("Pic");
                            }
                            boxingTeacher.name = boxingTeacherJsonObject.optString("CustomerName");
                            boxingTeacher.desc = boxingTeacherJsonObject.optString("CustomerMemo");
                            // optInt yields 0 when "Generation" is missing, which getView shows as
                            // the no-lineage text; optDouble gives NaN for a missing "Distance".
                            boxingTeacher.generation = boxingTeacherJsonObject.optInt("Generation");
                            boxingTeacher.distance = boxingTeacherJsonObject.optDouble("Distance");
                            boxingTeacher.id = boxingTeacherJsonObject.optString("CustomerID");
                            boxingTeacher.placeOrigin = boxingTeacherJsonObject.optString("PlaceOrigin");
                            boxingTeacher.subName = boxingTeacherJsonObject.optString("SubName");
                            tempBoxingTeacherList.add(boxingTeacher);
                        }
                        LogUtils.showLog("mrrlb", "整理的推荐拳师的集合>>>" + recommendBoxingTeacherList.toString());
                        if (flag.equals("first")) {
                            //此界面没有搜索功能
                            if (tempBoxingTeacherList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                // The parsed page becomes the list object itself, so later
                                // load-more calls append to it.
                                recommendBoxingTeacherList = tempBoxingTeacherList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }

                        } else if (flag.equals("loadingmore")) {
                            if (tempBoxingTeacherList.size() == 0) {
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                // Appends after the rows already shown, so page 1 adds up to
                                // pageSize rows below the 10 of page 0.
                                recommendBoxingTeacherList.addAll(tempBoxingTeacherList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            recommendBoxingTeacherList = tempBoxingTeacherList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // A failed first load shows the empty-state layout, while a failed refresh
                        // or load-more leaves the current rows in place.
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            LoadingUtils.dismiss();
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (flag.equals("first")) {
                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                    } else if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Runs on every path through onResponse, so the dialog is closed even when
                    // parsing throws.
                    LoadingUtils.dismiss();
                }
            }
        });

    }


    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher> {


        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Reuses a recycled row when the list offers one, fetching its ViewHolder from the tag
            // instead of inflating and looking up the child views again.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_total, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            BoxingTeacher boxingTeacher = datas.get(position);
            // The image is set only when there is a URL, so a reused row may still show the
            // picture from the teacher it showed before.
            if (!TextUtils.isEmpty(boxingTeacher.imageUrl)) {
                holder.imgIcon.setImageURI(Uri.parse(boxingTeacher.imageUrl));
            }
            holder.tvName.setText(boxingTeacher.name);
            holder.tvDesc.setText(boxingTeacher.desc);
            // Builds the lineage line from subName and generation, so subName "X" with generation
            // 5 gives "X第5代传人"; generation 0 shows the placeholder text.
            if (boxingTeacher.generation != 0) {
                holder.tvGeneration.setText(boxingTeacher.subName + "第" + boxingTeacher.generation + "代传人");
            } else {
                holder.tvGeneration.setText("暂无传承信息");
            }
            return view;
        }
    }

    /**
     * Caches the child views of one inflated row so getView does not look them up again each time
     * the row is recycled.
     */
    private class ViewHolder {
        private View view;
        private ImageView imgIcon;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvGeneration;
        private TextView tvDiatance;
        private ImageView imgDistance;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            imgIcon = (ImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvGeneration = (TextView) view.findViewById(R.id.tv_generation);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);
            imgDistance = (ImageView) view.findViewById(R.id.img_distance);
            // The shared row layout has a distance icon and text, which this list hides for every
            // row.
            imgDistance.setVisibility(View.GONE);
            tvDiatance.setVisibility(View.GONE);
        }
    }
}
