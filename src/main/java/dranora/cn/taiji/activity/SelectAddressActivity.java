/*
 * Lets the user pick a province and then a city from server-supplied lists, and either returns the
 * choice to the caller or first saves it to the server, depending on the integer "flag" extra. On
 * start it posts the province-list request, and the reply fills provinceList and, through the
 * handler, shows it in the list view. A province tap stores that province and requests its cities;
 * when they arrive, the same adapter is switched to cityList and selectState moves to the city
 * step. A city tap enables confirm, and the delete icon returns everything to the province step.
 * Every request DES-encodes the shared base data plus any extra fields and posts it with the
 * stored token.
 */
package dranora.cn.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.Address;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    * 修改地址界面
  */
public class SelectAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {


    // 请求数据加密用的密钥
    private static final String DES_KEY = "your-des-key";

    /**
     * Ids and names of the current pick; they hold 0 and null before any pick, and the delete icon
     * resets ids to -1 and names to empty. Confirm is disabled in both states, so these values are
     * only used after a city tap.
     */
    private int provinceId , cityId; // 省id 和市id
    private String provinceName , cityName; // 省名字 ， 市名字
    /**
     * Handler message codes: 100 shows the province list, and 101 swaps the adapter to the city
     * list and moves to the city step.
     */
    private static final int SET_PROVINCE_DATAS = 100 ;

    private static final int SET_CITY_DATAS = 101 ;

    /**
     * Which list the single ListView shows, and so which list onItemClick indexes into; it starts
     * at the province step, and only the city-list reply moves it to STATE_CITY.
     */
    private static final int STATE_PROVINCE = 0 ;
    private static final int STATE_CITY = 1 ;
    private int selectState = 0 ;

    private TextView mTvOk , mTvCancel ,mTvProvinceAddress , mTvCityAddress;
    private ImageView mImgDelete ;
    private ListView mListView ;
    /**
     * These are values of the "flag" extra, not request codes used here: 604 saves the pick as the
     * user's address, 704 saves it as the teaching area, and any other value, including the -1
     * default, just returns the pick. 504 is the result code of all three success paths.
     */
    public static final int REQUEST_MODIFY_ADDRESS = 604 ;
    public static final int REQUEST_MODIFY_TEACH_AREA = 704 ;
    public static final int RESULT_CODE_MODIFY_ADDRESS = 504 ;

    private int flag ;

    /**
     * Filled once by the province reply and only appended to; cityList is cleared and refilled on
     * each province tap.
     */
    private List<Address> provinceList = new ArrayList<Address>();

    private List<Address> cityList = new ArrayList<Address>();

