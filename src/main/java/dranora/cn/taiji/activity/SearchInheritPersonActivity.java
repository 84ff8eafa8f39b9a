/*
 * Searches for inheritors by name and lists the results in pages. Pressing Enter in the search box
 * resets the page to 0 and sends an encoded form POST. The response is parsed into BoxingTeacher
 * objects. The callback then sends message codes to a Handler, which either replaces the list,
 * appends a page, stops the list's footer or shows the empty-result text. Scrolling to the bottom
 * calls onLoadMore, which requests the next page, and tapping a row opens the detail screen with
 * that row's id. pageIndex, boxingTeacherList and myAdapter are the state shared between the
 * request callback, the Handler and the list callbacks.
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

import com.facebook.drawee.view.SimpleDraweeView;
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
 * 搜索传承人的页面;
 */
public class SearchInheritPersonActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnKeyListener {

    /**
     * Sent as PageSize in every request. pageIndex is sent as PageIndex: it is reset to 0 on each
     * new search, raised by one before each load-more and lowered by one when a load-more reports
     * failure.
     */
    private int pageSize = 10;
    private int pageIndex = 0;

    private EditText mEtSearchContent;
    private RelativeLayout mRlCancel;
    private XListView mListView;
    private TextView mTvDesc;
    /**
     * Backing data for the adapter: a first-page result replaces this reference, and a load-more
     * result is appended to it.
     */
    private List<BoxingTeacher> boxingTeacherList = new ArrayList<>();
    /**
     * Created on the first non-empty result and reused by every later search.
     */
    private MyAdapter myAdapter;


    @Override
    public int getLayoutID() {
        return R.layout.activity_search_inherit_person;
    }

    @Override
    public void initView() {
        mEtSearchContent = (EditText) findViewById(R.id.et_search);
        mRlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        mListView = (XListView) findViewById(R.id.listview);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        initXListView();
    }

    @Override
    public void initTitle() {
        // The EditText doubles as the title's search box, so only its hint is set here.
        mEtSearchContent.setHint("请输入传承人姓名");
    }

    private void initXListView() {
        // Only pull-up loading is on, so the list can ask for more pages but never for a pull-down
        // refresh.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mRlCancel.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Item taps and key presses in the search box both come back to this activity's own
        // handlers below.
        mEtSearchContent.setOnKeyListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cancel:
                finish();
                // Both ways of closing, the cancel view and Back, play the same search exit
                // animation right after finish().
                overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The index is raised before the request so the request asks for the next page. For
        // example, after a search at page 0, the first load-more asks for page 1.
        pageIndex++;
        requestSearchInheritPerson("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position counts XListView header rows, so the header count is subtracted to
        // index boxingTeacherList. With one header, position 1 maps to element 0.
        BoxingTeacher boxingTeacher = boxingTeacherList.get(position - mListView.getHeaderViewsCount());
        Intent intentToBoxingTeacherDetail = new Intent(mContext, BoxingTeacherDetailActivity.class);
        intentToBoxingTeacherDetail.putExtra("id", boxingTeacher.id);
        // Only the teacher id and a false isBoxingTeacher flag are passed to the detail screen.
        intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", false);
        startActivity(intentToBoxingTeacherDetail);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter starts a search, so one press sends one request rather than
        // two. It uses "first" so the results replace the list and the loading dialog shows.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            pageIndex = 0;
            requestSearchInheritPerson("first");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
        }
        // Returns false in every case, so the EditText still gets its default key handling.
        return false;
    }

