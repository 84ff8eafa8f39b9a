/*
 * Shows the martial-arts lineage and the students of one teacher, whose customer ID and name
 * arrive as Intent extras. initData labels the two sections and starts two asynchronous form
 * POSTs, each carrying the device parameters plus the ID (encoded by DESUtil) and the saved Token.
 * A successful lineage reply is split into rows of up to three people in inheritList and shown
 * through MyListViewAdapter. A successful students reply fills prenticeList and is shown through
 * MyGridViewAdapter. Tapping a person in either view opens BoxingTeacherDetailActivity for that
 * person's CustomerID. initData writes into the headings found by initView, so those views must be
 * bound first.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.InheritPersonBean;
import dranora.cn.taiji.bean.PrenticeBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.RightArrowView;
import dranora.cn.taiji.view.StationaryGridView;
import dranora.cn.taiji.view.StationaryListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both replies append to the member lists before an adapter is created. So the list and grid only
 * show data after their own request has succeeded and been parsed.
 */
public class BoxingTeacherInheritInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private TextView mTvInherit;
    private StationaryListView mListView;
    private TextView mTvPrentice;
    private StationaryGridView mGridView;
    /**
     * Customer ID read from the "id" extra; both requests send it as ZICBDYCCustomerID. The
     * callbacks' and onItemClick's int parameters named id hide this field inside those methods.
     */
    private String id;
    /**
     * 传入的拳师的名字
     */
    private String name;
    /**
     * 拳师的传承人数据
     */
    private List<List<InheritPersonBean>> inheritList = new ArrayList<>();
    /**
     * 拳师的传人数据
     */
    private List<PrenticeBean> prenticeList = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_inherit_info;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
          mRlRight = (RelativeLayout) findViewById( R.id.rl_right );
          mTvInherit = (TextView) findViewById( R.id.tv_inherit );
          mListView = (StationaryListView) findViewById( R.id.listview );
          mTvPrentice = (TextView) findViewById( R.id.tv_prentice );
          mGridView = (StationaryGridView) findViewById( R.id.gridview );
    }

    @Override
    public void initData() {
        // Either extra may be null if the caller did not set it; the headings would then read
        // "null" followed by the suffix.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        LogUtils.showLog("mrrlb","拳师的id>>>"+id);
        // The suffixes mean "'s lineage" and "'s students", so each heading carries the teacher's
        // name.
        mTvInherit.setText(name+"的传承");
        mTvPrentice.setText(name+"的传人");


        // The two requests run independently, and their replies may arrive in either order; each
        // one only touches its own list and view.
        requestInheritInfo();
        requestPrenticeInfo();
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("传承");
        // INVISIBLE rather than GONE keeps the right-hand area's space in the title bar, so the
        // title does not shift.
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
          // Only the student grid uses this listener; lineage rows attach their own click handlers
          // per slot in MyListViewAdapter.getView.
          mGridView.setOnItemClickListener( this );
    }

    @Override
    public void dealOhterClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes prenticeList directly, because MyGridViewAdapter shows that list in the
        // same order.
        PrenticeBean prenticeBean = prenticeList.get(position);
        goBoxingTeacherDetail(prenticeBean.customerID);
    }

    private void goBoxingTeacherDetail(String customerID) {
        // The person's CustomerID goes into the same "id" extra this activity reads, so the detail
        // screen receives it under that key.
        Intent intentToBoxingTeacherDetail = new Intent(mContext, BoxingTeacherDetailActivity.class);
        intentToBoxingTeacherDetail.putExtra("id", customerID);
        mContext.startActivity(intentToBoxingTeacherDetail);
    }

    /**
     * 获取拳师的传人信息
     */
    private void requestPrenticeInfo() {
        // Payload is the device parameter string with the customer ID appended as
        // ZICBDYCCustomerID=<id>; requestInheritInfo builds exactly the same payload.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=" + id);

        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes any carriage returns and line feeds from the encoder output so the Datas form
        // field goes out as a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_PRENTICE_INFO)
                .addParams("Datas", datas);
        // Called before SPUtils.getToken() on the same class; keep this order when moving the
        // token lookup.
        SPUtils.newIntance(mContext);
        // OkHttpUtils delivers the StringCallback result asynchronously, so this method returns
        // before the grid has any data.
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","拳师徒弟的信息>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when "Success" is missing or not a boolean, which
                    // skips parsing just like an explicit failure.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success){
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // Each element of JsonData becomes one PrenticeBean; the opt* getters give
                        // 0 or "" for missing keys instead of throwing.
                        for (int k = 0; k < jsonData.length(); k++) {
                            JSONObject prenticejsonObject = jsonData.optJSONObject(k);
                            PrenticeBean prenticeBean = new PrenticeBean();
                            prenticeBean.rowNumber = prenticejsonObject.optInt("row_number");
                            prenticeBean.id = prenticejsonObject.optInt("ID");
                            prenticeBean.customerID = prenticejsonObject.optString("CustomerID");
                            prenticeBean.customerName = prenticejsonObject.optString("CustomerName");
                            prenticeBean.isSuccessor = prenticejsonObject.optInt("IsSuccessor");
                            // Appended, not replaced, so a second successful reply would add its
                            // students after the first.
                            prenticeList.add(prenticeBean);
                        }
                        // A fresh adapter is set after the loop so the grid reads the completed
                        // list; an empty JsonData gives an adapter with zero cells.
                        mGridView.setAdapter(new MyGridViewAdapter());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a reply that is not valid JSON lands here; a network failure goes to
                    // onError instead.
                    ToastUtils.showBusyToast(mContext);
                }
            }
        });
    }

    /**
     * 获取拳师的传承信息
     */
    private void requestInheritInfo() {
        // Same encoded payload and Token as requestPrenticeInfo; only the endpoint and the parsing
        // of the reply differ.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=" + id);

        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        // NetUtils.BOXING_TEACHER_INHERIT_INFO selects the lineage endpoint; the students request
        // uses BOXING_TEACHER_PRENTICE_INFO with the same form fields.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_INHERIT_INFO)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","拳师的传承信息>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // Unlike the students request, a false Success here shows the server's "Msg"
                    // text to the user.
                    if (success){
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");

                        // Collects up to three people at a time; each full group becomes one row
                        // of inheritList.
                        List<InheritPersonBean> tempList = new ArrayList<>();
                        // Example with 7 entries: j=2 closes row [0,1,2], j=5 closes row [3,4,5],
                        // and j=6 is the last entry, so row [6] is added alone, giving rows of
                        // sizes 3, 3 and 1. With exactly 6 entries, j=5 is handled by the
                        // last-entry branch, giving two full rows and no empty one. With zero
                        // entries no row is added.
                        for (int j = 0; j < jsonData.length(); j++) {
                            InheritPersonBean inheritPersonBean = new InheritPersonBean();
                            JSONObject inheritJsonObject = jsonData.optJSONObject(j);
                            inheritPersonBean.customerID = inheritJsonObject.optString("CustomerID");
                            inheritPersonBean.customerName = inheritJsonObject.optString("CustomerName");
                            inheritPersonBean.generation = inheritJsonObject.optInt("Generation");
                            inheritPersonBean.isSuccessor = inheritJsonObject.optInt("IsSuccessor");
                            inheritPersonBean.pic = inheritJsonObject.optString("Pic");
                            tempList.add(inheritPersonBean);

                            if (j == jsonData.length()-1){//判断已经到了列表的最后一个,不论是否被三除尽,都要加到总的列表里
                                inheritList.add(tempList);
                            }else {//当未到列表结尾, 判断能否被3除尽,将除出的列表加入inheritList
                                if ((j + 1) % 3 == 0) {
                                    inheritList.add(tempList);
                                    LogUtils.showLog("mrrlb","整理好的师承数据tempList>>>"+tempList.toString());
                                    LogUtils.showLog("mrrlb","整理好的师承数据inheritList>>>"+inheritList.toString());
                                    // A new list is started after each full row; reusing the old
                                    // one would make earlier rows share and grow with later
                                    // entries.
                                    tempList = new ArrayList<>();
                                }
                            }


                        }
                        LogUtils.showLog("mrrlb","整理好的师承数据>>>"+inheritList.toString());
                        // Entry order from JsonData is kept, both across rows and within each row.
                        mListView.setAdapter(new MyListViewAdapter());
                    }else {
                        // The else branch pairs with the Success check: when it is false, the
                        // server's Msg is shown and inheritList stays unchanged.
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showBusyToast(mContext);
                }
            }
        });
    }

    /**
     * Each list item is one row of up to three people, laid out left to right with arrows between
     * them and a bottom connector toward the next row.
     */
    private class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return inheritList.size();
        }

        @Override
        public Object getItem(int position) {
            return inheritList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so each row's
            // visibility and click state is set from scratch.
            View view = View.inflate(mContext, R.layout.view_item_boxing_teacher_inherit_info, null);
            RelativeLayout mRlInherit1 = (RelativeLayout) view.findViewById( R.id.rl_inherit1 );
          CircleImageView imgHeadIcon1 = (CircleImageView) view.findViewById( R.id.img_head_icon1 );
          TextView mTvName1 = (TextView) view.findViewById( R.id.tv_name1 );
          TextView mTvGeneration1 = (TextView) view.findViewById( R.id.tv_generation1 );
          RelativeLayout mRlInherit2 = (RelativeLayout) view.findViewById( R.id.rl_inherit2 );
          CircleImageView imgHeadIcon2 = (CircleImageView) view.findViewById( R.id.img_head_icon2 );
          TextView mTvName2 = (TextView) view.findViewById( R.id.tv_name2 );
          TextView mTvGeneration2 = (TextView) view.findViewById( R.id.tv_generation2 );
          RelativeLayout mRlInherit3 = (RelativeLayout) view.findViewById( R.id.rl_inherit3 );
          CircleImageView imgHeadIcon3 = (CircleImageView) view.findViewById( R.id.img_head_icon3 );
          TextView mTvName3 = (TextView) view.findViewById( R.id.tv_name3 );
          TextView mTvGeneration3 = (TextView) view.findViewById( R.id.tv_generation3 );
          RelativeLayout mRlBottom = (RelativeLayout) view.findViewById( R.id.rl_bottom );
          RightArrowView mAv1 = (RightArrowView) view.findViewById( R.id.av_1 );
          RightArrowView mAv2 = (RightArrowView) view.findViewById( R.id.av_2 );


            // Row size decides the layout: 0 hides everything, 1 shows slot one, 2 shows slots one
            // and two with the first arrow, 3 shows all slots and both arrows. Rows of size 0 are
            // not produced by requestInheritInfo.
            List<InheritPersonBean> data = inheritList.get(position);
            LogUtils.showLog("mrrlb","data的size>>>"+data.size());
            if (data.size()==0){
                mRlInherit1.setVisibility(View.INVISIBLE);
                mRlInherit2.setVisibility(View.INVISIBLE);
                mRlInherit3.setVisibility(View.INVISIBLE);
                mAv1.setVisibility(View.INVISIBLE);
                mAv2.setVisibility(View.INVISIBLE);
                mRlBottom.setVisibility(View.GONE);
            }else if (data.size()==1){
                mRlInherit1.setVisibility(View.VISIBLE);
                mRlInherit2.setVisibility(View.INVISIBLE);
                mRlInherit3.setVisibility(View.INVISIBLE);
                mAv1.setVisibility(View.INVISIBLE);
                mAv2.setVisibility(View.INVISIBLE);
                mRlBottom.setVisibility(View.GONE);
                InheritPersonBean inheritPersonBean1 = data.get(0);
                // An empty or null pic goes straight to the default icon instead of to Picasso.
                // Otherwise Picasso shows the default icon while loading and falls back to it on
                // error.
                if (!TextUtils.isEmpty(inheritPersonBean1.pic)){
                    Picasso.with(mContext).load(inheritPersonBean1.pic).error(R.mipmap.default_head_icon).placeholder(R.mipmap.default_head_icon).into(imgHeadIcon1);
                }else {
                    imgHeadIcon1.setImageResource(R.mipmap.default_head_icon);
                }
                mTvName1.setText(inheritPersonBean1.customerName);
                // Formats the generation number inside the Chinese ordinal pattern, so generation
                // 3 reads as 第3代.
                mTvGeneration1.setText("第"+inheritPersonBean1.generation+"代");
            }else if (data.size()==2){
                mRlInherit1.setVisibility(View.VISIBLE);
                mRlInherit2.setVisibility(View.VISIBLE);
                mRlInherit3.setVisibility(View.INVISIBLE);
                mAv1.setVisibility(View.VISIBLE);
                mAv2.setVisibility(View.INVISIBLE);
                // GONE for short rows: a row with fewer than three people can only be the last
                // row, so no connector to a following row is drawn.
                mRlBottom.setVisibility(View.GONE);
                InheritPersonBean inheritPersonBean1 = data.get(0);
                if (!TextUtils.isEmpty(inheritPersonBean1.pic)){
                    Picasso.with(mContext).load(inheritPersonBean1.pic).error(R.mipmap.default_head_icon).placeholder(R.mipmap.default_head_icon).into(imgHeadIcon1);
                }else {
                    imgHeadIcon1.setImageResource(R.mipmap.default_head_icon);
                }
                mTvName1.setText(inheritPersonBean1.customerName);
                mTvGeneration1.setText("第"+inheritPersonBean1.generation+"代");
                InheritPersonBean inheritPersonBean2 = data.get(1);
                if (!TextUtils.isEmpty(inheritPersonBean2.pic)){
                    Picasso.with(mContext).load(inheritPersonBean2.pic).error(R.mipmap.default_head_icon).placeholder(R.mipmap.default_head_icon).into(imgHeadIcon2);
                }else {
                    imgHeadIcon2.setImageResource(R.mipmap.default_head_icon);
                }
                mTvName2.setText(inheritPersonBean2.customerName);
                mTvGeneration2.setText("第"+inheritPersonBean2.generation+"代");
            }else if (data.size()==3){
                mRlInherit1.setVisibility(View.VISIBLE);
                mRlInherit2.setVisibility(View.VISIBLE);
                mRlInherit3.setVisibility(View.VISIBLE);
                mAv1.setVisibility(View.VISIBLE);
                mAv2.setVisibility(View.VISIBLE);
                // With rows of sizes 3, 3 and 1, rows 0 and 1 show the connector and row 2 falls
                // under the size-1 case. With rows 3 and 3, row 1 is the last row, so its
                // connector is hidden.
                if (position == inheritList.size()-1){
                    mRlBottom.setVisibility(View.GONE);
                }else {
                    mRlBottom.setVisibility(View.VISIBLE);
                }
                InheritPersonBean inheritPersonBean1 = data.get(0);
                if (!TextUtils.isEmpty(inheritPersonBean1.pic)){
                    Picasso.with(mContext).load(inheritPersonBean1.pic).error(R.mipmap.default_head_icon).placeholder(R.mipmap.default_head_icon).into(imgHeadIcon1);
                }else {
                    imgHeadIcon1.setImageResource(R.mipmap.default_head_icon);
                }
                mTvName1.setText(inheritPersonBean1.customerName);
                mTvGeneration1.setText("第"+inheritPersonBean1.generation+"代");
                InheritPersonBean inheritPersonBean2 = data.get(1);
                if (!TextUtils.isEmpty(inheritPersonBean2.pic)){
                    Picasso.with(mContext).load(inheritPersonBean2.pic).error(R.mipmap.default_head_icon).placeholder(R.mipmap.default_head_icon).into(imgHeadIcon2);
                }else {
                    imgHeadIcon2.setImageResource(R.mipmap.default_head_icon);
                }
                mTvName2.setText(inheritPersonBean2.customerName);
                mTvGeneration2.setText("第"+inheritPersonBean2.generation+"代");
                InheritPersonBean inheritPersonBean3 = data.get(2);
                if (!TextUtils.isEmpty(inheritPersonBean3.pic)){
                    Picasso.with(mContext).load(inheritPersonBean3.pic).error(R.mipmap.default_head_icon).placeholder(R.mipmap.default_head_icon).into(imgHeadIcon3);
                    LogUtils.showLog("bzl","第三个人的头像uri>>"+inheritPersonBean3.customerName+">>>>"+inheritPersonBean3.pic);
                }else {
                    imgHeadIcon3.setImageResource(R.mipmap.default_head_icon);
                }
                mTvName3.setText(inheritPersonBean3.customerName);
                mTvGeneration3.setText("第"+inheritPersonBean3.generation+"代");
            }
            // Each slot opens the detail screen for the person at its own index in data. The
            // anonymous listeners capture data for this row, so they always read the row they were
            // built for.
            mRlInherit1.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBoxingTeacherDetail(data.get(0).customerID);
                }
            } );
            mRlInherit2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBoxingTeacherDetail(data.get(1).customerID);
                }
            } );
            mRlInherit3.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBoxingTeacherDetail(data.get(2).customerID);
                }
            } );
            return view;
        }
    }

    /**
     * Holds direct references to the same view IDs that MyListViewAdapter.getView looks up on
     * every call, resolved once from the given row view.
     */
    private class InheritViewHolder  {
        private View view;
        private RelativeLayout mRlInherit1;
        private CircleImageView imgHeadIcon1;
        private TextView mTvName1;
        private TextView mTvGeneration1;
        private RelativeLayout mRlInherit2;
        private CircleImageView imgHeadIcon2;
        private TextView mTvName2;
        private TextView mTvGeneration2;
        private RelativeLayout mRlInherit3;
        private CircleImageView imgHeadIcon3;
        private TextView mTvName3;
        private TextView mTvGeneration3;
        private RelativeLayout mRlBottom;
        private RightArrowView mAv1;
        private RightArrowView mAv2;

        /**
         * Stores the row view and resolves all child views immediately, so the fields are filled
         * as soon as the constructor returns.
         */
        public InheritViewHolder(View view) {
                this.view = view;
                findView(view);

        }
        private void findView(View view ) {
            this.mRlInherit1 = (RelativeLayout) view.findViewById( R.id.rl_inherit1 );
            this.imgHeadIcon1 = (CircleImageView) view.findViewById( R.id.img_head_icon1 );
            this.mTvName1 = (TextView) view.findViewById( R.id.tv_name1 );
            this.mTvGeneration1 = (TextView) view.findViewById( R.id.tv_generation1 );
            this.mRlInherit2 = (RelativeLayout) view.findViewById( R.id.rl_inherit2 );
            this.imgHeadIcon2 = (CircleImageView) view.findViewById( R.id.img_head_icon2 );
            this.mTvName2 = (TextView) view.findViewById( R.id.tv_name2 );
            this.mTvGeneration2 = (TextView) view.findViewById( R.id.tv_generation2 );
            this.mRlInherit3 = (RelativeLayout) view.findViewById( R.id.rl_inherit3 );
            this.imgHeadIcon3 = (CircleImageView) view.findViewById( R.id.img_head_icon3 );
            this.mTvName3 = (TextView) view.findViewById( R.id.tv_name3 );
            this.mTvGeneration3 = (TextView) view.findViewById( R.id.tv_generation3 );
            this.mRlBottom = (RelativeLayout) view.findViewById( R.id.rl_bottom );
            this.mAv1 = (RightArrowView) view.findViewById( R.id.av_1 );
            this.mAv2 = (RightArrowView) view.findViewById( R.id.av_2 );
        }
    }

    /**
     * Shows one cell per PrenticeBean, with only the student's name; cell position matches the
     * prenticeList index used by onItemClick.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return prenticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return prenticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            GridViewHolder gridViewHolder;
            // Standard view-holder reuse: a new cell is inflated and tagged with its holder only
            // when the grid provides no recycled view. Otherwise the holder is read back from the
            // tag.
            if (convertView == null){
                view = View.inflate(mContext, R.layout.view_item_gridview_prentice, null);
                gridViewHolder = new GridViewHolder(view);
                view.setTag(gridViewHolder);
            }else {
                view = convertView;
                gridViewHolder = (GridViewHolder) view.getTag();
            }
            PrenticeBean prenticeBean = prenticeList.get(position);
            // The name is set on every call, including for recycled cells, so a reused cell never
            // keeps the previous student's name.
            gridViewHolder.tvName.setText(prenticeBean.customerName);
            return view;
        }
    }

    /**
     * Caches the name TextView of a grid cell so that recycled cells skip the findViewById lookup.
     */
    private class GridViewHolder  {
        private View view;
        private TextView tvName;

        public GridViewHolder(View view) {
            this.view = view;
            // findView reads this.view, so the assignment above must come before this call.
            findView();
        }
        private void findView() {
            this.tvName = (TextView) view.findViewById( R.id.tv_name );
        }
    }
}
