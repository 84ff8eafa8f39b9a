/*
 * Shows a two-column, paged grid of mall products for one product type and opens a product's
 * detail screen when it is tapped. initView reads the "productType" extra and sets up the
 * PullToLoadView, whose callback sends both refresh and load-more to requestProductsList. That
 * method packs the paging fields into one string, DES-encodes it and posts it with the saved
 * token. Its response callback parses JsonData into MallBean items and appends them to MyAdapter.
 * It also updates nextPage, isLoading and isHasLoadedAll, which the pull view reads through the
 * callback to decide whether another load may start. initTitle picks the title from productType,
 * so it depends on the value initView reads.
 */
package dranora.cn.taiji.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.MallBean;
import dranora.cn.taiji.pullloadview.PullCallback;
import dranora.cn.taiji.pullloadview.PullToLoadView;
import dranora.cn.taiji.utils.DESUtil;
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

/**
 * 商圈的商品列表
 */

public class MallListActivity extends BaseActivity implements MyViewHolder.MyItemClickListener {
    /**
     * Set to the activity itself; the adapter, the Picasso loads and every Intent below use it as
     * their Context.
     */
    private Context mContext;
    private ImageButton mImgBtnRight;
    private TextView mTvTitle;
    private PullToLoadView mPullToLoadView;
    private RecyclerView mRecyclerView;
    private MyAdapter adapter;
    /**
     * 当前加载状态，true为正在加载，false为加载完成，防止多次加载
     */
    private boolean isLoading = false;
    /**
     * 加载完所有数据后再上拉的时候控制不再加载的变量，默认为false，即还有数据可以加载
     */
    private boolean isHasLoadedAll = false;

    /**
     * Page index for the next load-more request; it starts at 0 and moves on only when a full page
     * arrives. For example, with PageSize 10, page 0 returning 10 items sets it to 1; if page 1
     * then returns 4 items, it stays 1 and isHasLoadedAll becomes true instead.
     */
    private int nextPage;
    /**
     * Items requested per page; it is also the threshold in onResponse that decides whether the
     * server has run out of data.
     */
    private int PageSize = 10;

