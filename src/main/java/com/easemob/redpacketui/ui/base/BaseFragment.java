/*
 * Base for page fragments. onAttach records the activity, the context and screen metrics, and
 * onCreateView attaches the presenter before inflating getLayoutId. onResume forwards to the
 * presenter and onDestroy releases it. Loading and error views are placed by LoadingHelper over
 * whatever view the target hooks return. Each group of same-purpose helper names funnels into one
 * implementation.
 */
package com.easemob.redpacketui.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

/**
 * 红包模块页面片段的基类：加载布局、创建并绑定 presenter、在目标 View 上显示加载中/出错重试、提示与格式化。
 * 子类在不同文件里用了同一钩子的几个名字，这里把它们串成一条：
 * onViewCreated2 → initView → initViews → initRecyclerView，getPresenter → getBasePresenter → createPresenter，
 * getTargetView → getTargetLayout → getContentView → createContentView。
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    /**
     * Set together with context in onAttach, so both always hold the same activity.
     */
    protected Context mContext;
    protected Activity activity;
    protected IBasePresenter presenter;
    /**
     * Mirrors presenter; initPresenter and releaseResources always set both together.
     */
    protected IBasePresenter mPresenter;
    protected float density;
    protected int screenHeight;
    private LoadingHelper loadingHelper;

    /**
     * Inflated by onCreateView, so it must be a real layout resource.
     */
    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = mContext = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        // Only height and density are kept here, while the dialog base keeps width.
        screenHeight = metrics.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is attached before the layout inflates, so it exists by the time the view
        // hooks run.
        initPresenter();
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated2(view, savedInstanceState);
    }

    /**
     * Each link forwards to the next and the last is empty, so a subclass overriding any link
     * takes over the rest of the chain unless it calls super.
     */
    protected void onViewCreated2(View view, Bundle savedInstanceState) {
        initView(view, savedInstanceState);
    }

    protected void initView(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    protected void initViews(View view, Bundle savedInstanceState) {
        initRecyclerView(view, savedInstanceState);
    }

    protected void initRecyclerView(View view, Bundle savedInstanceState) {
    }

    public IBasePresenter getPresenter() {
        return getBasePresenter();
    }

    public IBasePresenter getBasePresenter() {
        return createPresenter();
    }

    public IBasePresenter createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected void initPresenter() {
        if (presenter == null) {
            presenter = mPresenter = getPresenter();
            if (presenter != null) {
                presenter.attach(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter hears every resume; with no presenter nothing happens.
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release happens in onDestroy, not onDestroyView, so the presenter survives view
        // recreation while the fragment sits on the back stack.
        releaseResources();
    }

    protected void releaseResources() {
        if (presenter != null) {
            presenter.detach(true);
            // Both references are dropped together, so neither keeps pointing at a detached
            // presenter.
            presenter = mPresenter = null;
        }
    }

    /** 加载中和出错视图显示在这个 View 的位置；为 null 时不显示 */
    protected View getTargetView() {
        return getTargetLayout();
    }

    protected View getTargetLayout() {
        return getContentView();
    }

    protected View getContentView() {
        return createContentView();
    }

    /**
     * End of the chain: null turns off loading and error views for fragments that override none of
     * these hooks.
     */
    protected View createContentView() {
        return null;
    }

    private LoadingHelper loadingHelper() {
        // getView is null before onCreateView returns and after onDestroyView, and then nothing is
        // shown; a recreated view is a new target, which gets a new helper.
        return loadingHelper = LoadingHelper.of(loadingHelper, getView() == null ? null : getTargetView());
    }

    public void showLoading() {
        loadingHelper().showLoading();
    }

    public void showWaiting() {
        showLoading();
    }

    public void hideLoading() {
        loadingHelper().restore();
    }

    protected void resetInputState() {
        hideLoading();
    }

    /**
     * Passing false restores the target, which also removes a spinner, so this also works as a
     * hide.
     */
    public void toggleShowError(boolean show, String msg, View.OnClickListener listener) {
        if (show) {
            loadingHelper().showError(msg, listener);
        } else {
            loadingHelper().restore();
        }
    }

    public void toggleErrorView(boolean show, String msg, View.OnClickListener listener) {
        toggleShowError(show, msg, listener);
    }

    public void showRetryView(boolean show, String msg, View.OnClickListener listener) {
        toggleShowError(show, msg, listener);
    }

    public void showErrorView(boolean show, String msg, View.OnClickListener listener) {
        toggleShowError(show, msg, listener);
    }

    public void showToast(String msg) {
        LoadingHelper.toast(context, msg);
    }

    public void showToastMsg(String msg) {
        showToast(msg);
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showTip(String msg) {
        showToast(msg);
    }

    public FragmentManager getActivityFragmentManager(Activity activity) {
        // The cast requires the given activity to be a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    public FragmentManager getSupportFragmentManager(Activity activity) {
        return getActivityFragmentManager(activity);
    }

    public FragmentManager getSupportManager(Activity activity) {
        return getActivityFragmentManager(activity);
    }

    public FragmentManager obtainFragmentManager(Activity activity) {
        return getActivityFragmentManager(activity);
    }

    /**
     * Two decimal places through LoadingHelper, for example 0.1 becomes 0.10.
     */
    public String formatMoney(double money) {
        return LoadingHelper.formatMoney(money);
    }

    public String formatAmount(double amount) {
        return formatMoney(amount);
    }

    public void hideSoftKeyboard() {
        // getActivity is null once the fragment is detached and the focus is null when no view
        // holds it; in either case nothing is hidden.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void hideKeyboard() {
        hideSoftKeyboard();
    }

    public void hideSoftInput() {
        hideSoftKeyboard();
    }
}
