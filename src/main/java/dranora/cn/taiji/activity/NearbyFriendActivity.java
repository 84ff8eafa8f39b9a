/*
 * Shows a pull-to-refresh, paged list of nearby teachers and opens a detail screen for the tapped
 * row. Each request builds a parameter string from the device data, the page index and size and
 * the saved latitude and longitude. It DES-encodes that string and posts it with the saved token.
 * The flag passed in ("first", "refresh" or "loadingmore") decides how the parsed rows are merged.
 * The network callback turns each outcome into a Handler message, and handleMessage updates the
 * list, the adapter and the empty-state layout. pageIndex and boxingTeacherList are shared by the
 * list listeners, the callback and the handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingTeacher;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFriendActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private XListView mListView;
    private MyAdapter myAdapter;
    /**
     * Backing data for the adapter: replaced by a new list on the first load and on refresh,
     * appended to on load-more.
     */
    private List<BoxingTeacher> boxingTeacherList=new ArrayList<>();
    //当前加载的页数
    private int pageIndex=0;
    //每页的数据的条数
    private int pageSize=10;
    /**
     * Empty-state layout, shown in place of the list when the first load yields no rows or reports
     * no success.
     */
    private RelativeLayout mRlNoData;

    @Override
    public int getLayoutID() {
        return R.layout.activity_nearby_friend;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

        initXListView();

    }

    private void initXListView() {

        // Enables both pull gestures; XListView then calls onRefresh and onLoadMore on the
        // listener set in initListener.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("附近拳师");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The first request runs with pageIndex 0; it either sets the adapter or switches to the
        // empty-state layout.
        requestNeaybyBoxingTeacher("first");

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position counts the list's header views, so they are subtracted; with one header,
        // position 1 maps to index 0.
        BoxingTeacher boxingTeacher = boxingTeacherList.get(position - mListView.getHeaderViewsCount());

        Intent intentToBoxingTeacherDetail = new Intent(mContext,BoxingTeacherDetailActivity.class);
        // Only the id is passed; the detail screen works from that key alone.
        intentToBoxingTeacherDetail.putExtra("id",boxingTeacher.id);
        startActivity(intentToBoxingTeacherDetail);

    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the refresh replace the list instead of appending to it.
        pageIndex = 0;
        requestNeaybyBoxingTeacher("refresh");

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; on failure the handler steps it back (1 to 0), so the
        // next load-more asks for the same page again.
        pageIndex++;
        requestNeaybyBoxingTeacher("loadingmore");
    }

    /**
     * Sends one page request; flag is kept for the callback, which uses it to pick which handler
     * message to send.
     */
    private void requestNeaybyBoxingTeacher(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
            // The result is the device data followed by marker-separated pairs, e.g.
            // ...ZICBDYCPageIndex=0ZICBDYCPageSize=10ZICBDYCLat=<lat>ZICBDYCLng=<lng>.
            sb.append("ZICBDYC" + "PageIndex" + "=" + pageIndex+"ZICBDYC"
                    + "PageSize" + "=" + pageSize+"ZICBDYC"+"Lat"+"="+ SPUtils.newIntance(mContext).getLat()+"ZICBDYC"+
            "Lng"+"="+ SPUtils.newIntance(mContext).getLng());
        String datas = DESUtil.encode("dranora001", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips CR and LF characters from the encoded text so it is sent as a single-line form
        // value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        OkHttpUtils.post()
                .url(NetUtils.BASE_URL+NetUtils.BOXING_TEACHER_NEAR_BY_LIST)
                .addParams("Datas",datas)
                .addParams("Token", SPUtils.newIntance(mContext).getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A failed first load matches neither branch, so no message is sent and
                        // the screen keeps its current state.
                        if (flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","请求到附近拳师列表数据>>>"+response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success){

                                // Rows go into a temporary list so the shown list is only touched
                                // once the flag decides how to merge them.
                                List<BoxingTeacher> tempBoxingTeacherList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                                    BoxingTeacher boxingTeacher = new BoxingTeacher();

                                    String pic = boxingTeacherJsonObject.optString("Pic");
                                    LogUtils.showLog("mrrlb","pic>>>"+ pic);
                                    // imageUrl is set only for a non-empty Pic; getView applies
                                    // the same test before loading an image.
                                    if (!TextUtils.isEmpty(pic)){
                                        boxingTeacher.imageUrl = NetUtils.BASE_IMAGE_URL+boxingTeacherJsonObject.optString("Pic");
                                    }
                                    boxingTeacher.name = boxingTeacherJsonObject.optString("CustomerName");
                                    boxingTeacher.desc  = boxingTeacherJsonObject.optString("CustomerMemo");
                                    boxingTeacher.generation = boxingTeacherJsonObject.optInt("Generation");
                                    // optDouble returns NaN when Distance is missing, and NaN
                                    // fails the < 1.0 test in getView, so such a row takes the km
                                    // branch.
                                    boxingTeacher.distance = boxingTeacherJsonObject.optDouble("Distance");
                                    boxingTeacher.id = boxingTeacherJsonObject.optString("ID");
                                    boxingTeacher.placeOrigin = boxingTeacherJsonObject.optString("PlaceOrigin");
                                    boxingTeacher.subName = boxingTeacherJsonObject.optString("SubName");

                                    tempBoxingTeacherList.add(boxingTeacher);

                                }
                                LogUtils.showLog("mrrlb","整理的附近拳师数据>>>"+tempBoxingTeacherList.toString());



                                // On the first load an empty page shows the empty-state layout
                                // rather than an empty list.
                                if (flag.equals("first")){
                                    if (tempBoxingTeacherList.size()==0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else {
                                        boxingTeacherList = tempBoxingTeacherList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                }else if(flag.equals("loadingmore")){
                                    if (tempBoxingTeacherList.size()==0){
                                        // Handled here without the handler, and pageIndex keeps
                                        // its incremented value, so the next load-more asks for
                                        // the following page.
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        mListView.stopLoadMore();
                                    }else {

                                        boxingTeacherList.addAll(tempBoxingTeacherList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }else if(flag.equals("refresh")){
                                    // A refresh replaces the list even when the page is empty; the
                                    // empty-state layout is not shown in that case.
                                    boxingTeacherList = tempBoxingTeacherList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            }else {
                                // Success false is treated like a failure, except that on the
                                // first load it shows the empty-state layout.
                                if (flag.equals("first")){
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                }else if (flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                }else if(flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is handled like onError: refresh and load-more get
                            // their failure messages, and the first load gets none.
                            if (flag.equals("refresh")){
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if(flag.equals("loadingmore")){
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }

                    }
                });



    }

    /**
     * Applies request results to the views; each case stops the matching pull indicator so the
     * list leaves its loading state.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once and reused; later results reach it through
                    // setDatas.
                    if (myAdapter==null){
                        myAdapter = new MyAdapter(boxingTeacherList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter==null){
                        myAdapter = new MyAdapter(boxingTeacherList);
                    }
                    // boxingTeacherList was just replaced by a new list, so the current reference
                    // is handed to the adapter rather than relying on the one it was built with.
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // addAll changed the list in place; notifyDataSetChanged redraws the rows
                    // while the current scroll position is kept.
                    myAdapter.setDatas(boxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Rolls back the page incremented in onLoadMore so the failed page is asked
                    // for again.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
                default:break;
            }

        }
    };


    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is
     * attached to the row with setTag.
     */
    private class ViewHolder{
        private View view;
        //拳师头像
        private SimpleDraweeView imgIcon;

        //拳师姓名
        private TextView tvName;

        //拳师描述
        private TextView tvDesc;

        //拳师代数
        private TextView tvGeneration;

        //拳师距离
        private TextView tvDiatance;

        public ViewHolder(View view) {
            this.view = view;

            findView();
        }

        private void findView() {
            imgIcon = (SimpleDraweeView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvGeneration = (TextView) view.findViewById(R.id.tv_generation);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);
        }
    }


    /**
     * Renders one teacher per row from the list it holds.
     */
    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher> {

        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;

            // A new row is inflated only when there is none to recycle; otherwise its cached
            // holder is taken from the tag.
            if(convertView==null){
                view = View.inflate(mContext,R.layout.view_listview_item_total,null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            BoxingTeacher boxingTeacher = datas.get(position);

            if (!TextUtils.isEmpty(boxingTeacher.imageUrl))
                holder.imgIcon.setImageURI(boxingTeacher.imageUrl);
            holder.tvName.setText(boxingTeacher.name);
            holder.tvDesc.setText(boxingTeacher.desc);
            // Joins the branch name, the generation number and the fixed suffix; generation 5
            // gives subName + "第5代传人".
            holder.tvGeneration.setText(boxingTeacher.subName+"第"+boxingTeacher.generation+"代传人");

            // Distances under 1 are shown in metres: 0.35 becomes Math.round(350.0) = 350, so
            // "350m"; larger values keep km and go through MyUtils.getDoubleFor1.
            if (boxingTeacher.distance<1.0){
                holder.tvDiatance.setText(Math.round(boxingTeacher.distance*1000) + "m");
            }else {
                holder.tvDiatance.setText(MyUtils.getDoubleFor1(boxingTeacher.distance)+ "km");
            }


            return view;
        }
    }
}