    /**
     * One adapter shared by both steps; it is created on the first province reply and afterwards
     * only has its data swapped.
     */
    private MyAdapter myAdapter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        // Full width but only as tall as its content, so the screen shows as a panel rather than
        // covering the display.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        // Confirm starts disabled and dimmed, and only a city tap enables it, so the confirm case
        // in onClick never runs without a chosen city.
        mTvOk.setEnabled(false);
        mTvOk.setTextColor(getResources().getColor(R.color.bg_half_black));
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);

        mTvProvinceAddress = (TextView) findViewById(R.id.tv_pronivce_address);

        mTvCityAddress = (TextView) findViewById(R.id.tv_city_address);

        mImgDelete = (ImageView)findViewById(R.id.img_del);

        // Stays disabled until a province is tapped, which also guarantees that myAdapter exists
        // when the delete case reuses it.
        mImgDelete.setEnabled(false);
        mListView = (ListView) findViewById(R.id.listview);
    }


    private void initData() {
        flag = getIntent().getIntExtra("flag", -1);
        requestProvinceList();
    }

    private void initListener() {
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        mImgDelete.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: // 取消
                finish();
                break;
            case R.id.tv_ok :// 确认
                // Both saving branches finish only from their success callbacks, so a failed save
                // keeps the screen open for another try.
                if (flag == REQUEST_MODIFY_ADDRESS) {
                    requestModifyAddress();
                } else if (flag == REQUEST_MODIFY_TEACH_AREA) {
                    requestModifyTeachArea();
                } else {//只选地址,如武馆地址
                    // Plain pick: hands back both names and both ids without contacting the
                    // server, as for a caller passing flag 1.
                    setResult(RESULT_CODE_MODIFY_ADDRESS, new Intent().putExtra("provinceName", provinceName).putExtra("cityName", cityName)
                            .putExtra("provinceId", provinceId).putExtra("cityId", cityId));
                    finish();
                }
                break ;
            case R.id.img_del :
                mTvProvinceAddress.setText("");
                mTvCityAddress.setText("");
                // Shows the province list again and restores the confirm lock; setting the adapter
                // again makes the ListView rebuild its rows from the new data.
                myAdapter.setDatas(provinceList);
                mListView.setAdapter(myAdapter);
                selectState = STATE_PROVINCE ;
                mTvOk.setTextColor(getResources().getColor(R.color.bg_half_black));
                mTvOk.setEnabled(false);
                provinceId = -1 ;
                provinceName = "";
                cityId = -1 ;
                cityName ="";
                break ;
            default:
                break;
        }
    }
    /*
     * 请求服务器修改授权地区
     */
    private void requestModifyTeachArea() {
        String baseData = AppContext.firstGetData(this);
        StringBuilder stringBuilder = new StringBuilder(baseData);
        // The area text is the two names joined with no separator, so province "P" and city "C"
        // append "ZICBDYCTeachArea=PC" to the base data.
        stringBuilder.append("ZICBDYCTeachArea=").append(provinceName + cityName);
        String datas = DESUtil.encode(DES_KEY, stringBuilder.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Any carriage return or newline is removed from the DES output before it becomes the
        // "Datas" form field; the regex matches each such character on its own.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder post = OkHttpUtils.post().url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO)
        .addParams("Datas", datas);

        // Called before the static getToken read, as in every request in this class.
        SPUtils.newIntance(this);
        post.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A network failure only shows a busy toast, and the screen stays open.
                ToastUtils.showBusyToast(SelectAddressActivity.this);
            }

            @Override
            public void onResponse(String response, int i) {
                LogUtils.showLog("mrrlb", "修改授权地区json>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // Only a true "Success" finishes with result 504 and the two names. A missing
                    // field reads as false and shows the failure toast, while unparseable JSON is
                    // only logged.
                    if (success) {
                        Intent intent = new Intent();
                        intent.putExtra("provinceName", provinceName);
                        intent.putExtra("cityName", cityName);
                        setResult(RESULT_CODE_MODIFY_ADDRESS, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(SelectAddressActivity.this, "修改失败,请稍后再试...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a city reply is pending, selectState is still the province step, so further taps
        // keep picking provinces and each starts another city request.
        if (selectState == STATE_PROVINCE) { // 省列表,改变ui
            Address address = provinceList.get(position);
           // 获取市数据
            requestCityList(address.id);
            // The province label, id and name update at once, before its cities arrive.
            mTvProvinceAddress.setText(address.name);
            mImgDelete.setEnabled(true);
            provinceId = address.id;
            provinceName = address.name;
        } else if (selectState == STATE_CITY) {
            Address address = cityList.get(position);
            mTvCityAddress.setText(address.name);
            // A city tap is the only place confirm becomes enabled; tapping another city just
            // replaces the stored city.
            mTvOk.setEnabled(true);
            mTvOk.setTextColor(getResources().getColor(R.color.top_black));
            cityId = address.id ;
            cityName = address.name ;
        }
    }


    /**
     *
     * 请求服务器修改地址
     */
    private void requestModifyAddress() {
        String baseData = AppContext.firstGetData(this);
        StringBuilder stringBuilder = new StringBuilder(baseData);
        // Ids are appended with no separator, so provinceId 5 and cityId 12 append
        // "ZICBDYCProvinceID=5ZICBDYCCityID=12".
        stringBuilder.append("ZICBDYCProvinceID=").append(provinceId).append("ZICBDYCCityID=").append(cityId);
        String datas = DESUtil.encode(DES_KEY, stringBuilder.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder post = OkHttpUtils.post().url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO)
                .addParams("Datas", datas);

        SPUtils.newIntance(this);
        post.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtils.showBusyToast(SelectAddressActivity.this);
            }

            @Override
            public void onResponse(String response, int i) {
                LogUtils.showLog("mrrlb", "修改地址json>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        Intent intent = new Intent();
                        intent.putExtra("provinceName", provinceName);
                        intent.putExtra("cityName", cityName);
                        // This result carries only the two names, not the ids.
                        setResult(RESULT_CODE_MODIFY_ADDRESS, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(SelectAddressActivity.this, "修改失败,请稍后再试...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Created by the activity with the default constructor, so it is bound to the main thread's
     * looper and the list updates run there whichever thread sends the message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_PROVINCE_DATAS:
                    // Reuses the adapter if it already exists; otherwise it creates one over
                    // provinceList.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(provinceList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
               case SET_CITY_DATAS:
                   // Swaps the shared adapter to the cities; selectState advances only here, after
                   // the data is in place.
                   myAdapter.setDatas(cityList);
                   mListView.setAdapter(myAdapter);
                   selectState = STATE_CITY ;
                   break ;
            }
        }

    };

    /*
 * 使用post，获取服务器返回的数据，获取省列表
 */
    private void requestProvinceList() {
        String baseData = AppContext.firstGetData(this);
        StringBuilder stringBuilder = new StringBuilder(baseData);
        // The province request sends the base data alone, with no extra fields.
        String datas = DESUtil.encode(DES_KEY, stringBuilder.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder post = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PROVINCE_LIST)
                .addParams("Datas", datas);

        SPUtils.newIntance(this);
        post.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtils.showBusyToast(SelectAddressActivity.this);
            }

            @Override
            public void onResponse(String response, int i) {
                LogUtils.showLog("mrrlb", "获取到的省份列表>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        // Province entries use the keys "ID" and "Province", and optInt yields 0
                        // when the id is absent. Entries are appended to provinceList without
                        // clearing it first.
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int idx = 0 ; idx< jsonData.length() ; idx++) {
                            Address address = new Address();
                            JSONObject provinceJsonObject = jsonData.getJSONObject(idx);
                            address.id = provinceJsonObject.optInt("ID");
                            address.name = provinceJsonObject.optString("Province");
                            provinceList.add(address);
                        }
                        // The handler is notified only on success; a false "Success" leaves the
                        // list empty and shows no message.
                        handler.sendEmptyMessage(SET_PROVINCE_DATAS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* 根据省id 获取城市列表   使用post，获取服务器返回的数据 */
    private void requestCityList(int id) {
        String baseData = AppContext.firstGetData(this);
        StringBuilder stringBuilder = new StringBuilder(baseData);
        stringBuilder.append("ZICBDYCProvinceID=").append(id);
        String datas = DESUtil.encode(DES_KEY, stringBuilder.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder post = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CITY_LIST)
                .addParams("Datas", datas);

        SPUtils.newIntance(this);
        post.addParams("Token", SPUtils.getToken()).build() .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failure here only dismisses the loading indicator, with no toast, and the
                // screen stays on the province step.
                LoadingUtils.dismiss();
            }
            @Override
            public void onResponse(String response, int i) {
                LogUtils.showLog("mrrlb", "获取到的城市列表>>>" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        // Cleared first, so tapping a second province replaces the cities rather
                        // than extending them.
                        cityList.clear();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int idx = 0; idx < jsonData.length(); idx++) {
                            JSONObject cityJsonObject = jsonData.getJSONObject(idx);
                            Address address = new Address();
                            // City entries use different keys from provinces: "Id" and "Name".
                            address.id = cityJsonObject.optInt("Id");
                            address.name = cityJsonObject.optString("Name");
                            cityList.add(address);
                        }
                        handler.sendEmptyMessage(SET_CITY_DATAS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Adapter over Address items whose rows show only the name; it reads whichever list was last
     * passed to the constructor or to setDatas.
     */
    private class MyAdapter extends DefaultBaseAdapter<Address> {

        public MyAdapter(List<Address> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            // Row recycling: a new row is inflated and tagged with a ViewHolder only when no view
            // is offered for reuse; otherwise the cached holder is read back from the tag.
            if (convertView == null) {
                view = View.inflate(SelectAddressActivity.this, R.layout.view_listview_item_address ,null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.tvAddress.setText(datas.get(position).name);
            return view;
        }
    }

    /**
     * Caches the name TextView of one row, so recycled rows skip the view lookup.
     */
    private class ViewHolder {
        private View view ;
        private TextView tvAddress ;
        public ViewHolder(View view) {
            this.view = view ;
            findView();
        }

        private void findView() {
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
        }
    }


}
