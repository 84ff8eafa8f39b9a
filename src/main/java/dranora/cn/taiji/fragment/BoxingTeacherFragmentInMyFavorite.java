/*
 * Shows the teachers the user follows in a pull-to-refresh list and opens a teacher's detail
 * screen on tap. Each onResume resets pageIndex to 0 and issues a first load, while pull gestures
 * issue refresh and load-more requests. All three go through requestFavoriteBoxingTeacherList,
 * whose callback parses BoxingTeacher items, updates boxingTeacherList and pageIndex, and posts a
 * code to handler for the view changes. Only a first load shows a progress dialog, which the
 * response callback dismisses when it finishes.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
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

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BoxingTeacherDetailActivity;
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
 * 显示我的关注中拳师列表的Fragment
 */
public class BoxingTeacherFragmentInMyFavorite extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    /**
     * Zero-based page number. It is reset on resume and on refresh, raised by onLoadMore, and
     * lowered again when a load-more comes back empty or fails.
     */
    private int pageIndex=0;
    private int pageSize=10;
    /**
     * Replaced on a first load and on refresh, appended to on load-more, and indexed by
     * onItemClick.
     */
    private List<BoxingTeacher> boxingTeacherList=new ArrayList<>();//拳师列表
    private MyAdapter myAdapter;
    private XListView mListView;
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
        // Both pull-up loading and pull-to-refresh are enabled so the list reports onLoadMore and
        // onRefresh.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }


    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        //item的点击监听
        mListView.setOnItemClickListener(this);
    }

    /**
     * Left empty because onResume issues the first load each time the fragment resumes.
     */
    @Override
    public void initData() {}

    @Override
    public void onRefresh() {
        // A refresh asks for page 0 again, and its reply replaces the whole list.
        pageIndex=0;
        requestFavoriteBoxingTeacherList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Requests the following page, for example moving from 0 to 1; the callback steps back if
        // nothing comes.
        pageIndex++;
        requestFavoriteBoxingTeacherList("loadingmore");
    }

    /**
     * Subtracts the header count from the tapped position, so position 1 with one header selects
     * item 0. That teacher's id string is passed under the key id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取当前拳师
        BoxingTeacher boxingTeacher = boxingTeacherList.get(position-mListView.getHeaderViewsCount());
        //跳转到拳师详情
        Intent intentToBoxingTeacherDetail=new Intent(mContext,BoxingTeacherDetailActivity.class);
        intentToBoxingTeacherDetail.putExtra("id",boxingTeacher.id);
        LogUtils.showLog("AppTag","传过的拳师详情>>>"+boxingTeacher.id);
        startActivity(intentToBoxingTeacherDetail);
    }

    //从服务器请求获取关注拳师的数据
    private void requestFavoriteBoxingTeacherList(final String flag){
        //向服务器请求获取关注拳师的数据
        String deviceParams = AppContext.firstGetData(mContext);
        //得到加密参数
        StringBuilder sb=new StringBuilder(deviceParams);
        // Only the page index and page size are appended to the device parameters before encoding.
        sb.append("ZICBDYCPageIndex="+pageIndex);
        sb.append("ZICBDYCPageSize="+pageSize);
        //对加密数据进行DES加密
        String datas=DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("DevTag","LoginActivity加密"+datas);
        //对加密字符串进行正则替换处理
        String regex = "\r|\n";
        // Drops every carriage return and newline from the encoded text so the Datas field is a
        // single line.
        datas = datas.replaceAll(regex,"");
        LogUtils.showLog("DevTag","LoginActivitydatas>>>>>"+datas);
        //开始请求获取数据
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.FAVORITE_BOXING_TEACHER_LIST)
                .addParams("Datas", datas);
        // SPUtils is set up with this context before the stored token is read for the Token field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // Only a first load shows the progress dialog with its waiting text; refresh
                    // and load-more rely on the list's own header and footer.
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (flag.equals("first")){
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error reports failure for refresh or load-more; for a first
                        // load, it only dismisses the dialog.
                        if (flag.equals("refresh")){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if (flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("AppTag","获取到关注拳师列表数据>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            // A missing or false Success field falls through to the per-flag
                            // failure codes below.
                            if (success){
                                List<BoxingTeacher> tempBoxingTeacherList=new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing JsonData array gives an empty page, and fields absent
                                // from an item read as empty strings or 0.
                                for(int i=0;jsonData != null && i<jsonData.length();i++){
                                    JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                                    BoxingTeacher boxingTeacher=new BoxingTeacher();
                                    boxingTeacher.id = boxingTeacherJsonObject.optString("CustomerID");
                                    boxingTeacher.name = boxingTeacherJsonObject.optString("CustomerName");
                                    boxingTeacher.generation = boxingTeacherJsonObject.optInt("Generation");
                                    boxingTeacher.imageUrl = boxingTeacherJsonObject.optString("Pic");
                                    boxingTeacher.subName = boxingTeacherJsonObject.optString("SubName");
                                    tempBoxingTeacherList.add(boxingTeacher);
                                }
                                // On a first load, an empty page shows the empty-state panel;
                                // otherwise the page becomes the list.
                                if (flag.equals("first")){
                                    if (tempBoxingTeacherList.size()==0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{
                                        boxingTeacherList=tempBoxingTeacherList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                }else if (flag.equals("loadingmore")){
                                    if (tempBoxingTeacherList.size()==0){
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        // An empty extra page steps pageIndex back so the next
                                        // pull repeats the same page, and the footer is closed
                                        // right here.
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    }else {
                                        // Rows are appended to the existing list in place before
                                        // the handler redraws it.
                                        boxingTeacherList.addAll(tempBoxingTeacherList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }else if (flag.equals("refresh")){
                                    // Refresh replaces the list even with an empty page; the
                                    // handler then passes the new object to the adapter.
                                    boxingTeacherList=tempBoxingTeacherList;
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
                            // A parse failure reports failure for refresh or load-more in the same
                            // way as a network error.
                            e.printStackTrace();
                            if (flag.equals("refresh")){
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            }else if (flag.equals("loadingmore")){
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        }finally {
                            // Dismissing in finally closes the first-load dialog whatever the
                            // reply contained.
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    //开始处理列表
    private Handler handler=new Handler(){
        // Created on the thread that constructs the fragment, so view updates posted from the
        // callback run there. Each case handles one code from the request callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    //显示拳师列表数据
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    if (myAdapter==null){
                        myAdapter = new MyAdapter(boxingTeacherList);
                    }
                    // setDatas runs even when the adapter already exists, because each first load
                    // on resume swaps in a new list object.
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    break;
                // Refresh points the adapter at the replacement list, reattaches it and closes the
                // header as successful.
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新成功
                    if (myAdapter==null){
                        myAdapter = new MyAdapter(boxingTeacherList);
                    }
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新失败
                    mListView.stopRefresh(false);
                    break;
                // The appended rows are already in the adapter's list; setDatas and
                // notifyDataSetChanged redraw them before the footer closes.
                case FlagUtils.LOADING_MORE_COMPLETE:
                    //加载数据成功
                    myAdapter.setDatas(boxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    //加载数据失败
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                // Posted from first loads; hides the list and shows the empty-state panel.
                case FlagUtils.NO_DATAS:
                    //显示无数据
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    //拳师列表适配器
    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher>{

        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            // A row is inflated with its ViewHolder in the tag only when nothing is recycled;
            // otherwise the tagged holder is reused.
            if (convertView==null){
                view = View.inflate(mContext, R.layout.view_listview_item_boxing_teacher, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            //获取当前拳师
            BoxingTeacher boxingTeacher = datas.get(position);
            //加载拳师图片
            if (!TextUtils.isEmpty(boxingTeacher.imageUrl)){
                // A non-empty image URL is loaded by Picasso with the default head icon as
                // placeholder and error image. An empty one sets that icon directly, so a recycled
                // row never keeps an earlier picture.
                Picasso.with(mContext).load(boxingTeacher.imageUrl).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(holder.imgIcon);
            }else{
                holder.imgIcon.setImageResource(R.mipmap.default_head_icon);
            }
            holder.tvName.setText(boxingTeacher.name);
            // The generation line joins subName with the generation number; for example,
            // generation 12 yields subName followed by 第12代传人.
            holder.tvGeneration.setText(boxingTeacher.subName+"第"+boxingTeacher.generation+"代传人");
            return view;
        }
    }

    /**
     * Caches one row's avatar, name and generation views, looked up once when the row is inflated.
     */
    private class ViewHolder{
        private View view;
        private ImageView imgIcon;//拳师的头像
        private TextView tvName;//拳师名称
        private TextView tvGeneration;//拳师代数

        private ViewHolder(View view){
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgIcon = (ImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvGeneration = (TextView) view.findViewById(R.id.tv_generation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts at page 0 and reloads with the first flag, so the list is rebuilt
        // each time the fragment becomes active.
        pageIndex=0;
        requestFavoriteBoxingTeacherList("first");
    }
}
