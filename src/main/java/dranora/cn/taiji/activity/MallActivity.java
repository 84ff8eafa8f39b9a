/*
 * Builds the mall home screen: a horizontal strip of recommended goods in a RecyclerView above
 * five category grids, filled by separate server requests. initData sends six POST requests
 * through requestProductsList. Each response is parsed into MallBean objects, added to the list
 * chosen by its istj and productType arguments, and bound to the matching adapter. Tapping a
 * recommended item or a grid cell opens SingleGoodsActivity with the product's "ID"; tapping a
 * category header opens MallListActivity with a productType of 1 to 5. The response callbacks use
 * myAdapter and the grid views, so initView must have run before any response arrives.
 */
package dranora.cn.taiji.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.MyViewHolder;
import dranora.cn.taiji.bean.MallBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.StationaryGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item listener for the recommended strip and as the pull-to-refresh listener; it is
 * also passed to setOnClickListener, so header taps reach onClick below.
 */
public class MallActivity extends BaseActivity implements MyViewHolder.MyItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout rl_right;
    private Context mContext;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One grid per product type, in order 1 to 5; each gets its own MyBaseAdapter when its request
     * succeeds.
     */
    private StationaryGridView mClothesGridView, mBooksGridView, mMedicinesGridView, mSacrificeGridView, mOtherGridView;
    /**
     * Each category has both an rl_ and an ll_ view, and onClick maps both to the same
     * productType.
     */
    private RelativeLayout rl_clothes, rl_books, rl_medicines, rl_sacrifice, rl_other;
    private LinearLayout ll_clothes, ll_books, ll_medicines, ll_sacrifice, ll_other;

    private TextView mTvBottomOldPrice;

    @Override
    public int getLayoutID() {
        return R.layout.activity_mall;
    }

    @Override
    public void initView() {
        // Assigned first because initRecyclerViewState builds its layout manager with mContext,
        // and both adapters inflate rows with it.
        mContext = this;

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Creates myAdapter here, so it exists before any request is sent from initData; the
        // recommended branch of onResponse calls myAdapter.addAll.
        initRecyclerViewState();

        mClothesGridView = (StationaryGridView) findViewById(R.id.gridview_clothes);
        mBooksGridView = (StationaryGridView) findViewById(R.id.gridview_books);
        mMedicinesGridView = (StationaryGridView) findViewById(R.id.gridview_medicines);
        mSacrificeGridView = (StationaryGridView) findViewById(R.id.gridview_sacrifice);
        mOtherGridView = (StationaryGridView) findViewById(R.id.gridview_other);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // Only the spinner colours are set here; the refresh listener is attached in initListener.
        initSwipeRefreshLayou();

        ll_clothes = (LinearLayout) findViewById(R.id.ll_clothes);
        ll_books = (LinearLayout) findViewById(R.id.ll_books);
        ll_medicines = (LinearLayout) findViewById(R.id.ll_medicines);
        ll_sacrifice = (LinearLayout) findViewById(R.id.ll_sacrifice);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);

        rl_clothes = (RelativeLayout) findViewById(R.id.rl_clothes);
        rl_books = (RelativeLayout) findViewById(R.id.rl_books);
        rl_medicines = (RelativeLayout) findViewById(R.id.rl_medicines);
        rl_sacrifice = (RelativeLayout) findViewById(R.id.rl_sacrifice);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);

        // Runs last, after every view it attaches listeners to has been found.
        bindViewEvent();
    }

    private void initSwipeRefreshLayou() {
        // 设置下拉进度的主题颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * All five grid listeners work the same way: the tapped cell's MallBean comes from the grid's
     * adapter and its ID is passed on as a long extra named "ID".
     */
    private void bindViewEvent() {
        mClothesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because every grid's adapter is a MyBaseAdapter, whose getItem
                // returns the MallBean at that position.
                MallBean mallBean = (MallBean) parent.getAdapter().getItem(position);

                Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mallBean.ID);
                intentToSingleGoods.putExtras(bundle);
                startActivity(intentToSingleGoods);
            }
        });
        mBooksGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MallBean mallBean = (MallBean) parent.getAdapter().getItem(position);

                Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mallBean.ID);
                intentToSingleGoods.putExtras(bundle);
                startActivity(intentToSingleGoods);
            }
        });
        mMedicinesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MallBean mallBean = (MallBean) parent.getAdapter().getItem(position);

                Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mallBean.ID);
                intentToSingleGoods.putExtras(bundle);
                startActivity(intentToSingleGoods);
            }
        });
        mSacrificeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MallBean mallBean = (MallBean) parent.getAdapter().getItem(position);

                Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mallBean.ID);
                intentToSingleGoods.putExtras(bundle);
                startActivity(intentToSingleGoods);
            }
        });
        mOtherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MallBean mallBean = (MallBean) parent.getAdapter().getItem(position);

                Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mallBean.ID);
                intentToSingleGoods.putExtras(bundle);
                startActivity(intentToSingleGoods);
            }
        });

        // The ten header views all use this activity as their listener, so taps go to the switch
        // in onClick.
        ll_clothes.setOnClickListener(this);
        ll_books.setOnClickListener(this);
        ll_medicines.setOnClickListener(this);
        ll_sacrifice.setOnClickListener(this);
        ll_other.setOnClickListener(this);
        rl_clothes.setOnClickListener(this);
        rl_books.setOnClickListener(this);
        rl_medicines.setOnClickListener(this);
        rl_sacrifice.setOnClickListener(this);
        rl_other.setOnClickListener(this);
    }

    private void initRecyclerViewState() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 水平方向
        mRecyclerView.setLayoutManager(layoutManager);
        // The strip's own size does not change when items are added, so RecyclerView can skip
        // relayout of the parent.
        mRecyclerView.setHasFixedSize(true);//实现固定大小 提高性能

        // The adapter starts with a null list, so getItemCount returns 0 and the strip stays empty
        // until the recommended request succeeds.
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);
        // ViewHolder takes the listener when it is constructed, so it has to be set before any
        // rows are created; with no data yet, no rows exist at this point.
        myAdapter.setMyItemClickListener(this);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("商城");
        mImgBtnRight.setBackgroundResource(R.mipmap.gouwuche);

        // The cart icon is set but then hidden.
        mImgBtnRight.setVisibility(View.GONE);
    }

    //item 类型分别对应商品 1.衣帽 2.书籍 3.养身用品 4.祭祀用品 5.其他
    @Override
    public void initData() {
        // Recommended goods: page 0, size 10, istj 1; productType 0 is not sent because the type
        // is only appended when istj is 0. The next five calls fetch six items each for types 1 to
        // 5. Each call is an independent asynchronous request, so responses may arrive in any
        // order, and each one fills only its own list.
        requestProductsList(0, 10, 1, 0);
        requestProductsList(0, 6, 0, 1);
        requestProductsList(0, 6, 0, 2);
        requestProductsList(0, 6, 0, 3);
        requestProductsList(0, 6, 0, 4);
        requestProductsList(0, 6, 0, 5);

    }

    @Override
    public void initListener() {
        // rl_right is not in onClick's cases, so its taps reach dealOhterClick through the default
        // branch.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        rl_right.setOnClickListener(this);
    }


    @Override
    public void dealOhterClick(View v) {
        // Only the cart area is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_right:
                Intent intentToMallCar = new Intent(mContext, MallCarActivity.class);
                startActivity(intentToMallCar);
                break;
        }

    }

    @Override
    public void onClick(final View v) {
        // Back finishes the screen; the ten category views open the list screen with types 1 to 5;
        // any other id, such as rl_right, goes to dealOhterClick.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_clothes:

                actionActivity(1);

                break;
            case R.id.rl_books:
                actionActivity(2);
                break;
            case R.id.rl_medicines:
                actionActivity(3);
                break;
            case R.id.rl_sacrifice:
                actionActivity(4);
                break;
            case R.id.rl_other:
                actionActivity(5);
                break;

            case R.id.ll_clothes:
                actionActivity(1);
                break;
            case R.id.ll_books:
                actionActivity(2);
                break;
            case R.id.ll_medicines:
                actionActivity(3);
                break;
            case R.id.ll_sacrifice:
                actionActivity(4);
                break;
            case R.id.ll_other:
                actionActivity(5);
                break;


            default:
                dealOhterClick(v);
                break;
        }
    }

    /**
     * Opens the category list, passing the type as an int extra "productType" (1 clothing and
     * hats, 2 books, 3 health goods, 4 sacrificial goods, 5 other).
     */
    private void actionActivity(int productType) {
        Intent intent = new Intent(mContext, MallListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productType", productType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View v, long postion) {
        // The position indexes recommendList directly; this works because myAdapter.addAll was
        // given that same list object, so adapter positions and list indices match.
        MallBean mallBean = recommendList.get((int) postion);

        Intent intentToSingleGoods = new Intent(mContext, SingleGoodsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mallBean.ID);
        intentToSingleGoods.putExtras(bundle);
        startActivity(intentToSingleGoods);
    }

    /**
     * Filled only by onResponse; each list backs one adapter, and recommendList is the same object
     * that myAdapter shows.
     */
    private List<MallBean> recommendList = new ArrayList<>();
    private List<MallBean> clothesList = new ArrayList<>();
    private List<MallBean> booksList = new ArrayList<>();
    private List<MallBean> medicinesList = new ArrayList<>();
    private List<MallBean> sacrificeList = new ArrayList<>();
    private List<MallBean> otherList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Holds only the adapter created most recently; each grid keeps its own instance through
     * setAdapter.
     */
    private MyBaseAdapter myBaseAdapter;

    @Override
    public void onRefresh() {
        // Only hides the refresh spinner; no request is sent again.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Adapter for the horizontal recommended strip; rows show the sell price, the struck-through
     * market price and the image, and taps go through MyViewHolder to the listener set below.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private MyViewHolder.MyItemClickListener myItemClickListener = null;
        private List<MallBean> mList;

        public void addAll(List<MallBean> list) {
            // Keeps the caller's list object rather than copying it, then redraws every row.
            mList = list;
            notifyDataSetChanged();
        }

        class ViewHolder extends MyViewHolder {
            public TextView item_price;
            public TextView item_old_price;
            public ImageView item_img;

            public ViewHolder(View itemView, MyViewHolder.MyItemClickListener listener) {
                super(itemView, listener);

                item_price = (TextView) itemView.findViewById(R.id.item_price);
                item_old_price = (TextView) itemView.findViewById(R.id.item_old_price);
                item_img = (ImageView) itemView.findViewById(R.id.item_img);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's own layout parameters from the XML are not
            // applied against the RecyclerView.
            View view = View.inflate(mContext, R.layout.view_item_recyclerview_mall, null);
            ViewHolder holder = new ViewHolder(view, myItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // getItemCount is already 0 when the list is null or empty, so this guard only
            // protects against a direct call.
            if (mList != null && mList.size() > 0) {
                MallBean mallBean = mList.get(position);

                holder.item_price.setText("￥" + String.valueOf(mallBean.SellPrice));
                holder.item_old_price.setText("￥" + String.valueOf(mallBean.MarketPrice));
                // Draws a line through the market price so it reads as the old price next to the
                // sell price.
                holder.item_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // With a null or empty URL no image request is made and the view keeps whatever it
                // showed before.
                if (mallBean.ImgUrl != null && !mallBean.ImgUrl.equals("")) {
                    Picasso.with(mContext).load(mallBean.ImgUrl).placeholder
                            (R.mipmap.icon_placeholder).error(R.mipmap.icon_placeholder).into(holder.item_img);
                }
            }

        }

        @Override
        public int getItemCount() {
            // A null or empty list gives 0 rows.
            return mList != null && mList.size() > 0 ? mList.size() : 0;
        }

        public void setMyItemClickListener(MyViewHolder.MyItemClickListener myItemClickListener) {
            this.myItemClickListener = myItemClickListener;
        }

    }

    /**
     * Grid adapter for one category list. getItem returns the MallBean that the grid click
     * handlers cast, and getItemId is just the position.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private List<MallBean> uList;

        public MyBaseAdapter(List<MallBean> uList) {
            this.uList = uList;
        }

        @Override
        public int getCount() {
            return uList.size();
        }

        @Override
        public Object getItem(int position) {
            return uList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a cell and stores its views in a Holder on the view's tag only when no
            // recycled view is offered; a recycled cell reuses the tagged Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.view_item_common_gridview_mall, null);

                holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_price = (TextView) convertView.findViewById(R.id.item_price);
                holder.item_old_price = (TextView) convertView.findViewById(R.id.item_old_price);
                // Set once when the cell is created, because the strike-through stays on the
                // reused view.
                holder.item_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MallBean currentItem = uList.get(position);

            if (currentItem.ImgUrl != null && !currentItem.ImgUrl.equals("")) {
                Picasso.with(mContext).load(currentItem.ImgUrl)
                        .placeholder(R.mipmap.icon_placeholder).error(R.mipmap.icon_placeholder).into(holder.item_img);
            }

            // Title, sell price and market price are written on every call, so a recycled cell
            // never shows the previous item's text.
            holder.item_name.setText(currentItem.Title);
            holder.item_price.setText("￥" + String.valueOf(currentItem.SellPrice));
            holder.item_old_price.setText("￥" + String.valueOf(currentItem.MarketPrice));

            return convertView;
        }

        class Holder {
            TextView item_price;
            TextView item_name;
            TextView item_old_price;
            ImageView item_img;
        }
    }


    // ////////////////////////////////////////////////////////////////////////////
    // 访问网络
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * 方法功能: * istj :是否要推荐商品 * productType ==1 衣帽
     */
    private void requestProductsList(int pageIndex, int pageSize, int istj, int productType) {
        // Builds the plain-text payload: the result of AppContext.firstGetData, then each field
        // name prefixed with the marker "ZICBDYC" and its value appended directly. For example,
        // page 0, size 6, istj 0, type 2 gives that prefix followed by
        // "ZICBDYCPageIndex=0ZICBDYCPageSize=6ZICBDYCISTJ=0ZICBDYCProductType=2".
        String str = AppContext.firstGetData(mContext);
        StringBuilder postStr = new StringBuilder(str);
        postStr.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCISTJ=").append(istj);
        // The product type is sent only for category requests; a recommended request (istj 1)
        // leaves it out.
        if (istj == 0) {
            postStr.append("ZICBDYCProductType=").append(productType);
        }
        // Encodes the whole payload with DESUtil under a fixed key string; the result becomes the
        // "Datas" form field.
        String datas = DESUtil.encode("CHANGEME", postStr.toString());
        LogUtils.showLog("DEV", "LoginActivity加密" + datas);
        // Removes carriage returns and line feeds from the encoded text so the form value is a
        // single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("DEV", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post().url(NetUtils.BASE_URL + NetUtils.MALL_SITE_PRODUCTS_LIST)
                .addParams("Datas", datas);

        // newIntance is called with the context right before the token is read for the "Token"
        // field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        //显示加载框
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("努力加载中,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the lists and adapters are left as they were and a
                        // network error toast is shown.
                        LoadingUtils.dismiss();
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingUtils.dismiss();
                        LogUtils.showLog("mrrlb", "推荐商品，商品列表>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A false or missing "Success" changes nothing and shows no message.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    MallBean mallBean = new MallBean();
                                    JSONObject productJsonObject = jsonData.optJSONObject(i);
                                    mallBean.ID = productJsonObject.optLong("ID");
                                    mallBean.SellPrice = productJsonObject.optDouble("SellPrice");
                                    mallBean.MarketPrice = productJsonObject.optDouble("MarketPrice");
                                    mallBean.Title = productJsonObject.optString("Title");
                                    // The server sends a relative image path, which is prefixed
                                    // with the base image URL.
                                    mallBean.ImgUrl = NetUtils.BASE_IMAGE_URL + productJsonObject.optString("ImgUrl");

                                    // istj 1 takes priority over productType; with istj 0 and a
                                    // type outside 1 to 5, the product is parsed but added to no
                                    // list.
                                    if (istj == 1) {
                                        recommendList.add(mallBean);
                                    } else if (productType == 1) {
                                        clothesList.add(mallBean);
                                    } else if (productType == 2) {
                                        booksList.add(mallBean);
                                    } else if (productType == 3) {
                                        medicinesList.add(mallBean);
                                    } else if (productType == 4) {
                                        sacrificeList.add(mallBean);
                                    } else if (productType == 5) {
                                        otherList.add(mallBean);
                                    }
                                }
                                // The recommended list is pushed into the existing myAdapter and
                                // set on the strip again; each category gets a new MyBaseAdapter
                                // over its list, which replaces the grid's previous adapter.
                                if (istj == 1) {
                                    myAdapter.addAll(recommendList);
                                    mRecyclerView.setAdapter(myAdapter);
                                } else if (productType == 1) {
                                    myBaseAdapter = new MyBaseAdapter(clothesList);
                                    mClothesGridView.setAdapter(myBaseAdapter);
                                } else if (productType == 2) {
                                    myBaseAdapter = new MyBaseAdapter(booksList);
                                    mBooksGridView.setAdapter(myBaseAdapter);
                                } else if (productType == 3) {
                                    myBaseAdapter = new MyBaseAdapter(medicinesList);
                                    mMedicinesGridView.setAdapter(myBaseAdapter);
                                } else if (productType == 4) {
                                    myBaseAdapter = new MyBaseAdapter(sacrificeList);
                                    mSacrificeGridView.setAdapter(myBaseAdapter);
                                } else if (productType == 5) {
                                    myBaseAdapter = new MyBaseAdapter(otherList);
                                    mOtherGridView.setAdapter(myBaseAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showNetErrorToast(mContext);
                        }
                    }

                });
    }

}
