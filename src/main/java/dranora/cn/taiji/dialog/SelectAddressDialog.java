/*
 * Shows a drop-down popup that lists provinces fetched from the server, with an "all" entry at the
 * top, and reports the tapped province to a listener. The constructor inflates the popup and
 * starts the request at once. The network callback fills proviceList and posts SET_PROVINCE_DATAS
 * to the handler, which creates the list adapter or hands it the list again. A failed request sets
 * proviceRequestFailed, so the next show() requests again. Taps rewrite the isSelect flags that
 * the adapter reads, then pass the province id and a city id of 0 to OnAddressSelectedListener.
 */
package dranora.cn.taiji.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.Address;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressDialog implements AdapterView.OnItemClickListener {

    /**
     * Message code posted once the province JSON has been parsed; it only has to differ from the
     * other codes handled by this handler.
     */
    private static final int SET_PROVINCE_DATAS = 0x64;
    private Context mContext;
    private PopupWindow mPopupWindow;

    private ListView mLvProvice;
    private List<Address> proviceList = new ArrayList<>();
    /**
     * Stays -1 until the first tap, then holds the id of the tapped entry, which is 0 for the
     * leading "all" entry.
     */
    private int proviceId = -1;
    /**
     * Set by onError and cleared by show(), so after a failure each later show() retries the load
     * once.
     */
    private boolean proviceRequestFailed = false;

    /**
     * Must be set before the user taps a row, because onItemClick calls the listener directly.
     */
    public void setOnAddressSelectedListener(OnAddressSelectedListener onAddressSelectedListener) {
        this.onAddressSelectedListener = onAddressSelectedListener;
    }

    private OnAddressSelectedListener onAddressSelectedListener;

    /**
     * Building the dialog fires the province request right away, so the context must already be
     * able to inflate views and read the stored token.
     */
    public SelectAddressDialog(Context context) {
        mContext = context;
        initPopuWindow();
    }


    private void initPopuWindow() {
        View popView = View.inflate(mContext, R.layout.dialog_select_address, null);

        // Full width; the height wraps the list, so it grows once the provinces arrive.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A non-null background is what lets outside taps and the back key dismiss a PopupWindow
        // on older Android releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindowAnim);//设置动画效果
        findView(popView);
    }

    private void findView(View popView) {
        mLvProvice = (ListView) popView.findViewById(R.id.lv_provice);
        mLvProvice.setOnItemClickListener(this);
        // The request starts here, before show(), so the list is often filled by the time the
        // popup opens.
        requestProviceData();
    }

    /**
     * Anchors the popup below view. When a retry is needed, the popup can open with an empty list
     * that fills in when the response arrives.
     */
    public void show(View view) {
        if (proviceRequestFailed) {
            proviceRequestFailed = false;
            requestProviceData();
        }
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(view);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void requestProviceData() {
        // The payload is only the device parameters from AppContext. DESUtil encodes them, and any
        // CR or LF characters are removed so the form field holds a single line.
        String deviceParams = AppContext.firstGetData(mContext);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", new StringBuilder(deviceParams).toString());
        LogUtils.showLog("DevLog", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("DevLog", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PROVINCE_LIST)
                .addParams("Datas", datas);

        // Initializes SPUtils with the context before getToken reads the stored token.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("AppLog", "获取省份列表失败>>>" + e);
                // The flag is only read by show(); nothing is retried here.
                proviceRequestFailed = true;
                Toast.makeText(mContext, "获取省份列表失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("AppLog", "获取到的省份列表>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when "Success" is missing or not a boolean, so such a
                    // response adds nothing and only logs.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // Synthetic first entry with id 0, labelled "全部" and selected by default.
                        // List positions are therefore the server index plus one: server item 0
                        // sits at position 1.
                        Address firstAddress = new Address();
                        firstAddress.isSelect = true;
                        firstAddress.id = 0;
                        firstAddress.name = "全部";
                        proviceList.add(firstAddress);
                        for (int i = 0; i < jsonData.length(); i++) {
                            Address address = new Address();
                            JSONObject provinceJsonObject = jsonData.getJSONObject(i);
                            if (i != -1) {
                                address.isSelect = false;
                                address.id = provinceJsonObject.optInt("ID");
                                address.name = provinceJsonObject.optString("Province");
                            }
                            proviceList.add(address);
                        }
                        // The adapter work goes through the handler instead of running in this
                        // callback.
                        handler.sendEmptyMessage(SET_PROVINCE_DATAS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the province list is handled, although the listener receives the ListView as
        // parent.
        if (parent.getId()==R.id.lv_provice){
            Address address = proviceList.get(position);
            // Example: tapping position 0 gives proviceId 0 (all); tapping position 3 gives the ID
            // of the third province from the server.
            proviceId = address.id;
            // After the loop, only the tapped entry has isSelect true.
            for (int i=0;i<proviceList.size();i++){
                if (i==position){
                    address.isSelect = true;
                }else{
                    proviceList.get(i).isSelect = false;
                }
            }
            proviceAdapter.notifyDataSetChanged();
            // The city id passed is always 0.
            onAddressSelectedListener.onAddressSelectedListener(proviceId,0);
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the dialog. The first message creates the
     * adapter over proviceList, and later messages hand it the same list again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_PROVINCE_DATAS:
                    if (proviceAdapter == null) {
                        proviceAdapter = new MyAdapter(proviceList);
                        mLvProvice.setAdapter(proviceAdapter);
                    } else {
                        proviceAdapter.setDatas(proviceList);
                    }
                    break;
            }
        }
    };
    private MyAdapter proviceAdapter;

    /**
     * Each row shows a province name. The row's selected state mirrors isSelect, so any
     * selected-state styling in the row layout marks the chosen province.
     */
    private class MyAdapter extends DefaultBaseAdapter<Address> {

        public MyAdapter(List<Address> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View view = null;
            // Inflates a new row only when no recycled view is offered; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_listview_for_select_address, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.tvAddress.setText(datas.get(position).name);
            // Rows are recycled, so the selected state is set on every bind to avoid keeping a
            // previous row's highlight.
            holder.tvAddress.setSelected(datas.get(position).isSelect);
            return view;
        }


    }

    /**
     * Looks up the address TextView once per inflated row.
     */
    private class ViewHolder {

        private View view;
        private TextView tvAddress;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
        }
    }

    /**
     * Receives the chosen province id (0 for all) and a city id.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelectedListener(int provinceId, int cityId);
    }
}
