/*
 * Lets the user pick any number of venue services from a grid loaded from the server and returns
 * the picks to the calling screen. initData attaches the adapter to siteServiceBeenList and starts
 * requestSiteService, whose response handler fills that list and refreshes the grid. Each tap
 * flips a bean's isSelect flag, and getView shows the tick image from that flag. Pressing save
 * makes saveResult join the selected names and ids into comma-separated strings, return them under
 * result code 403 and close the activity.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.SiteServiceBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxingSiteServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mTvTitle;
    private Button mBtnSave;
    private GridView mGridView;
    private MyAdapter myAdapter;
    /**
     * Filled only by saveResult: the selected names and ids, each joined with commas in list
     * order. The two builders stay index-aligned because each selected bean adds to both.
     */
    private StringBuilder selectService = new StringBuilder();
    private StringBuilder selectServiceId = new StringBuilder();
    /**
     * Holds the downloaded services and each one's selection flag; grid positions index straight
     * into this list, so the adapter and onItemClick must agree on its order.
     */
    private List<SiteServiceBean> siteServiceBeenList = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_site_service;
    }

    @Override
    public void initView() {
        //findview
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mGridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void initTitle() {
        //设置标题
        mTvTitle.setText("场馆服务");

    }

    @Override
    public void initData() {
        // The adapter starts on the still-empty list; requestSiteService appends to
        // siteServiceBeenList later and then calls notifyDataSetChanged.
        myAdapter = new MyAdapter(siteServiceBeenList);
        mGridView.setAdapter(myAdapter);
        //联网请求数据
        requestSiteService();
    }

    @Override
    public void initListener() {
        //initlistener
        mBtnSave.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);

    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            //保存所选中的项目
            case R.id.btn_save:
                saveResult();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SiteServiceBean siteServiceBean = siteServiceBeenList.get(position);
        // Tapping a cell again clears its selection, so the flag alone records the choice and
        // nothing else needs undoing.
        siteServiceBean.isSelect = !siteServiceBean.isSelect;
        // Rebinds every visible cell so the tick image follows the new flag.
        myAdapter.notifyDataSetChanged();
    }

    //保存所选中的项目，将结果返回给上一个页面
    private void saveResult() {

        for (int i = 0; i < siteServiceBeenList.size(); i++) {
            SiteServiceBean siteServiceBean = siteServiceBeenList.get(i);
            // The comma test looks at whether an id is already written, not at i, so an unselected
            // first item adds no leading comma. Example: A(id 1, on), B(id 2, off), C(id 5, on)
            // gives "A,C" and "1,5". With nothing selected, both extras are empty strings.
            if (selectServiceId.length() == 0) {
                if (siteServiceBean.isSelect) {
                    selectService.append(siteServiceBean.name);
                    selectServiceId.append(siteServiceBean.id);
                }
            } else {
                if (siteServiceBean.isSelect) {
                    selectService.append("," + siteServiceBean.name);
                    selectServiceId.append("," + siteServiceBean.id);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("selectService",selectService.toString());
        data.putExtra("selectServiceId",selectServiceId.toString());
        // The caller is expected to check RESULT_CODE_FOR_SITE_SERVICE before reading the two
        // extras.
        setResult(RESULT_CODE_FOR_SITE_SERVICE,data);
        finish();

    }

    /**
     * Result code sent back with the selection, so the caller can tell this screen's result from
     * others.
     */
    public static final int RESULT_CODE_FOR_SITE_SERVICE = 403;

    //创建适配器
    private class MyAdapter extends DefaultBaseAdapter<SiteServiceBean> {

        public MyAdapter(List<SiteServiceBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // Recycled cells keep their ViewHolder in the view tag, which saves repeating the
            // findViewById lookups on every bind.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_gridview_site_service, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            SiteServiceBean siteServiceBean = datas.get(position);
            // An empty imgUrl starts no Picasso load.
            if (!TextUtils.isEmpty(siteServiceBean.imgUrl)) {
                Picasso.with(mContext)
                        .load(siteServiceBean.imgUrl)
                        .into(holder.imgBg);
            }
            holder.tvDesc.setText(siteServiceBean.name);
            if (siteServiceBean.isSelect) {
                holder.imgIsSelect.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's layout space, so a cell keeps its
                // size when it is toggled.
                holder.imgIsSelect.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    private class ViewHolder {
        private View view;
        private ImageView imgBg;
        private TextView tvDesc;
        private ImageView imgIsSelect;

        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgBg = (ImageView) view.findViewById(R.id.img_bg);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            imgIsSelect = (ImageView) view.findViewById(R.id.img_is_select);
        }
    }

    //联网请求武馆服务
    private void requestSiteService() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // The type value is appended straight after the device parameters with no separator. The
        // whole string is then DES-encoded and sent as the single "Datas" form field.
        sb.append("ZICBDYCType=").append("WGFW");
        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes any carriage returns and line feeds from the encoded text before it goes into
        // the form field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_PROJECT_OR_SERVICE)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        // The stored token is sent next to the encoded data; SPUtils is initialised with the
        // context first because getToken is a static read.
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍后...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的武馆服务>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            // When Success is false or absent, optBoolean gives false and the user
                            // only sees the network-error toast.
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    SiteServiceBean siteServiceBean = new SiteServiceBean();
                                    JSONObject ServeiceJsonObject = jsonData.optJSONObject(i);
                                    siteServiceBean.id = ServeiceJsonObject.optInt("ID");
                                    siteServiceBean.imgUrl = ServeiceJsonObject.optString("ImgUrl");
                                    siteServiceBean.memo = ServeiceJsonObject.optString("Memo");
                                    siteServiceBean.name = ServeiceJsonObject.optString("Name");
                                    // Items are appended, so the list keeps the server's order.
                                    siteServiceBeenList.add(siteServiceBean);
                                }
                                myAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showNetErrorToast(mContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON shows the busy toast instead of the
                            // network one.
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            // Runs on every outcome, so the loading dialog opened in onBefore is
                            // always dismissed.
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }
}
