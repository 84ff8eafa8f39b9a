/*
 * Shows the people who donated to one memorial hall: the host calls setMemoryHallId, which posts
 * an encrypted request and fills the views from the JSON reply. initView must run first, because
 * the reply handler writes to the views it looks up. A reply with donors shows the main and other
 * sections, with the first entry's name as the main donor and every entry whose IsOriginator is
 * not 1 listed in the grid. An empty list or unparseable JSON shows the no-data layout instead. A
 * reply with Success false only shows its Msg as a toast.
 */
package dranora.cn.taiji.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.DonatePersonBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.StationaryGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonatePersonFragment extends BaseFragment {


    private LinearLayout mLlMain;
    private LinearLayout mLlOther;
    /**
     * Shown in place of mLlMain and mLlOther, never together with them, as setViewShowOrFalse
     * toggles all three at once.
     */
    private RelativeLayout mRlNoData;
    private TextView mTvMainPerson;
    private StationaryGridView mGridView;

    private String memoryHallId;
    /**
     * Grid source holding only entries whose IsOriginator is not 1; each successful response
     * appends to it and it is never cleared here.
     */
    private List<DonatePersonBean> donatePersonBeenList = new ArrayList<>();


    @Override
    public int getLyoutId() {
        return R.layout.fragment_donate_person;
    }

    @Override
    public void initView(View view) {
        mLlMain = (LinearLayout) view.findViewById(R.id.ll_main);
        mLlOther = (LinearLayout) view.findViewById(R.id.ll_other);
        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        mTvMainPerson = (TextView) view.findViewById(R.id.tv_main_person);
        mGridView = (StationaryGridView) view.findViewById(R.id.gridview);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * Stores the id and fires the request at once, so this must be called after initView; the id
     * becomes part of the encrypted Datas payload.
     */
    public void setMemoryHallId(String memoryHallId) {
        this.memoryHallId = memoryHallId;
        LogUtils.showLog("mrrlb", "纪念馆的ID>>>" + memoryHallId);
        requestDonatePersonInfo();
    }

    private void requestDonatePersonInfo() {
        // The payload is the text from AppContext.firstGetData with the museum id pair appended
        // directly after it, so any separator must already be in that prefix.
        String firstData = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(firstData);
        sb.append("ZICBDYCMemorialMuseumID=").append(memoryHallId);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every CR and LF the encoded text contains, so Datas is posted as one unbroken
        // value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.DONATE_PERSON)
                .addParams("Datas", datas);
        // SPUtils is set up with the context before the static getToken call on the next line
        // reads the stored token.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtils.showLog("mrrlb", "捐建人信息json>>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-boolean Success field reads as false, which leads
                            // to the Msg toast branch below.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing JsonData field and an empty array are handled alike,
                                // by showing only the no-data layout.
                                if (jsonData == null || jsonData.length() == 0) { // 没有数据。隐藏view
                                    setViewShowOrFalse(false);
                                } else {  // 有数据
                                    // Every entry is parsed in order, the first entry's
                                    // CustomerName goes to mTvMainPerson whatever its
                                    // IsOriginator, and the collected list is handed to a new grid
                                    // adapter.
                                    setViewShowOrFalse(true);
                                    // 解析捐建人的数据
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        JSONObject donatePersonJsonObject = jsonData.optJSONObject(i);
                                        DonatePersonBean donatePersonBean = new DonatePersonBean();
                                        donatePersonBean.customerID = donatePersonJsonObject.optString("CustomerID");
                                        donatePersonBean.customerName = donatePersonJsonObject.optString("CustomerName");
                                        donatePersonBean.isOriginator = donatePersonJsonObject.optInt("IsOriginator");
                                        donatePersonBean.memorialMuseumID = donatePersonJsonObject.optInt("MemorialMuseumID");
                                        donatePersonBean.pic = donatePersonJsonObject.optString("Pic");
                                        // Example: for three entries with IsOriginator 1, 0, 0,
                                        // the grid gets the second and third, and the first is
                                        // shown only as the main donor. If the first entry were 0,
                                        // its name would appear in both places.
                                        if (donatePersonBean.isOriginator != 1) {  // 普通捐建人
                                            donatePersonBeenList.add(donatePersonBean);
                                        }
                                    }

                                    // 更新主要捐赠人的数据
                                    mTvMainPerson.setText(jsonData.optJSONObject(0).optString("CustomerName"));

                                    // 更新GridView 的数据
                                    MyAdapter myAdapter = new MyAdapter(donatePersonBeenList);
                                    mGridView.setAdapter(myAdapter);

                                }

                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply falls back to the no-data layout and a
                            // parse-failure toast, rather than leaving the sections in their
                            // previous state.
                            setViewShowOrFalse(false);
                            ToastUtils.showToast(mContext, "数据解析失败");
                        }
                    }
                });
    }

    /**
     * 设置控件是否隐藏
     *
     * @param isHasData
     */
    private void setViewShowOrFalse(boolean isHasData) {
        // True shows both donor sections and hides the empty placeholder; false does the reverse.
        if (isHasData) { // 有数据
            mLlMain.setVisibility(View.VISIBLE);
            mLlOther.setVisibility(View.VISIBLE);
            mRlNoData.setVisibility(View.GONE);
        } else {  // 没有数据
            mLlMain.setVisibility(View.GONE);
            mLlOther.setVisibility(View.GONE);
            mRlNoData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Grid adapter that shows only each donor's customerName, one cell per bean in the list it is
     * given.
     */
    private class MyAdapter extends DefaultBaseAdapter<DonatePersonBean> {

        public MyAdapter(List<DonatePersonBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Inflates a cell only when the grid has no recycled view, and stores its ViewHolder
            // in the tag so later rows skip the findViewById lookup.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_gridview_donate_person, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            DonatePersonBean donatePersonBean = datas.get(position);

            holder.tvName.setText(donatePersonBean.customerName);
            return view;
        }
    }

    /**
     * Caches the name TextView of one grid cell, so the lookup runs once when the cell is
     * inflated.
     */
    private class ViewHolder {

        private View view;
        private TextView tvName;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }


}