    private RelativeLayout rl_right;
    /**
     * Taken from the launching Intent; it picks the title in initTitle and is sent to the server
     * as ProductType on every page request.
     */
    private int productType;
    /**
     * Replaced with a new list on each successful response, so it only ever holds the last page
     * parsed; the adapter keeps its own running list.
     */
    private List<MallBean> mallBeanList = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_mall_list;
    }

    @Override
    public void initView() {
        mContext = this;
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mPullToLoadView = (PullToLoadView) findViewById(R.id.pullToLoadView);
        // Read before initRecyclerViewState so that the first load, started at the end of that
        // method, already has the product type to send.
        productType = getIntent().getExtras().getInt("productType");
        initRecyclerViewState();
    }

    private void initRecyclerViewState() {
        mRecyclerView = mPullToLoadView.getRecyclerView();
        // Two columns per row; the adapter supplies one cell per MallBean.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MyAdapter();
        mRecyclerView.setAdapter(adapter);
        mPullToLoadView.isLoadMoreEnabled(true);
        mPullToLoadView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Load-more asks for nextPage, which onResponse only moves forward after a full
                // page.
                requestProductsList(nextPage, PageSize, productType);
            }

            @Override
            public void onRefresh() {
                // A refresh empties the grid and clears the end-of-data flag before asking again
                // for page 0, so the new first page replaces the old items instead of being
                // appended after them.
                adapter.clear();
                isHasLoadedAll = false;
                requestProductsList(0, PageSize, productType);
            }

            @Override
            public boolean isLoading() {
                Log.e("main activity", "main isLoading:" + isLoading);
                // Polled by the pull view; it stays true from the start of requestProductsList
                // until one of its callbacks finishes, which keeps overlapping requests for the
                // same page from starting.
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return isHasLoadedAll;
            }
        });
        adapter.setMyItemClickListener(this);
        // Called last, once the layout manager, adapter, callback and item click listener are all
        // attached.
        mPullToLoadView.initLoad();
    }

    @Override
    public void initTitle() {
        // Types 1 to 5 each have a fixed title; any other value, including 0 from a missing extra,
        // leaves the title text as it is in the layout.
        if (productType == 1) {
            mTvTitle.setText("太极服饰");
        } else if (productType == 2) {
            mTvTitle.setText("古谱书籍");
        } else if (productType == 3) {
            mTvTitle.setText("四大怀药");
        } else if (productType == 4) {
            mTvTitle.setText("祭奠用品");
        } else if (productType == 5) {
            mTvTitle.setText("其他");
        }

        // The cart icon is set but the button is hidden; the cart screen is reached through the
        // rl_right case in dealOhterClick.
        mImgBtnRight.setBackgroundResource(R.mipmap.gouwuche);
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {

            case R.id.rl_right:
                Intent intentToMallCar = new Intent(mContext, MallCarActivity.class);
                startActivity(intentToMallCar);
                break;
        }
    }

    @Override
    public void onItemClick(View view, final long postion) {
        // The position is cast to an int index into the adapter's own list, and only the product
        // ID is passed on, under the key "ID".
        MallBean mallBean = adapter.getItemData((int) postion);
        Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mallBean.ID);
        intentToSingleGoods.putExtras(bundle);
        startActivity(intentToSingleGoods);
    }

    /**
     * 商品列表
     *
     * @param pageIndex
     * @param pageSize
     * @param productType
     */
    private void requestProductsList(final int pageIndex, final int pageSize, int productType) {
        // Marked busy before the request is built, and cleared only in onError or in each branch
        // of onResponse.
        isLoading = true;
        if (isHasLoadedAll) {
            Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
        }
        // The device parameters come first, then each field is appended with a "ZICBDYC" marker in
        // front of it and ISTJ fixed at 0. For example, page 2, size 10 and type 3 append
        // "ZICBDYCPageIndex=2ZICBDYCPageSize=10ZICBDYCISTJ=0ZICBDYCProductType=3".
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=")
                .append(pageIndex)
                .append("ZICBDYCPageSize=")
                .append(pageSize)
                .append("ZICBDYCISTJ=")
                .append(0)
                .append("ZICBDYCProductType=")
                .append(productType);
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Carriage returns and line feeds are stripped from the encoded text so that it is posted
        // as a single-line "Datas" value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Called before SPUtils.getToken() in the request below, which sends the saved token
        // alongside the encoded data.
        SPUtils.newIntance(mContext);
        OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.MALL_SITE_PRODUCTS_LIST)
                .addParams("Datas", datas).addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the pull view's indicator is stopped and isLoading
                        // is cleared, so a later pull can try the same page again; nextPage is not
                        // changed.
                        ToastUtils.showNetErrorToast(mContext);
                        mPullToLoadView.setComplete();
                        isLoading = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","推荐商品，商品列表>>>"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean gives false when "Success" is missing, so that case goes
                            // to the else branch and nothing is added.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                mallBeanList = new ArrayList<>();
                                for (int i = 0; i < jsonData.length(); i++) {
                                    MallBean mallBean = new MallBean();
                                    JSONObject productJsonObject = jsonData.optJSONObject(i);
                                    // Missing fields fall back to the org.json defaults: 0 for the
                                    // ID, NaN for the prices and an empty title. The image path is
                                    // always prefixed with BASE_IMAGE_URL.
                                    mallBean.ID = productJsonObject.optLong("ID");
                                    mallBean.SellPrice = productJsonObject.optDouble("SellPrice");
                                    mallBean.MarketPrice = productJsonObject.optDouble("MarketPrice");
                                    mallBean.Title = productJsonObject.optString("Title");
                                    mallBean.ImgUrl = NetUtils.BASE_IMAGE_URL + productJsonObject.optString("ImgUrl");
                                    mallBeanList.add(mallBean);
                                }
                                // The new page is appended after the items already shown, since
                                // the adapter's add() never clears its list.
                                adapter.add(mallBeanList);
                                mPullToLoadView.setComplete();
                                isLoading = false;
                                // A short page, such as 4 items when 10 were asked for, means the
                                // end has been reached. A page exactly PageSize long advances
                                // nextPage, so the next pull asks for the page after it.
                                if (mallBeanList.size() < pageSize) {
                                    isHasLoadedAll = true;
                                } else {
                                    nextPage = pageIndex + 1;
                                }
                            } else {
                                // When the server reports failure, nothing is added and only the
                                // loading state is reset.
                                mPullToLoadView.setComplete();
                                isLoading = false;
                            }
                        } catch (JSONException e) {
                            // A malformed response is handled the same way as a failure, so the
                            // pull view is never left waiting.
                            e.printStackTrace();
                            mPullToLoadView.setComplete();
                            isLoading = false;
                        }
                    }
                });
    }

    /**
     * Holds every page loaded so far in mList and binds one MallBean per grid cell; each holder it
     * creates gets the activity as its click listener.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private MyViewHolder.MyItemClickListener myItemClickListener = null;
        private List<MallBean> mList = new ArrayList<MallBean>();

        public MyAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the cell's size comes from the grid layout manager
            // rather than from root layout params.
            View view = View.inflate(mContext, R.layout.view_item_common_gridview_mall, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (mList != null && mList.size() > 0) {
                MallBean mallBean = mList.get(position);
                // Prices are shown as "￥" followed by the double's default text, so 12.5 appears
                // as "￥12.5". setFlags below replaces the old-price paint's whole flag set with
                // strike-through only.
                holder.item_price.setText("￥"+String.valueOf(mallBean.SellPrice));
                holder.item_old_price.setText("￥"+String.valueOf(mallBean.MarketPrice));
                holder.item_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Picasso runs only when an image URL is present; the placeholder is shown while
                // loading and also when the load fails.
                if (mallBean.ImgUrl != null && !mallBean.ImgUrl.equals("")) {
                    Picasso.with(mContext).load(mallBean.ImgUrl).placeholder(R.mipmap.icon_placeholder).error(R.mipmap.icon_placeholder).into(holder.item_img);
                }
                holder.item_name.setText(mallBean.Title);
            }
        }

        /**
         * Items are appended in server order, and the whole set is redrawn once per call; a null
         * or empty list changes nothing and triggers no redraw.
         */
        public void add(List<MallBean> list) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    mList.add(list.get(i));
                }
                notifyDataSetChanged();
            }
        }

        public void clear() {
            mList.clear();
            notifyDataSetChanged();
        }

        /**
         * Throws IndexOutOfBoundsException if the index is outside the loaded items; onItemClick
         * relies on the clicked position still being in range.
         */
        public MallBean getItemData(int i) {
            return mList.get(i);
        }

        @Override
        public int getItemCount() {
            return mList != null && mList.size() > 0 ? mList.size() : 0;
        }

        /**
         * Each holder keeps the listener it was given when created, so this has to be set before
         * any holder is made for the clicks to reach onItemClick.
         */
        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

        /**
         * Looks up the four cell views once, so rebinding a recycled cell does not repeat the
         * findViewById calls.
         */
        class ViewHolder extends MyViewHolder {
            public TextView item_price, item_old_price, item_name;
            public ImageView item_img;

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView, listener);
                item_price = (TextView) itemView.findViewById(R.id.item_price);
                item_old_price = (TextView) itemView.findViewById(R.id.item_old_price);
                item_img = (ImageView) itemView.findViewById(R.id.item_img);
                item_name = (TextView) itemView.findViewById(R.id.item_name);

            }
        }
    }
}
