/*
 * Hosts three swipeable tabs for lineages, lineage holders and memorial halls, and keeps the top
 * bar's title, menu button, address button and search box in step with the selected page. The menu
 * button opens a popup grid of lineages that is fetched from the server, with a leading "全部" entry
 * added by hand. Picking a grid cell sets a lineage filter on the child fragment of the current
 * page and makes it reload from page index 0. fragmentList and tabTitles are kept in the same
 * order, so tab index, page index and fragment match.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.SearchInheritPersonActivity;
import dranora.cn.taiji.activity.SearchMemoryHallActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.InheritBean;
import dranora.cn.taiji.dialog.SelectAddressDialog;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InheritFragment  extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout mRlTop;
    private TextView mTvTitle;
    private RelativeLayout mRlMenu;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragmentList;
    private MyFragmentAdapter myFragmentAdapter;
    private InheritInInheritFragment inheritInInheritFragment;
    private MemoryHallFragment memoryHallFragment;
    private InheritpersonFragment inheritpersonFragment;
    /**
     * Filled by requestInheritList with a placeholder at index 0 followed by the server entries,
     * so a grid position is also an index into this list.
     */
    List<InheritBean> inheritBeanList = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private GridView mGridView;
    private SelectAddressDialog selectAddressDialog;
    private RelativeLayout mRlAddress;
    private LinearLayout mLlSearchRoot;
    private LinearLayout mLlSearch;
    private TextView mTvSearche;
    /**
     * Set only by onPageSelected; onClick uses it to decide which search activity to open.
     */
    private int currentPosition = 0;

    @Override
    public int getLyoutId() {
        return R.layout.fragment_inherit;
    }

    @Override
    public void initView(View view) {
        mRlTop = (RelativeLayout) view.findViewById(R.id.rl_top);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mRlMenu = (RelativeLayout) view.findViewById(R.id.rl_right);
        mRlAddress = (RelativeLayout) view.findViewById(R.id.rl_left);
        // initTitle later sets this to INVISIBLE, and onPageSelected shows it only on the
        // lineage-holder page, so an address choice only ever reaches inheritpersonFragment.
        mRlAddress.setVisibility(View.GONE);
        mTableLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);
        // Creates mGridView, which initListener needs when it attaches the item click listener, so
        // this call must come before initListener runs.
        initPopuWindow();
        //搜索相关属性及搜索按钮
        mLlSearchRoot = (LinearLayout) view.findViewById(R.id.ll_search_root);
        mLlSearch = (LinearLayout) view.findViewById(R.id.ll_search);
        mTvSearche = (TextView) view.findViewById(R.id.tv_search);

    }

    private void initPopuWindow() {
        View popView = View.inflate(mContext, R.layout.view_popup_window_inherit, null);
        //创建pw
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //pw具备获取点击事件能力（传递事件给pw子控件）
        mPopupWindow.setTouchable(true);
        //获取焦点
        mPopupWindow.setFocusable(true);
        //点击空白地方可以关闭pw
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The background drawable together with outside-touch lets a tap outside the popup close
        // it.
        mPopupWindow.setOutsideTouchable(true);
        //设置pw动画
        mPopupWindow.setAnimationStyle(R.style.popupwindowAnim);
        //获取GridView,并设置数据
        mGridView = (GridView) popView.findViewById(R.id.gridview);
        // Starts loading the grid data as soon as the popup is built; onClick on the menu button
        // fetches it again if no adapter has been set by then.
        requestInheritList();
    }

    @Override
    public void initListener() {
        mViewPager.addOnPageChangeListener(this);
        mRlMenu.setOnClickListener(this);
        mLlSearch.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mRlAddress.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //初始化标题的相关维持
        initTitle();
        //初始化TableLayout的标题
        initTabTitles();
        //初始化几个碎片的数据
        initFragmentListAndSetAdapter();
    }

    private void initTabTitles() {
        tabTitles.add("传承");
        tabTitles.add("传承人");
        tabTitles.add("纪念馆");
    }


    private void initTitle() {
        mTvTitle.setText("传承");
        mRlMenu.setVisibility(View.GONE);
        mRlAddress.setVisibility(View.INVISIBLE);
        mLlSearchRoot.setVisibility(View.GONE);
    }

    /**
     * The fragments are added in the same order as tabTitles (index 0 lineage, 1 holders, 2
     * memorial halls); onPageSelected, onItemClick and onClick all rely on these fixed indices.
     */
    private void initFragmentListAndSetAdapter() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        inheritInInheritFragment = new InheritInInheritFragment();
        memoryHallFragment = new MemoryHallFragment();
        inheritpersonFragment = new InheritpersonFragment();
        fragmentList.add(inheritInInheritFragment);
        fragmentList.add(inheritpersonFragment);
        fragmentList.add(memoryHallFragment);
        if (myFragmentAdapter == null) {
            // The adapter is built on the child fragment manager because the pages are nested
            // inside this fragment.
            myFragmentAdapter = new MyFragmentAdapter(getChildFragmentManager());
        }
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(myFragmentAdapter);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch sets the title, menu, search box and address button for one tab; for
        // example, position 2 shows the menu and the "搜索纪念馆" search hint but hides the address
        // button.
        currentPosition = position;
        if (position == 0) {
            mTvTitle.setText("传承");
            mRlMenu.setVisibility(View.GONE);
            mLlSearchRoot.setVisibility(View.GONE);
            mRlAddress.setVisibility(View.GONE);
        } else if (position == 1) {
            mTvTitle.setText("传承人");
            mRlMenu.setVisibility(View.VISIBLE);
            mLlSearchRoot.setVisibility(View.VISIBLE);
            mTvSearche.setText("搜索传承人");
            mRlAddress.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            mTvTitle.setText("纪念馆");
            mRlMenu.setVisibility(View.VISIBLE);
            mLlSearchRoot.setVisibility(View.VISIBLE);
            mTvSearche.setText("搜索纪念馆");

            mRlAddress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The grid filters whichever page is showing; on page 0 no fragment is touched and only
        // the popup is closed.
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem == 1) {
            // The page index is reset to 0 before the reload so the filtered list starts from its
            // first page.
            inheritpersonFragment.setPageIndex(0);
            if (position == 0) {
                // Grid cell 0 is the "全部" placeholder, so the filter is set to id 0 instead of
                // reading the placeholder bean.
                inheritpersonFragment.setInheritId(0);
                inheritpersonFragment.requestTotalBoxingTeacher("first");
            } else {
                // Cell positions line up with list indices because of the placeholder, e.g.
                // tapping cell 3 picks inheritBeanList.get(3), the third entry returned by the
                // server.
                InheritBean inheritBean = inheritBeanList.get(position);
                inheritpersonFragment.setInheritId(inheritBean.id);
                inheritpersonFragment.requestTotalBoxingTeacher("first");
            }
        } else if (currentItem == 2) {
            memoryHallFragment.setPageIndex(0);
            if (position == 0) {
                memoryHallFragment.setInheritId(0);
                memoryHallFragment.requestMemoryHallList("first");
            } else {
                InheritBean inheritBean = inheritBeanList.get(position);
                memoryHallFragment.setInheritId(inheritBean.id);
                memoryHallFragment.requestMemoryHallList("first");
            }
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    // A null adapter means no successful response has arrived yet, so the list is
                    // requested again before the popup opens; the popup still opens at once and
                    // fills in when the response comes.
                    if (mGridView.getAdapter() == null) {
                        requestInheritList();
                    }
                    mPopupWindow.showAsDropDown(mRlTop);
                }
                break;
            case R.id.rl_left://展示选择地区对话框
                if (selectAddressDialog == null) {
                    selectAddressDialog = new SelectAddressDialog(mContext);
                }
                // The listener is replaced on every click, so it always calls back into the
                // current inheritpersonFragment.
                selectAddressDialog.setOnAddressSelectedListener(new SelectAddressDialog.OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelectedListener(int proviceID, int cityId) {
                        // Only the province id is applied; the holder list is reset to page index
                        // 0 and reloaded.
                        inheritpersonFragment.setPageIndex(0);
                        inheritpersonFragment.provinceId = proviceID;
                        inheritpersonFragment.requestTotalBoxingTeacher("first");
                        selectAddressDialog.dismiss();
                    }
                });
                selectAddressDialog.show(mRlTop);
                break;
            case R.id.ll_search:
                // On page 0 the search box is hidden by onPageSelected, so neither branch runs
                // there.
                if (currentPosition == 1) {
                    Intent intentToSearchInherit = new Intent(mContext, SearchInheritPersonActivity.class);
                    startActivity(intentToSearchInherit);
                } else if(currentPosition == 2){
                    Intent intentToSearch = new Intent(mContext, SearchMemoryHallActivity.class);
                    startActivity(intentToSearch);
                }
                break;
        }
    }

    private void requestInheritList() {
        // The request body is the device parameters followed by the paging fields, e.g. device
        // parameters plus "ZICBDYCPageIndex=0ZICBDYCPageSize=100", asking for up to 100 entries in
        // a single page.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(0).append("ZICBDYCPageSize=").append(100);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Carriage returns and line feeds are removed from the encoded text before it is sent as
        // the Datas form field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        //Datas加密
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.INHERIT_LIST).addParams("Datas", datas);

        // newIntance is called with the context before getToken reads the stored token that is
        // sent as the Token field.
        SPUtils.newIntance(mContext);
        String token = SPUtils.getToken();
        builder.addParams("Token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("mrrlb", "获取传承数据失败>>>" + e);
                // On a network error the grid keeps its previous adapter, or none, and the user
                // sees a network error toast.
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "获取到的传承数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // Nothing in the list or grid changes unless the response reports Success as
                    // true.
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // The list is cleared before refilling so a repeated request does not
                        // append duplicates; the empty bean added next is the "全部" cell.
                        inheritBeanList.clear();
                        inheritBeanList.add(new InheritBean());//第0项为"全部"
                        // A missing JsonData array leaves only the placeholder, so the grid then
                        // shows just the "全部" cell.
                        for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                            JSONObject inheritBeanJsonObject = jsonData.optJSONObject(i);
                            InheritBean inheritBean = new InheritBean();
                            inheritBean.contentMemo = inheritBeanJsonObject.optString("ContentMemo");
                            inheritBean.imgUrl = inheritBeanJsonObject.optString("FounderImgUrl");
                            inheritBean.id = inheritBeanJsonObject.optInt("ID");
                            inheritBean.martialArtName = inheritBeanJsonObject.optString("MartialArtName");
                            inheritBeanList.add(inheritBean);
                        }
                        LogUtils.showLog("mrrlb", "纪念馆的POPWINDOW的数据>>>" + inheritBeanList.toString());
                        // A fresh adapter is set on every successful response, which also makes
                        // the null-adapter check in onClick false from then on.
                        mGridView.setAdapter(new MyAdapter(inheritBeanList));
                        memoryHallFragment.setInheritId(0);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the list may already have been cleared
                    // at this point, but the grid adapter is not replaced.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the prebuilt instances from fragmentList instead of creating pages on demand, so the
     * fields that hold the fragments refer to the ones shown in the pager.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from tabTitles by the same index as the fragments, which is why both
            // lists must keep the same order.
            return tabTitles.get(position);
        }
    }


    /**
     * Caches the icon and name views of a grid cell so a recycled cell does not look them up
     * again.
     */
    private class ViewHolder {
        private View view;
        private CircleImageView imgHeadIcon;
        private TextView tvName;

        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgHeadIcon = (CircleImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    private class MyAdapter extends DefaultBaseAdapter<InheritBean> {

        public MyAdapter(List<InheritBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // A recycled cell reuses the holder stored in its tag; a new cell is inflated and
            // given a holder.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_gridview_item_inherit, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            //绑定数据
            InheritBean inheritBean = datas.get(position);
            // Position 0 is the placeholder with no image URL, so it gets a local icon and the
            // "全部" label.
            if (position == 0) {
                holder.imgHeadIcon.setImageResource(R.mipmap.memory_hall_all);
                holder.tvName.setText("全部");
            } else {
                // Other cells load the founder image by URL and fall back to the default head icon
                // if loading fails.
                Picasso.with(mContext).load(inheritBean.imgUrl).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
                holder.tvName.setText(inheritBean.martialArtName);
            }
            return view;
        }
    }
}
