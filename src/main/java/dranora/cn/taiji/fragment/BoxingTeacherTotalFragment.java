/*
 * Shows a paged, pull-to-refresh list of boxing teachers fetched from the server with the type
 * parameter "Nationwide", and opens a teacher's detail screen when a row is tapped. Every fetch,
 * whether first load, refresh or load-more, goes through requestTotalBoxingTeacher with a flag
 * string. The callback builds a fresh batch of BoxingTeacher objects and then either replaces or
 * extends boxingTeacherList. It then sends a message code to the handler, which toggles the list
 * and the no-data panel, feeds the adapter and ends the XListView header or footer animation.
 * pageIndex is shared between the listener callbacks and the response code, which rolls it back
 * when a page fails.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BoxingTeacherDetailActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingTeacher;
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

public class BoxingTeacherTotalFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private RelativeLayout mRlNoData;
    private XListView mListView ;
    private MyAdapter myAdapter;
    /**
     * Current rows shown by the list: replaced on a successful first load or refresh, appended to
     * on a successful load-more, and indexed by onItemClick.
     */
    private List<BoxingTeacher> boxingTeacherList=new ArrayList<>();
    /**
     * Zero-based page number sent with each request. onLoadMore raises it before asking, and it is
     * lowered again when that page fails or comes back empty, so the next attempt asks for the
     * same page; e.g. 0 → 1 on load-more, then back to 0 on an empty reply.
     */
    private int pageIndex=0;
    /**
     * Rows requested per page, sent as the PageSize parameter.
     */
    private int pageSize=10;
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

    /**
     * Turns on both the pull-down header and the load-more footer; the matching callbacks are
     * onRefresh and onLoadMore below.
     */
    private void initXListView() {
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initListener() {
        // Registering this fragment is what makes XListView call onRefresh and onLoadMore.
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 0, and its result replaces the whole list rather than
        // being appended.
        pageIndex=0;
        requestTotalBoxingTeacher("refresh");

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request goes out; the failure and empty-result paths
        // undo this increment.
        pageIndex++;
        requestTotalBoxingTeacher("loadingmore");

    }


        /**
         * With one header row, a tap on list position 1 maps to index 0 of boxingTeacherList.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /**
             * 这里要减去XListView的头布局的数量.
             */
            BoxingTeacher boxingTeacher=boxingTeacherList.get(position-mListView.getHeaderViewsCount());
            Intent intentToBoxingTeacherDetail=new Intent(mContext,BoxingTeacherDetailActivity.class);
            // The detail screen receives the teacher's CustomerID as "id", plus true for
            // "isBoxingTeacher".
            intentToBoxingTeacherDetail.putExtra("id",boxingTeacher.id);
            intentToBoxingTeacherDetail.putExtra("isBoxingTeacher",true);
            LogUtils.showLog("TaijiApp","传过的拳师详情>>>"+boxingTeacher.id);
            startActivity(intentToBoxingTeacherDetail);

        }

    @Override
    public void initData() {
        // The "first" flag sends any failure or empty result to the no-data panel instead of a
        // refresh or footer state.
        requestTotalBoxingTeacher("first");


    }

    /**
     * Appends the paging fields to the device parameters, DES-encodes the result and posts it as
     * "Datas" together with the stored "Token". The flag must be exactly "first", "refresh" or
     * "loadingmore"; any other value parses the reply but sends no handler message.
     */
    private void requestTotalBoxingTeacher(final String flag) {


        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
                // Each parameter is joined to the device string with the same literal prefix and
                // no other separator, in the order index, size, type.
                sb.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCType=").append("Nationwide");

        String datas = DESUtil.encode("YOUR_KEY",
                sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        // The encoded text has all carriage returns and line feeds removed so the form field
        // carries it on a single line.
        datas = datas.replaceAll("\r|\n", "");// 去掉回车换行
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL+ NetUtils.BOXING_TEACHER_LIST)
                .addParams("Datas", datas);
        // SPUtils is initialized with the context before getToken reads the stored token in the
        // next statement.
        SPUtils.newIntance(mContext);

        builder
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error maps to the failure state for the current mode: the
                        // no-data panel on first load, a failed refresh, or a failed load-more,
                        // which also rolls back pageIndex.
                        if(flag.equals("first")){
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        }else if(flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);

                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("TaijiApp", "请求到全国综合拳师列表数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when "Success" is absent, so a reply without
                            // it takes the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<BoxingTeacher> tempBoxingTeacherList=new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");

                                // The null check lets a reply without a "JsonData" array produce
                                // an empty batch instead of throwing.
                                for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                    JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                                    BoxingTeacher boxingTeacher=new BoxingTeacher();
                                    String pic=boxingTeacherJsonObject.optString("Pic");
                                    // The image base URL is prefixed only when "Pic" is non-empty,
                                    // so imageUrl stays unset and getView clears the image.
                                    if(!TextUtils.isEmpty(pic)){
                                        boxingTeacher.imageUrl=NetUtils.BASE_IMAGE_URL+boxingTeacherJsonObject.optString("Pic");

                                    }
                                    boxingTeacher.name=boxingTeacherJsonObject.optString("CustomerName");
                                    boxingTeacher.desc=boxingTeacherJsonObject.optString("CustomerMemo");
                                    // optInt returns 0 when "Generation" is missing, which getView
                                    // turns into the no-lineage placeholder text.
                                    boxingTeacher.generation=boxingTeacherJsonObject.optInt("Generation");
                                    boxingTeacher.distance=boxingTeacherJsonObject.optDouble("Distance");
                                    boxingTeacher.id=boxingTeacherJsonObject.optString("CustomerID");
                                    boxingTeacher.placeOrigin=boxingTeacherJsonObject.optString("PlaceOrigin");
                                    boxingTeacher.subName=boxingTeacherJsonObject.optString("SubName");

                                    tempBoxingTeacherList.add(boxingTeacher);
                                }
                                LogUtils.showLog("TaijiApp","整理的综合拳师数据>>>"+tempBoxingTeacherList.toString());
                                // On first load an empty batch shows the no-data panel, and
                                // boxingTeacherList keeps its initial empty list.
                                if(flag.equals("first")){
                                    if(tempBoxingTeacherList.size()==0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else {
                                        boxingTeacherList=tempBoxingTeacherList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                }else if(flag.equals("loadingmore")){
                                    // An empty load-more page shows a toast, undoes the page
                                    // increment and closes the footer directly, without going
                                    // through the handler.
                                    if(tempBoxingTeacherList.size()==0){
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();

                                    }else {
                                        boxingTeacherList.addAll(tempBoxingTeacherList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }

                                }else if(flag.equals("refresh")){
                                    // A refresh replaces the list even when the batch is empty, so
                                    // the list can become empty without showing the no-data panel.
                                    boxingTeacherList=tempBoxingTeacherList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }

                            } else {
                                if(flag.equals("first")){
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                }else if(flag.equals("refresh")){
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);

                                }else if(flag.equals("loadingmore")){
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed reply is handled like a network error for each flag.
                            e.printStackTrace();
                            if(flag.equals("first")){
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            }else if(flag.equals("refresh")){
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if(flag.equals("loadingmore")){
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }

                        }
                    }
                });

    }

    /**
     * All view changes triggered by a request arrive here as message codes from the response
     * callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is built once around the current list; later SET_ADAPTER
                    // messages reattach the same instance.
                    if(myAdapter==null){
                        myAdapter=new MyAdapter(boxingTeacherList);
                    }
                    mListView.setAdapter(myAdapter);

                    break;

                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if(myAdapter==null){
                        myAdapter=new MyAdapter(boxingTeacherList);
                    }
                    // setDatas points the adapter at the new list object that the refresh branch
                    // assigned to boxingTeacherList.
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // After a load-more append, the adapter is given the grown list and redrawn,
                    // and then the footer is closed.
                    myAdapter.setDatas(boxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    // stopRefresh(false) ends the pull-down animation in its failed state; true is
                    // passed on success.
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment from onLoadMore so the failed page is requested again
                    // next time.
                    pageIndex--;
                    mListView.stopLoadMore();
                    break;
                default:
                    break;

            }
        }

    };

    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher> {


        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and tagged with its holder only when no
            // convertView is supplied.
            if (convertView==null) {
                convertView = View.inflate(mContext, R.layout.view_listview_item_total, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BoxingTeacher boxingTeacher = datas.get(position);
            // The image is explicitly cleared when there is no URL, so a recycled row does not
            // keep the previous teacher's picture.
            if(!TextUtils.isEmpty(boxingTeacher.imageUrl)){
                holder.imgIcon.setImageURI(Uri.parse(boxingTeacher.imageUrl));

            }else{
                holder.imgIcon.setImageURI((Uri) null);
            }
            holder.tvName.setText(boxingTeacher.name);
            holder.tvDesc.setText(boxingTeacher.desc);
            // A non-zero generation, e.g. 3, is shown as subName followed by "第3代传人"; 0 shows
            // "暂无传承信息".
            if(boxingTeacher.generation!=0){
                holder.tvGeneration.setText(boxingTeacher.subName+"第"+boxingTeacher.generation+"代传人");

            }else{
                holder.tvGeneration.setText("暂无传承信息");

            }
            return convertView;
        }


    }

    /**
     * Holds the widgets of one row so getView looks them up only once per inflated view.
     */
    private class ViewHolder {
        View view;
        private SimpleDraweeView imgIcon;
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
            imgIcon= (SimpleDraweeView) view.findViewById(R.id.img_head_icon);
            tvName= (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvGeneration= (TextView) view.findViewById(R.id.tv_generation);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);
            imgDistance=(ImageView) view.findViewById(R.id.img_distance);
            // This list hides the distance icon and text, even though each BoxingTeacher parses a
            // Distance value.
            imgDistance.setVisibility(View.GONE);
            tvDiatance.setVisibility(View.GONE);


        }
    }
}
