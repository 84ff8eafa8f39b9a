/*
 * Shows match news grouped by calendar month in an expandable list, and opens a detail screen when
 * an item is tapped. initData first stamps month numbers 1 to 12 onto twelve bucket beans. It then
 * posts an encrypted form request for the news list, and the response callback appends each
 * returned entry to the bucket named by its "Month" value. When parsing ends, the callback signals
 * the handler, whose initAdapter gathers the non-empty buckets from December down to January into
 * matchBeanList, binds them to a ScheduleAdapter and expands every group. The child click listener
 * reads that same matchBeanList, so a group position from the list view indexes it directly.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.NewsDetailActivity;
import dranora.cn.taiji.adapter.ScheduleAdapter;
import dranora.cn.taiji.bean.MatchBean;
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
 * 赛事(赛事新闻)
 */

public class MatchNewsFragment extends BaseFragment {

    /**
     * Sent as the page index of the list request; nothing in this class changes it from 0.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Bound in initView; initListener and initAdapter both dereference it, so the lookup has to
     * happen before either of them runs.
     */
    private ExpandableListView elv_content;
    /**
     * Message code the response callback sends to handler to have initAdapter run.
     */
    private static final int SET_ADAPTER =98;
    /**
     * Groups actually shown, in display order. Only initAdapter fills it, and the same instance is
     * handed to the adapter and read by the child click listener, which keeps list positions and
     * indexes in step.
     */
    private List<MatchBean> matchBeanList = new ArrayList<>();
    /**
     * Buckets matchBean1 to matchBean12, one per month, with the number matching the month. The
     * response parser appends each entry to the bucket whose number equals its "Month", and
     * initAdapter shows only the buckets that received at least one entry.
     */
    private MatchBean matchBean1 = new MatchBean();
    private MatchBean matchBean2 = new MatchBean();
    private MatchBean matchBean3 = new MatchBean();
    private MatchBean matchBean4 = new MatchBean();
    private MatchBean matchBean5 = new MatchBean();
    private MatchBean matchBean6 = new MatchBean();
    private MatchBean matchBean7 = new MatchBean();
    private MatchBean matchBean8 = new MatchBean();
    private MatchBean matchBean9 = new MatchBean();
    private MatchBean matchBean10 = new MatchBean();
    private MatchBean matchBean11 = new MatchBean();
    private MatchBean matchBean12 = new MatchBean();
    /**
     * Layout inflated for this fragment; it has to contain the elv_content view that initView
     * looks up.
     */
    @Override
    public int getLyoutId() {
        return R.layout.fragment_match;
    }


    /**
     * Only caches the expandable list; adapter and click behaviour are set elsewhere.
     */
    @Override
    public void initView(View view) {
        elv_content = (ExpandableListView) view.findViewById(R.id.elv_content);
    }

    @Override
    public void initData() {
        // Months are stamped before the request goes out, so every bucket already carries its
        // month by the time the response fills it and the adapter reads it.
        initMyDatas();
        //项目列表
        requestMatchList();
    }

