/*
 * Lets the user pick venue projects from a server-loaded list and returns the picks to the caller.
 * initData sends one encrypted POST. Its callback parses the JSON into boxingSiteProjectBeanList
 * and binds MyAdapter to that same list. Tapping a row's button flips isSelect on that row's bean.
 * Save joins the selected names and ids into two comma-separated strings, returns them under
 * RESULT_CODE_FOR_SITE_PROJECT and finishes.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingSiteProjectBean;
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

public class BoxingSiteProjectActivity extends BaseActivity {

    private ListView mlistView;
    /**
     * One list is shared by the network callback that fills it, the adapter that flips isSelect on
     * its beans, and saveSelectResult, which reads them.
     */
    private List<BoxingSiteProjectBean> boxingSiteProjectBeanList = new ArrayList<BoxingSiteProjectBean>();
    private Button mBtnSave;
    private TextView mTvTitle;
    /**
     * Result code passed to setResult along with the two extras, so the caller can tell this
     * result apart.
     */
    public static final int RESULT_CODE_FOR_SITE_PROJECT = 402;
    private StringBuilder selectProjectId = new StringBuilder();
    private StringBuilder selectProject = new StringBuilder();


    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_site_project;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mlistView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("场馆项目");
    }

    @Override
    public void initData() {
        requestSiteProject();
    }

    @Override
    public void initListener() {
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveSelectResult();
                break;
            default:
                break;
        }

    }

    private void saveSelectResult() {
        // Both buffers are emptied first, so a second save rebuilds the strings instead of
        // appending to old content.
        selectProject.delete(0, selectProject.length());
        selectProjectId.delete(0, selectProjectId.length());
        for (int i = 0; i < boxingSiteProjectBeanList.size(); i++) {
            BoxingSiteProjectBean boxingSiteProjectBean = boxingSiteProjectBeanList.get(i);
            if (boxingSiteProjectBean.isSelect){
                // A comma is left out only at list index 0, so if the first selected item sits
                // later the strings start with a comma: items 1 (id 5, "A") and 2 (id 7, "B")
                // selected gives ",5,7" and ",A,B".
                if (i == 0){
                    selectProjectId.append(boxingSiteProjectBean.id);
                    selectProject.append(boxingSiteProjectBean.Name);
                }else {
                    selectProjectId.append("," + boxingSiteProjectBean.id);
                    selectProject.append("," + boxingSiteProjectBean.Name);
                }
            }
        }

        // Strips that leading comma from both buffers; they are built in step, so checking the
        // names for emptiness also covers the ids. With no selection both extras are empty
        // strings.
        if (!TextUtils.isEmpty(selectProject.toString())){
            char selectProjectChar = selectProject.charAt(0);
            char selectProjectIdChar = selectProjectId.charAt(0);
            if (String.valueOf(selectProjectChar).equals(",")){
                selectProject.deleteCharAt(0);
            }

            if (String.valueOf(selectProjectIdChar).equals(",")){
                selectProjectId.deleteCharAt(0);
            }
        }
        LogUtils.showLog("mrrlb","获取到的选择的场馆项目数据>>>" + selectProject.toString());
        LogUtils.showLog("mrrlb","获取到的选择的场馆项目ID数据>>>" + selectProjectId.toString());

        Intent data = new Intent();
        data.putExtra("selectProject",selectProject.toString());
        data.putExtra("selectProjectId",selectProjectId.toString());
        setResult(RESULT_CODE_FOR_SITE_PROJECT, data);
        finish();
    }

    private void requestSiteProject() {
        String deviceParams = AppContext.firstGetData(mContext);
        // The form field is the device parameter string followed by the ZICBDYCType parameter,
        // DES-encoded with a fixed key; CR/LF characters are then removed from the encoded text
        // before it is sent as "Datas".
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCType=").append("WGXM");
        String datas = DESUtil.encode("dranora001", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);


        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_PROJECT_OR_SERVICE).addParams("Datas", datas);
        // SPUtils is initialised with the context before its token is read for the "Token"
        // parameter.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog opens before the request; onError and the finally block in
                // onResponse both close it.
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在加载,请稍后...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showBusyToast(mContext);
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的武馆项目数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If Success is false, nothing is added and no adapter is set, so the list
                    // stays empty with no message.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject projectJsonObject = jsonData.getJSONObject(i);
                            BoxingSiteProjectBean boxingSiteProjectBean = new BoxingSiteProjectBean();
                            boxingSiteProjectBean.id = projectJsonObject.optString("ID");
                            boxingSiteProjectBean.imgUrl = projectJsonObject.optString("ImgUrl");
                            boxingSiteProjectBean.memo = projectJsonObject.optString("Memo");
                            boxingSiteProjectBean.Name = projectJsonObject.optString("Name");
                            // Beans are appended to the shared list, which is requested once from
                            // initData.
                            boxingSiteProjectBeanList.add(boxingSiteProjectBean);
                        }

                        MyAdapter myAdapter = new MyAdapter(boxingSiteProjectBeanList);
                        mlistView.setAdapter(myAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showBusyToast(mContext);
                } finally {
                    LoadingUtils.dismiss();
                }
            }
        });
    }

    private class MyAdapter extends DefaultBaseAdapter<BoxingSiteProjectBean> {


        public MyAdapter(List<BoxingSiteProjectBean> datas) {
            super(datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view = null;
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when convertView is null, and
            // otherwise its ViewHolder is taken back from the tag.
            if (null == convertView) {
                view = View.inflate(mContext, R.layout.view_listview_item_boxing_site_project, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final BoxingSiteProjectBean boxingSiteProjectBean = datas.get(position);
            holder.mTvProject.setText(boxingSiteProjectBean.Name);
            // 复用的条目要按数据恢复选中状态
            holder.mBtnSelect.setSelected(boxingSiteProjectBean.isSelect);
            // A new listener is attached on every bind and captures this position's bean, so a
            // recycled row toggles the bean it now shows.
            holder.mBtnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected state is flipped first and then copied into the bean;
                    // saveSelectResult reads only the bean.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        boxingSiteProjectBean.isSelect = true;
                    } else {
                        boxingSiteProjectBean.isSelect = false;
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds a row's name text and select button so getView does not look them up again on each
     * bind.
     */
    private class ViewHolder {
        private TextView mTvProject;
        private Button mBtnSelect;
        private View view;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            mTvProject = (TextView) view.findViewById(R.id.tv_boxing_site_project);
            mBtnSelect = (Button) view.findViewById(R.id.btn_select);
        }
    }
}
