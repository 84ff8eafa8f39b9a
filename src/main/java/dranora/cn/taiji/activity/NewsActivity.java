/*
 * Shows news in five categories (all, kungfu, train, match and theory) as five fragments stacked
 * in one container, with each switch showing one and hiding the other four. The "flag" intent
 * extra picks the starting category in initFragment. A popup under the right-hand title button
 * lets the user switch later through dealOhterClick, which also sets the title to the tapped
 * label. The fragments are added once under fixed tags and looked up by those tags when the
 * FragmentManager already holds them. initFragment writes mTvTitle, so it needs initView to have
 * run first.
 */
package dranora.cn.taiji.activity;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.AllNewsFragment;
import dranora.cn.taiji.fragment.KungfuNewsFragment;
import dranora.cn.taiji.fragment.MatchNewsFragment;
import dranora.cn.taiji.fragment.TheoryFragment;
import dranora.cn.taiji.fragment.TrainNewsFragment;

/**
 * 这里做了5个Fragment 通过show/hide切换显示
 */
public class NewsActivity extends BaseActivity {

    private RelativeLayout mLlTop;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;

    private FrameLayout mFlContainer;
    private RelativeLayout mRlRight;
    private TextView mTvRight;


    /**
     * The five category fragments; every switch is one transaction that shows one and hides the
     * rest.
     */
    private AllNewsFragment allNewsFragment;
    private KungfuNewsFragment kungfuNewsFragment;
    private TrainNewsFragment trainNewsFragment;
    private MatchNewsFragment matchNewsFragment;
    private TheoryFragment theoryFragment;

    private FragmentManager fragmentManager;

    /**
     * Category menu shown under mRlRight, holding the five labels looked up in initPopuWindow.
     */
    private PopupWindow mPopupWindow;

    private TextView mTvAll;
    private TextView mTvKungfu;
    private TextView mTvTrain;
    private TextView mTvMatch;
    private TextView mTvTheory;

    @Override
    public int getLayoutID() {
        return R.layout.activity_news;
    }

    @Override
    public void initView() {
        mLlTop = (RelativeLayout) findViewById(R.id.ll_top);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mFlContainer = (FrameLayout) findViewById(R.id.fl_container);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        initPopuWindow();
    }

    private void initPopuWindow() {
        View popView = View.inflate(mContext, R.layout.view_popup_window_news, null);
        // Sized to its content; focusable so it takes touches and key input while it is open.
        mPopupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams
                .WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // Setting a background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        mTvAll = (TextView) popView.findViewById(R.id.tv_all);
        mTvKungfu = (TextView) popView.findViewById(R.id.tv_kungfu);
        mTvTrain = (TextView) popView.findViewById(R.id.tv_train);
        mTvMatch = (TextView) popView.findViewById(R.id.tv_match);
        mTvTheory = (TextView) popView.findViewById(R.id.tv_theory);
        // dealOhterClick switches on these label ids to pick the category.
        mTvAll.setOnClickListener(this);
        mTvKungfu.setOnClickListener(this);
        mTvTrain.setOnClickListener(this);
        mTvMatch.setOnClickListener(this);
        mTvTheory.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        mTvRight.setText("更多");
    }

    @Override
    public void initData() {
        /**
         * flag为1显示赛事fragment
         * flag为2显示理论fragment 其他显示全部
         */
        int flag = getIntent().getIntExtra("flag", -1);
        initFragment(flag);
    }

