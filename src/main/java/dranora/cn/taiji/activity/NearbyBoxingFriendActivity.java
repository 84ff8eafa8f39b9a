/*
 * Shows a paged list of nearby users fetched from the server, with pull-to-refresh, pull-up
 * loading and a panel for when there is no data. The lifecycle hooks set up views and listeners
 * and fire a "first" request, while onRefresh and onLoadMore adjust pageIndex and fire "refresh"
 * or "loadingmore" requests. requestNeaybyBoxingFriend encodes the page, location and device
 * parameters, posts them and parses the reply into BoxingTeacher objects. Depending on the flag,
 * it replaces or extends boxingTeacherList and posts a message to handler. The handler binds that
 * shared list into MyAdapter and closes the list's refresh or load indicators, and item taps read
 * the same list to open a detail screen.
 */
package dranora.cn.taiji.activity;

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

/**   附近拳友界面
 *  1.进来自动刷新
 *  2.没有数据的处理
 *  3.后面分页
 */
public class NearbyBoxingFriendActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private XListView mListView;
    /**
     * Panel shown in place of the list when the first request returns no rows or the server
     * reports no success.
     */
    private RelativeLayout mRlNoData;

    private MyAdapter myAdapter;
    /**
     * Zero-based page to request; reset to 0 on refresh, raised before each load-more and stepped
     * back when a load-more fails.
     */
    private int pageIndex=0;
    private int pageSize=10;
    /**
     * Rows currently shown; onItemClick reads this list and MyAdapter is given it, and it is
     * replaced on first load and refresh but appended to on load-more.
     */
    private List<BoxingTeacher>  boxingTeacherList=new ArrayList<BoxingTeacher>();

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity and
     * applies view updates posted from the network callbacks there; each message code matches one
     * outcome of requestNeaybyBoxingFriend.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:   //第一次请求成功
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is built only once and then reused; it starts with the list
                    // object current at that moment.
                    if (myAdapter==null) {
                        myAdapter=new MyAdapter(boxingTeacherList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:   //下拉刷新成功
                    if (myAdapter==null) {
                        myAdapter=new MyAdapter(boxingTeacherList);
                    }
                    // On refresh boxingTeacherList has been replaced by a new object, so the
                    // adapter must get the new reference or it would keep showing the old rows.
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:   //下拉刷新失败
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:   //上拉加载更多成功
                    // On load-more the list was extended in place, so setDatas passes the same
                    // object and notifyDataSetChanged redraws the rows.
                    myAdapter.setDatas(boxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:   //上拉加载更多失败
                    // Undoes the increment from onLoadMore so the next pull asks for the same page
                    // again, e.g. a failed request for page 2 leaves pageIndex at 1 and the retry
                    // requests 2; the guard keeps it from going below 0.
                    if (pageIndex>0) {
                        pageIndex--;
                    }
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.NO_DATAS:   //没有数据的处理
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getLayoutID() {
        return R.layout.activity_nearby_boxing_friend;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mListView= (XListView) findViewById(R.id.listview);

        mRlNoData= (RelativeLayout) findViewById(R.id.rl_no_data);

        initXListView();
    }

    /**
     * Both pull directions are enabled; the list calls onRefresh and onLoadMore through the
     * listener registered in initListener.
     */
    private void initXListView() {
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("附近拳友");
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // With the "first" flag, an empty or unsuccessful reply shows the no-data panel, while a
        // transport error sends no message at all.
        requestNeaybyBoxingFriend("first");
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
        // Refresh restarts at page 0 so that its reply replaces the whole list.
        pageIndex=0;
        requestNeaybyBoxingFriend("refresh");
    }

    @Override
    public void onLoadMore() {
        // The index is raised before the request so the page after the last loaded one is fetched.
        pageIndex++;
        requestNeaybyBoxingFriend("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions count its header rows, so the header count is subtracted; with one
        // header, tapping position 1 reads index 0 of the list.
        BoxingTeacher boxingTeacher=boxingTeacherList.get(position-mListView.getHeaderViewsCount());
        Intent intentToBoxingTeacherDetail=new Intent(mContext,BoxingTeacherDetailActivity.class);
        intentToBoxingTeacherDetail.putExtra("id",boxingTeacher.id);
        // The detail screen gets isBoxingTeacher false only when isSuccessor is 1; every other
        // combination, including isBoxer 0, passes true.
        if (boxingTeacher.isSuccessor==1) {
            intentToBoxingTeacherDetail.putExtra("isBoxingTeacher",false);
        }else {
            if (boxingTeacher.isBoxer==1) {
                intentToBoxingTeacherDetail.putExtra("isBoxingTeacher",true);
            }else {
                intentToBoxingTeacherDetail.putExtra("isBoxingTeacher",true);
            }
        }


        startActivity(intentToBoxingTeacherDetail);
    }



    /**
     * flag is one of "first", "refresh" or "loadingmore" and decides both how a successful reply
     * updates boxingTeacherList and which handler message reports a failure.
     */
    private void requestNeaybyBoxingFriend(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);

        // Each parameter is written as a key=value pair preceded by the same fixed marker and
        // appended after the device parameters; latitude and longitude come from stored
        // preferences, and IsBoxer is always sent as 0.
        StringBuilder sb=new StringBuilder(deviceParams).append("ZICBDYCPageIndex="+pageIndex)
                                                     .append("ZICBDYCPageSize="+pageSize)
                                                     .append("ZICBDYCLat="+SPUtils.newIntance(mContext).getLat())
                                                     .append("ZICBDYCLng="+SPUtils.newIntance(mContext).getLng())
                                                     .append("ZICBDYCIsBoxer="+0);

        String datas=DESUtil.encode("YOUR_DES_KEY",sb.toString());

        LogUtils.showLog("BZL", "LoginActivity加密"+datas);
        // Removes every carriage return and line feed from the encoded text so the Datas form
        // field is a single line.
        datas=datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+ datas);



        // The encoded payload and the stored token are posted as two separate form fields to the
        // nearby-list endpoint.
        OkHttpUtils.post()
                .url(NetUtils.BASE_URL+NetUtils.BOXING_TEACHER_NEAR_BY_LIST)
                .addParams("Datas",datas)
                .addParams("Token",SPUtils.newIntance(mContext).getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport error for the "first" flag matches neither branch, so
                        // nothing is sent and the list keeps its initial state.
                        if (flag.equals("refresh")) {  //下拉刷新失败
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if (flag.equals("loadingmore")) {  //上拉加载更多失败
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtils.showLog("mrrlb","请求到附近拳友列表数据>>>"+response);
                        try {
                        JSONObject jsonObject=new JSONObject(response);


                        // optBoolean yields false when the key is missing, so a reply without
                        // Success takes the failure branch.
                        boolean success=jsonObject.optBoolean("Success");

                        if (success) {  //请求成功
                            List<BoxingTeacher> tempBoxingTeacherList=new ArrayList<>();
                            JSONArray jsonData=jsonObject.optJSONArray("JsonData");

                            // Each array element becomes one BoxingTeacher; optString, optInt and
                            // optDouble fall back to an empty string, 0 or NaN when a key is
                            // absent.
                            for (int i=0;i<jsonData.length();i++) {
                                JSONObject boxingTeacherJsonObject=jsonData.optJSONObject(i);
                                BoxingTeacher boxingTeacher=new BoxingTeacher();
                                String  pic=boxingTeacherJsonObject.optString("Pic");

                                LogUtils.showLog("mrrlb","pic>>>"+pic);
                                // Only a non-empty Pic is prefixed with the image base URL, so
                                // rows without a picture leave imageUrl unset and getView skips
                                // loading an image for them.
                                if (!TextUtils.isEmpty(pic)) {
                                    boxingTeacher.imageUrl=NetUtils.BASE_IMAGE_URL+boxingTeacherJsonObject.optString("Pic");
                                }

                                boxingTeacher.name=boxingTeacherJsonObject.optString("CustomerName");
                                boxingTeacher.desc=boxingTeacherJsonObject.optString("CustomerMemo");
                                boxingTeacher.generation=boxingTeacherJsonObject.optInt("Generation");
                                boxingTeacher.distance=boxingTeacherJsonObject.optDouble("Distance");
                                boxingTeacher.id=boxingTeacherJsonObject.optString("ID");

                                boxingTeacher.placeOrigin=boxingTeacherJsonObject.optString("PlaceOrigin");
                                boxingTeacher.subName=boxingTeacherJsonObject.optString("SubName");

                                boxingTeacher.isBoxer=boxingTeacherJsonObject.optInt("IsBoxer");
                                boxingTeacher.isSuccessor=boxingTeacherJsonObject.optInt("IsSuccessor");




                                tempBoxingTeacherList.add(boxingTeacher);
                            }

                            LogUtils.showLog("mrrlb","整理的附近拳师数据>>>"+tempBoxingTeacherList.toString());


                            // On the first page an empty result shows the no-data panel instead of
                            // binding an empty adapter.
                            if (flag.equals("first")) {     //第一次请求
                                if (tempBoxingTeacherList.size()==0) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                }else {
                                    boxingTeacherList=tempBoxingTeacherList;
                                    handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                }

                            }else if (flag.equals("loadingmore")) {  //上拉加载更多
                                if (tempBoxingTeacherList.size()==0) {
                                    // An empty extra page only shows a toast and closes the
                                    // loading footer; boxingTeacherList is left unchanged.
                                    ToastUtils.showToast(mContext,"没有更多数据了");
                                    mListView.stopLoadMore();
                                }else {
                                    boxingTeacherList.addAll(tempBoxingTeacherList);
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                }

                            }else if (flag.equals("refresh")) { //下拉刷新
                                // Refresh replaces the list even when the reply is empty, so the
                                // list can become empty without the no-data panel appearing.
                                boxingTeacherList=tempBoxingTeacherList;
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                            }


                        }else {  //请求没有成功
                            if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            }else if (flag.equals("refresh")) {  //下拉刷新失败
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if (flag.equals("loadingmore")) {  //上拉加载更多失败
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }





                        } catch (JSONException e) {
                            // A reply that is not valid JSON is reported like a server failure for
                            // refresh and load-more; for "first" no message is sent.
                            e.printStackTrace();
                            if (flag.equals("refresh")) {  //下拉刷新失败
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if (flag.equals("loadingmore")) {  //上拉加载更多失败
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }
                    }
                });


    }


    /**
     * Holds a row's child views so a recycled row does not repeat the findViewById lookups;
     * getView stores it as the row's tag.
     */
    private class ViewHolder{
        private View view;
        private SimpleDraweeView imgIcon;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvGeneration;
        private TextView tvDiatance;



        public ViewHolder(View view){
            this.view=view;
            findView();
        }


        private void findView() {
            imgIcon= (SimpleDraweeView) view.findViewById(R.id.img_head_icon);
            tvName= (TextView) view.findViewById(R.id.tv_name);
            tvDesc= (TextView) view.findViewById(R.id.tv_desc);
            tvGeneration= (TextView) view.findViewById(R.id.tv_generation);
            tvDiatance= (TextView) view.findViewById(R.id.tv_distance);
        }

    }

    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher>{

        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view=null;
            ViewHolder viewHolder=null;
            // A new row is inflated only when there is none to recycle; otherwise the holder saved
            // in the recycled row's tag is reused.
            if (convertView==null) {
                view=View.inflate(mContext,R.layout.view_listview_item_total,null);
                viewHolder=new ViewHolder(view);
                view.setTag(viewHolder);
            }else {
                view=convertView;
                viewHolder= (ViewHolder) view.getTag();
            }


            // ListView subtracts its header rows before calling the adapter, so position indexes
            // datas directly.
            BoxingTeacher boxingTeacher=datas.get(position);



            if (!TextUtils.isEmpty(boxingTeacher.imageUrl)) {
                viewHolder.imgIcon.setImageURI(boxingTeacher.imageUrl);
            }

            viewHolder.tvName.setText(boxingTeacher.name);
            viewHolder.tvDesc.setText(boxingTeacher.desc);
            // Builds the lineage text from subName and generation, e.g. subName "X" and generation
            // 12 give "X第12代传人".
            viewHolder.tvGeneration.setText(boxingTeacher.subName+"第"+boxingTeacher.generation+"代传人");
            // distance is treated as kilometres: below 1 it is shown in whole metres, e.g. 0.3456
            // becomes Math.round(345.6) = 346 and displays "346m"; from 1 upward it is formatted
            // by MyUtils.getDoubleFor1 and given the "km" suffix.
            if (boxingTeacher.distance<1) {
                viewHolder.tvDiatance.setText(Math.round(boxingTeacher.distance*1000)+"m");
            }else {
                String distanceText= MyUtils.getDoubleFor1(boxingTeacher.distance)+"km";
                viewHolder.tvDiatance.setText(distanceText);
            }


            return view;
        }

    }
}
