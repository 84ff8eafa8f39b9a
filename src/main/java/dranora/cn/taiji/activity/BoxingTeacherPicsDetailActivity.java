/*
 * Shows the pictures of one picture set in a three-column grid and opens a full-screen viewer when
 * one is tapped. initData reads the set id from the "picsID" extra and hands it to
 * requestPicsDetail. That method encrypts the id together with the device parameters and posts it
 * with the saved token. On success every "PicUri" is appended to picList, and updateUI attaches
 * the adapter that reads picList directly. initTitle uses mTvTitle, which is only assigned in
 * initView, so initView must run first.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxingTeacherPicsDetailActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private ShapeLoadingDialog loadingDialog;
    private RecyclerView mRecyclerView;
    /**
     * Backs both the grid and the "photos" list handed to the viewer. Each successful response
     * appends to it and nothing clears it.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_pics;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initRecyclerViewState();

    }

    private void initRecyclerViewState() {
        // Three cells per row with vertical scrolling, so 7 pictures lay out as rows of 3, 3 and
        // 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // Falls back to -1 when the extra is absent, and that value is still sent to the server.
        int picsID = getIntent().getIntExtra("picsID", -1);
        requestPicsDetail(picsID);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View view) {

    }


    /**
     * 获取拳师图片详情
     */
    private void requestPicsDetail(int picsID) {
        // The id is appended straight after the device parameters with no separator. For id 12 the
        // string ends in "ZICBDYCCustomerPicsId=12".
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerPicsId=").append(picsID);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());// 加密参数
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every carriage return and line feed from the encrypted text so the form field is
        // a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_PICS_DETAIL);
        builder.addParams("Datas", datas);
        // newIntance receives the context before the static getToken call below reads the token.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken());
        builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created on the first request only and reused after that.
                        if (loadingDialog == null) {
                            loadingDialog = new ShapeLoadingDialog(mContext);
                        }
                        loadingDialog.setLoadingText("正在加载,请稍候...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的拳师图集详情json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when "Success" is missing, so such a reply
                            // takes the branch that shows "Msg".
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // URLs are added in server order. An entry without "PicUri"
                                // becomes an empty string, and onBindViewHolder skips loading it.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject picJsonObject = jsonData.getJSONObject(i);
                                    picList.add(picJsonObject.optString("PicUri"));
                                }
                                updateUI();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            // Runs after every outcome of the parse, so the dialog never stays
                            // open after a response.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });

    }

    private void updateUI() {
        // The adapter is built once, but setAdapter runs on every call and rebinds the grid from
        // picList.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
        }
        mRecyclerView.setAdapter(myAdapter);
        // The listener is stored in the adapter and passed to each ViewHolder as it is created.
        myAdapter.setMyItemClickListener(new MyViewHolder.MyItemClickListener() {
            @Override
            public void onItemClick(View view, long postion) {
                Intent intentToDetail = new Intent(mContext, PicDetailShowActivity.class);
                intentToDetail.putStringArrayListExtra("photos", picList);
                LogUtils.showLog("mrrlb", "选中的位置>>>" + postion);
                // Turns the long position into an int through its string form, for example 4L
                // becomes "4" and then 4.
                intentToDetail.putExtra("position", Integer.valueOf(String.valueOf(postion)));
                startActivity(intentToDetail);
            }
        });
    }


    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private MyViewHolder.MyItemClickListener myItemClickListener = null;


        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            // Inflated without a parent, so the grid's layout params are applied when the item is
            // attached.
            View view = View.inflate(mContext, R.layout.view_item_recyclerview_pics_detail, null);
            MyAdapter.ViewHolder holder = new MyAdapter.ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            String imgUrl = picList.get(position);
            if (!TextUtils.isEmpty(imgUrl)) {
                // Shows the default image while loading and also when the load fails.
                Picasso.with(mContext).load(imgUrl).error(R.mipmap.default_taiji).placeholder(R.mipmap.default_taiji).into(holder.imgBoxingTeacherPic);
            }
        }

        @Override
        public int getItemCount() {
            return picList.size();
        }


        public void setMyItemClickListener(MyViewHolder.MyItemClickListener
                                                   myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }


        /**
         * Finds the single ImageView and leaves click dispatch to MyViewHolder with the listener
         * it receives.
         */
        class ViewHolder extends MyViewHolder {

            //拳师图片
            public ImageView imgBoxingTeacherPic;

            public ViewHolder(View itemView, MyViewHolder.MyItemClickListener
                    listener) {
                super(itemView, listener);
                imgBoxingTeacherPic = (ImageView) itemView.findViewById(R.id.img_boxing_teacher_pic);
            }
        }
    }
}