    /**
     * 请求搜索的传承人数据
     */
    private void requestSearchInheritPerson(final String flag) {
        String searchContent = mEtSearchContent.getText().toString().trim();
        // Blank or whitespace-only text sends no request. For a load-more, the failure message
        // still goes out, so pageIndex is lowered again.
        if (TextUtils.isEmpty(searchContent)) {
            ToastUtils.showToast(mContext, "请输入搜索内容");
            if ("loadingmore".equals(flag)) {
                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
            }
        } else {
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // Each parameter follows a fixed marker and is appended after the device data. For
            // example, query "张" on page 0 adds
            // "ZICBDYCQuery=张ZICBDYCPageIndex=0ZICBDYCPageSize=10ZICBDYCIsMartialArt=1".
            sb.append("ZICBDYCQuery=").append(searchContent).append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize).append("ZICBDYCIsMartialArt=").append(1);
            String datas = DESUtil.encode("YOUR_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Any CR or LF characters in the encoded text are removed so the value goes out as a
            // single-line form field.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            // The encoded string goes in the Datas field, and the stored token goes in Token.
            // SPUtils.newIntance is called with the context just before the token is read.
            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_NEAR_BY_LIST)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // Only a new search shows the blocking loading dialog; a load-more relies on
                    // the list footer instead.
                    if ("first".equals(flag)) {
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍后...");
                        LoadingUtils.show(false);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network failure, refresh and load-more get their failure messages. A
                    // failed first search only dismisses the dialog and leaves whatever list was
                    // shown.
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                    LoadingUtils.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb", "搜索的传承人json>>>" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When Success is false, each flag gets the same failure message it would
                        // get from a JSON parse error below.
                        boolean success = jsonObject.optBoolean("Success");
                        if (success) {
                            List<BoxingTeacher> tempBoxingTeacherList = new ArrayList<BoxingTeacher>();
                            JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                            // The null check is part of the loop condition, so a missing JsonData
                            // array gives an empty list rather than an exception.
                            for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                                BoxingTeacher boxingTeacher = new BoxingTeacher();
                                String pic = boxingTeacherJsonObject.optString("Pic");
                                LogUtils.showLog("mrrlb", "pic>>>" + pic);
                                // imageUrl is set only when Pic is non-empty, so the adapter skips
                                // setting an image for that row.
                                if (!TextUtils.isEmpty(pic)) {
                                    boxingTeacher.imageUrl = NetUtils.BASE_IMAGE_URL + boxingTeacherJsonObject.optString("Pic");
                                }
                                boxingTeacher.name = boxingTeacherJsonObject.optString("CustomerName");
                                boxingTeacher.desc = boxingTeacherJsonObject.optString("CustomerMemo");
                                boxingTeacher.generation = boxingTeacherJsonObject.optInt("Generation");
                                // Distance is parsed, but every row on this screen hides its
                                // distance views.
                                boxingTeacher.distance = boxingTeacherJsonObject.optDouble("Distance");
                                boxingTeacher.id = boxingTeacherJsonObject.optString("ID");
                                boxingTeacher.placeOrigin = boxingTeacherJsonObject.optString("PlaceOrigin");
                                boxingTeacher.subName = boxingTeacherJsonObject.optString("SubName");
                                tempBoxingTeacherList.add(boxingTeacher);
                            }
                            LogUtils.showLog("mrrlb", "整理的附近拳师数据>>>" + tempBoxingTeacherList.toString());
                            if (flag.equals("first")) {
                                // An empty first page shows the description text instead of the
                                // list. A non-empty one replaces the list reference, which the
                                // Handler then gives to the adapter.
                                if (tempBoxingTeacherList.size() == 0) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                } else {
                                    boxingTeacherList = tempBoxingTeacherList;
                                    handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                }
                            } else if (flag.equals("loadingmore")) {
                                // An empty next page shows a toast and stops the footer directly,
                                // without any Handler message.
                                if (tempBoxingTeacherList.size() == 0) {
                                    ToastUtils.showToast(mContext, "没有更多数据了");
                                    mListView.stopLoadMore();
                                } else {
                                    // The new page is appended in place, so rows already shown
                                    // keep their positions.
                                    boxingTeacherList.addAll(tempBoxingTeacherList);
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                }
                            } else if (flag.equals("refresh")) {
                                boxingTeacherList = tempBoxingTeacherList;
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                            }
                        } else {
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
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    } finally {
                        // Runs for every outcome that reaches onResponse, including parse errors,
                        // so the dialog from a first search is always dismissed.
                        LoadingUtils.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Created on the main thread when the activity is built, so every list and visibility change
     * below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mTvDesc.setVisibility(View.GONE);
                    // The adapter is built once. Later searches hand it the new list with setDatas
                    // and attach it to the list again.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(boxingTeacherList);
                    }
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    // Refresh success swaps in the new list, reattaches the adapter and stops the
                    // header with a success state.
                    myAdapter.setDatas(boxingTeacherList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:

                    // Load-more success redraws with notifyDataSetChanged instead of setAdapter,
                    // so the list keeps its scroll position while the footer stops.
                    myAdapter.setDatas(boxingTeacherList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    // Lowering the index means the next load-more asks for the same page again.
                    // For example, a failed request for page 2 leaves pageIndex at 1.
                    pageIndex--;
                    break;
                case FlagUtils.NO_DATAS:
                    // Hides the list and shows the tv_desc text whenever a first search finds
                    // nothing or fails.
                    mListView.setVisibility(View.GONE);
                    mTvDesc.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Binds each BoxingTeacher to a row of view_listview_item_total, using the datas list kept by
     * DefaultBaseAdapter.
     */
    private class MyAdapter extends DefaultBaseAdapter<BoxingTeacher> {
        public MyAdapter(List<BoxingTeacher> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no view is offered for reuse. Its holder is stored in
            // the tag so a reused view skips the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_listview_item_total, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BoxingTeacher boxingTeacher = datas.get(position);
            // With no URL, the image view is left untouched and keeps whatever the reused view
            // last showed.
            if (!TextUtils.isEmpty(boxingTeacher.imageUrl)) {
                holder.imgIcon.setImageURI(boxingTeacher.imageUrl);
            }
            holder.tvName.setText(boxingTeacher.name);
            holder.tvDesc.setText(boxingTeacher.desc);
            // For example, subName "陈式" with generation 19 shows "陈式第19代传人".
            holder.tvGeneration.setText(boxingTeacher.subName + "第" + boxingTeacher.generation + "代传人");
            return convertView;
        }
    }

    /**
     * Holds the views of one row, found once when the row is inflated.
     */
    private class ViewHolder {
        private View view;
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
            imgIcon = (SimpleDraweeView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvGeneration = (TextView) view.findViewById(R.id.tv_generation);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);
            imgDistance = (ImageView) view.findViewById(R.id.img_distance);
            // Both distance views are hidden in every row, since this list shows no distance.
            imgDistance.setVisibility(View.GONE);
            tvDiatance.setVisibility(View.GONE);

        }
    }
}