    @Override
    public void initListener() {
        /**
         * 子项按钮点击事件，跳转到详情
         */
        elv_content.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Resolves the tapped row by group position in matchBeanList, then by child position
            // in that group's detail list; returning true marks the click as handled.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                MatchBean matchBean = matchBeanList.get(groupPosition);
                MatchBean.MatchDetailBean matchDetailBean = matchBean.matchDetailList.get(childPosition);
                Intent intentToDetail = new Intent(mContext, NewsDetailActivity.class);
                // Only the numeric id parsed from the response's "ID" field is passed, under the
                // "newsId" extra; optInt leaves it 0 when the field was missing.
                intentToDetail.putExtra("newsId", matchDetailBean.id);
                startActivity(intentToDetail);
                return true;
            }
        });
    }


    /**
     * Built without an explicit Looper, so handleMessage runs on the looper of the thread that
     * created the fragment, normally the main thread, where the list view may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only SET_ADAPTER is acted on; any other message code falls through and does nothing.
            switch (msg.what) {
                case SET_ADAPTER:
                    initAdapter();
                    break;
            }
        }
    };

    private void initAdapter() {
        // Buckets are checked from 12 down to 1, so groups run from December to January and empty
        // months are skipped. For example, if only months 3 and 7 got entries, matchBeanList
        // becomes [matchBean7, matchBean3] and group 0 is July.
        if (matchBean12.matchDetailList.size() != 0)
            matchBeanList.add(matchBean12);
        if (matchBean11.matchDetailList.size() != 0)
            matchBeanList.add(matchBean11);
        if (matchBean10.matchDetailList.size() != 0)
            matchBeanList.add(matchBean10);
        if (matchBean9.matchDetailList.size() != 0)
            matchBeanList.add(matchBean9);
        if (matchBean8.matchDetailList.size() != 0)
            matchBeanList.add(matchBean8);
        if (matchBean7.matchDetailList.size() != 0)
            matchBeanList.add(matchBean7);
        if (matchBean6.matchDetailList.size() != 0)
            matchBeanList.add(matchBean6);
        if (matchBean5.matchDetailList.size() != 0)
            matchBeanList.add(matchBean5);
        if (matchBean4.matchDetailList.size() != 0)
            matchBeanList.add(matchBean4);
        if (matchBean3.matchDetailList.size() != 0)
            matchBeanList.add(matchBean3);
        if (matchBean2.matchDetailList.size() != 0)
            matchBeanList.add(matchBean2);
        if (matchBean1.matchDetailList.size() != 0)
            matchBeanList.add(matchBean1);
        // The adapter gets the same list instance the click listener indexes, so group positions
        // agree between them.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(mContext,matchBeanList);
        elv_content.setAdapter(scheduleAdapter);
        // Removes row dividers and the default expand and collapse arrow from group rows.
        elv_content.setDivider(null);
        elv_content.setGroupIndicator(null);

        // Read right after setAdapter, while every group is still collapsed, so the visible row
        // count equals the number of groups; read after expanding, it would also count child rows.
        // With two groups the loop expands positions 0 and 1.
        int groupCount = elv_content.getCount();
        for(int i=0;i<groupCount;i++)
            elv_content.expandGroup(i);

        // Consuming every group click stops groups from being collapsed, so all entries stay
        // visible once expanded.
        elv_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }


    /**
     * Gives each bucket its month number from 1 to 12; the response parser picks the bucket by
     * matching case label, not by this field.
     */
    private void initMyDatas() {
        matchBean1.month = 1;
        matchBean2.month = 2;
        matchBean3.month = 3;
        matchBean4.month = 4;
        matchBean5.month = 5;
        matchBean6.month = 6;
        matchBean7.month = 7;
        matchBean8.month = 8;
        matchBean9.month = 9;
        matchBean10.month = 10;
        matchBean11.month = 11;
        matchBean12.month = 12;
    }


    ///////获取赛事列表
    private void requestMatchList() {
        // Builds the plain request text by appending news type 3, pageIndex and Integer.MAX_VALUE
        // as the page size to the device parameter string from AppContext, each value behind its
        // own fixed marker.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCNewsType=")
                .append(3).append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(
                Integer.MAX_VALUE);
        // The whole text is encrypted with DESUtil under a fixed key before sending; the result
        // becomes the "Datas" form field.
        String datas = DESUtil.encode("dranora001", sb.toString());

        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips carriage returns and line feeds from the encoded text so the form field is one
        // unbroken value; the log lines on either side show it before and after.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Form POST to BASE_URL joined with the NWES_LIST path, carrying the encrypted payload.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.NWES_LIST).addParams("Datas", datas);
        // Hands SPUtils the context before the static getToken call on the next line, whose value
        // is sent as the "Token" form field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            // A failed request only shows the network error toast; buckets stay empty and no
            // adapter is ever set on the list.
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }
            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的赛事列表>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when "Success" is absent or not a boolean, so such a
                    // reply takes the message branch.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // The null check in the loop condition makes a missing or non-array
                        // "JsonData" act like an empty list; the handler is still signalled and
                        // the list gets an adapter with no groups.
                        for (int i = 0; jsonData != null && i<jsonData.length(); i++){
                            JSONObject matchJsonObject = jsonData.optJSONObject(i);
                            String month =  matchJsonObject.optString("Month");
                            // An empty or absent "Month" becomes "0", which matches no case, so
                            // that entry is dropped instead of an empty string reaching parseInt.
                            if (TextUtils.isEmpty(month)){
                                month = "0";
                            }
                            // Cases 1 to 12 each build a detail bean the same way and append it to
                            // the bucket with the same number; any other month value matches no
                            // case and the entry is skipped. Entries keep the server's order
                            // within their month.
                            switch (Integer.parseInt(month)){
                                case 1:
                                    MatchBean.MatchDetailBean matchDetailBean1 = new MatchBean.MatchDetailBean();
                                    // optInt gives 0 for a missing number and optString gives an
                                    // empty string for missing text; "HostUnit" is stored in
                                    // mannager and "NewsTitle" in title.
                                    matchDetailBean1.id = matchJsonObject.optInt("ID");
                                    matchDetailBean1.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean1.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean1.address = matchJsonObject.optString("Address");
                                    matchDetailBean1.day = matchJsonObject.optInt("Day");
                                    matchDetailBean1.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean1.matchDetailList.add(matchDetailBean1);
                                    break;
                                case 2:
                                    MatchBean.MatchDetailBean matchDetailBean2 = new MatchBean.MatchDetailBean();
                                    // Same field mapping as month 1, appended to matchBean2.
                                    matchDetailBean2.id = matchJsonObject.optInt("ID");
                                    matchDetailBean2.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean2.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean2.address = matchJsonObject.optString("Address");
                                    matchDetailBean2.day = matchJsonObject.optInt("Day");
                                    matchDetailBean2.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean2.matchDetailList.add(matchDetailBean2);
                                    break;
                                case 3:
                                    MatchBean.MatchDetailBean matchDetailBean3 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean3.
                                    matchDetailBean3.id = matchJsonObject.optInt("ID");
                                    matchDetailBean3.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean3.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean3.address = matchJsonObject.optString("Address");
                                    matchDetailBean3.day = matchJsonObject.optInt("Day");
                                    matchDetailBean3.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean3.matchDetailList.add(matchDetailBean3);
                                    break;
                                case 4:
                                    MatchBean.MatchDetailBean matchDetailBean4 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean4.
                                    matchDetailBean4.id = matchJsonObject.optInt("ID");
                                    matchDetailBean4.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean4.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean4.address = matchJsonObject.optString("Address");
                                    matchDetailBean4.day = matchJsonObject.optInt("Day");
                                    matchDetailBean4.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean4.matchDetailList.add(matchDetailBean4);
                                    break;
                                case 5:
                                    MatchBean.MatchDetailBean matchDetailBean5 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean5.
                                    matchDetailBean5.id = matchJsonObject.optInt("ID");
                                    matchDetailBean5.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean5.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean5.address = matchJsonObject.optString("Address");
                                    matchDetailBean5.day = matchJsonObject.optInt("Day");
                                    matchDetailBean5.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean5.matchDetailList.add(matchDetailBean5);
                                    break;
                                case 6:
                                    MatchBean.MatchDetailBean matchDetailBean6 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean6.
                                    matchDetailBean6.id = matchJsonObject.optInt("ID");
                                    matchDetailBean6.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean6.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean6.address = matchJsonObject.optString("Address");
                                    matchDetailBean6.day = matchJsonObject.optInt("Day");
                                    matchDetailBean6.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean6.matchDetailList.add(matchDetailBean6);
                                    break;
                                case 7:
                                    MatchBean.MatchDetailBean matchDetailBean7 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean7.
                                    matchDetailBean7.id = matchJsonObject.optInt("ID");
                                    matchDetailBean7.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean7.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean7.address = matchJsonObject.optString("Address");
                                    matchDetailBean7.day = matchJsonObject.optInt("Day");
                                    matchDetailBean7.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean7.matchDetailList.add(matchDetailBean7);
                                    break;
                                case 8:
                                    MatchBean.MatchDetailBean matchDetailBean8 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean8.
                                    matchDetailBean8.id = matchJsonObject.optInt("ID");
                                    matchDetailBean8.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean8.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean8.address = matchJsonObject.optString("Address");
                                    matchDetailBean8.day = matchJsonObject.optInt("Day");
                                    matchDetailBean8.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean8.matchDetailList.add(matchDetailBean8);
                                    break;
                                case 9:
                                    MatchBean.MatchDetailBean matchDetailBean9 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean9.
                                    matchDetailBean9.id = matchJsonObject.optInt("ID");
                                    matchDetailBean9.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean9.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean9.address = matchJsonObject.optString("Address");
                                    matchDetailBean9.day = matchJsonObject.optInt("Day");
                                    matchDetailBean9.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean9.matchDetailList.add(matchDetailBean9);
                                    break;
                                case 10:
                                    MatchBean.MatchDetailBean matchDetailBean10 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean10.
                                    matchDetailBean10.id = matchJsonObject.optInt("ID");
                                    matchDetailBean10.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean10.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean10.address = matchJsonObject.optString("Address");
                                    matchDetailBean10.day = matchJsonObject.optInt("Day");
                                    matchDetailBean10.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean10.matchDetailList.add(matchDetailBean10);
                                    break;
                                case 11:
                                    MatchBean.MatchDetailBean matchDetailBean11 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean11.
                                    matchDetailBean11.id = matchJsonObject.optInt("ID");
                                    matchDetailBean11.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean11.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean11.address = matchJsonObject.optString("Address");
                                    matchDetailBean11.day = matchJsonObject.optInt("Day");
                                    matchDetailBean11.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean11.matchDetailList.add(matchDetailBean11);
                                    break;
                                case 12:
                                    MatchBean.MatchDetailBean matchDetailBean12 = new MatchBean.MatchDetailBean();
                                    // Same mapping, appended to matchBean12.
                                    matchDetailBean12.id = matchJsonObject.optInt("ID");
                                    matchDetailBean12.mannager = matchJsonObject.optString("HostUnit");
                                    matchDetailBean12.title = matchJsonObject.optString("NewsTitle");
                                    matchDetailBean12.address = matchJsonObject.optString("Address");
                                    matchDetailBean12.day = matchJsonObject.optInt("Day");
                                    matchDetailBean12.isApply = matchJsonObject.optInt("IsApply");
                                    matchBean12.matchDetailList.add(matchDetailBean12);
                                    break;
                            }
                        }
                        // Sent only after every entry has been parsed, so initAdapter sees the
                        // buckets complete and builds the groups in one pass.
                        handler.sendEmptyMessage(SET_ADAPTER);
                    } else {
                        // When Success is false, the server's "Msg" text is shown and the list is
                        // left without an adapter.
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; no message reaches the handler, so the list
                    // stays without an adapter.
                    e.printStackTrace();

                }
            }
        });
    }


}
