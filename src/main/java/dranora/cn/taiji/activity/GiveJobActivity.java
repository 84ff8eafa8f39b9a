/*
 * Lists job postings. initData attaches MyAdapter to recruitList and then requests up to 100
 * postings; the response refills that same list before notifyDataSetChanged. Tapping a row passes
 * that posting's id to ApplyJobActivity, and the title's right-hand button opens FindJobActivity.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.RecruitBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬赏吧:招聘信息列表,点击申请职位;右上角进入求职
 */
public class GiveJobActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView mTvTitle;
    private TextView mTvRight;
    private RelativeLayout mRlRight;
    private ListView mListView;
    /**
     * Cleared and refilled in place and never reassigned, because the adapter and onItemClick were
     * both built around this instance.
     */
    private List<RecruitBean> recruitList = new ArrayList<>();
    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_give_job;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("悬赏吧");
        mTvRight.setText("求职");
    }

    @Override
    public void initData() {
        myAdapter = new MyAdapter(recruitList);
        mListView.setAdapter(myAdapter);
        requestRecruitList();
    }

    @Override
    public void initListener() {
        mRlRight.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        if (view.getId() == R.id.rl_right) {
            startActivity(new Intent(mContext, FindJobActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, ApplyJobActivity.class);
        // The recruitId extra carries the posting's ID field as an int.
        intent.putExtra("recruitId", recruitList.get(position).id);
        startActivity(intent);
    }

    private void requestRecruitList() {
        StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
        // Makes a fixed request for page index 0 with size 100; no further pages are requested.
        sb.append("ZICBDYCPageIndex=").append(0).append("ZICBDYCPageSize=").append(100);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        datas = datas.replaceAll("\r|\n", "");
        SPUtils.newIntance(mContext);
        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.RECRUIT_LIST)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "招聘列表>>>" + response);
                        try {
                            // A missing JsonData array leaves jsonArray null; the loop condition
                            // then skips the loop, so the list ends up empty instead of failing.
                            JSONArray jsonArray = new JSONObject(response).optJSONArray("JsonData");
                            // Clearing before the loop replaces the earlier postings instead of
                            // appending to them.
                            recruitList.clear();
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.optJSONObject(i);
                                RecruitBean bean = new RecruitBean();
                                // optInt and optString fall back to 0 and an empty string when a
                                // field is absent.
                                bean.id = jo.optInt("ID");
                                bean.jobTitle = jo.optString("JobTitle");
                                bean.cityName = jo.optString("CityName");
                                bean.address = jo.optString("Address");
                                bean.hrCount = jo.optInt("HrCount");
                                recruitList.add(bean);
                            }
                            // Also called when nothing was added, so a cleared list is redrawn
                            // empty.
                            myAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSONException here can only come from a response that is not a
                            // JSON object, since the opt calls do not throw.
                            ToastUtils.showNetErrorToast(mContext);
                        }
                    }
                });
    }

    private class MyAdapter extends DefaultBaseAdapter<RecruitBean> {

        public MyAdapter(List<RecruitBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use the platform two-line layout and reuse convertView when one is passed in.
            if (convertView == null) {
                convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
            }
            RecruitBean bean = datas.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.jobTitle + "  招" + bean.hrCount + "人");
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.cityName + " " + bean.address);
            return convertView;
        }
    }
}