    private void initFragment(int flag) {
        fragmentManager = getSupportFragmentManager();
        // If the tagged all fragment already exists, as when the FragmentManager has restored the
        // activity's fragments, the others are fetched by tag instead of being added a second
        // time.
        allNewsFragment = (AllNewsFragment) fragmentManager.findFragmentByTag("all");
        if (allNewsFragment != null) {
            kungfuNewsFragment = (KungfuNewsFragment) fragmentManager.findFragmentByTag("kungfu");
            trainNewsFragment = (TrainNewsFragment) fragmentManager.findFragmentByTag("train");
            matchNewsFragment = (MatchNewsFragment) fragmentManager.findFragmentByTag("match");
            theoryFragment = (TheoryFragment) fragmentManager.findFragmentByTag("theory");
        } else {
            allNewsFragment = new AllNewsFragment();
            kungfuNewsFragment = new KungfuNewsFragment();
            trainNewsFragment = new TrainNewsFragment();
            matchNewsFragment = new MatchNewsFragment();
            theoryFragment = new TheoryFragment();

            // All five are added in a single commit, so the show and hide calls that follow find
            // them attached.
            fragmentManager.beginTransaction().add(R.id.fl_container, allNewsFragment, "all").add(R.id
                    .fl_container, kungfuNewsFragment, "kungfu").add(R.id.fl_container, trainNewsFragment, "train")
                    .add(R.id.fl_container, matchNewsFragment, "match").add(R.id.fl_container, theoryFragment,
                    "theory").commit();
        }
        if (flag == 1) { //显示赛事界面
            mTvTitle.setText("赛事");
            fragmentManager.beginTransaction().show(matchNewsFragment).hide(kungfuNewsFragment).hide
                    (trainNewsFragment).hide(allNewsFragment).hide(theoryFragment).commit();

        } else if (flag == 2) { //显示理论界面
            mTvTitle.setText("理论");
            fragmentManager.beginTransaction().show(theoryFragment).hide(kungfuNewsFragment).hide
                    (trainNewsFragment).hide(matchNewsFragment).hide(allNewsFragment).commit();
        } else { //没有标记 显示全部
            mTvTitle.setText("全部");
            fragmentManager.beginTransaction().show(allNewsFragment).hide(kungfuNewsFragment).hide
                    (trainNewsFragment).hide(matchNewsFragment).hide(theoryFragment).commit();
        }
    }

    @Override
    public void initListener() {
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right:
                showOrCloseSelectOrderState();
                break;
            case R.id.tv_all:
                // The title copies the tapped label's text, and each case then dismisses the
                // popup.
                mTvTitle.setText(mTvAll.getText());
                fragmentManager.beginTransaction().show(allNewsFragment).hide(kungfuNewsFragment).hide
                        (trainNewsFragment).hide(matchNewsFragment).hide(theoryFragment).commit();
                mPopupWindow.dismiss();

                break;
            case R.id.tv_kungfu:
                mTvTitle.setText(mTvKungfu.getText());
                fragmentManager.beginTransaction().show(kungfuNewsFragment).hide(allNewsFragment).hide
                        (trainNewsFragment).hide(matchNewsFragment).hide(theoryFragment).commit();
                mPopupWindow.dismiss();
                break;
            case R.id.tv_train:
                mTvTitle.setText(mTvTrain.getText());
                fragmentManager.beginTransaction().show(trainNewsFragment).hide(kungfuNewsFragment).hide
                        (allNewsFragment).hide(matchNewsFragment).hide(theoryFragment).commit();
                mPopupWindow.dismiss();
                break;
            case R.id.tv_match:
                mTvTitle.setText(mTvMatch.getText());
                fragmentManager.beginTransaction().show(matchNewsFragment).hide(kungfuNewsFragment).hide
                        (allNewsFragment).hide(trainNewsFragment).hide(theoryFragment).commit();
                mPopupWindow.dismiss();
                break;
            case R.id.tv_theory:
                mTvTitle.setText(mTvTheory.getText());
                fragmentManager.beginTransaction().show(theoryFragment).hide(kungfuNewsFragment).hide
                        (allNewsFragment).hide(trainNewsFragment).hide(matchNewsFragment).commit();
                mPopupWindow.dismiss();
                break;
        }

    }

    /**
     * Toggles the menu: a tap on the right button while it is open closes it, otherwise it opens
     * anchored below that button.
     */
    private void showOrCloseSelectOrderState() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mRlRight);
        }
    }


}
