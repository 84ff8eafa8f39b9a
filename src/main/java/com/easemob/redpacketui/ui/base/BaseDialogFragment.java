/*
 * Dialog base for the module's pop-ups. Context and screen metrics are captured in onAttach, and
 * the presenter lives from onCreate to onDestroy. Loading, toast, keyboard and money-format
 * helpers delegate to LoadingHelper or to system services. Subclasses override the hooks rather
 * than the lifecycle methods.
 */
package com.easemob.redpacketui.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

/**
 * 红包模块弹窗的基类：无标题栏，onCreate 时创建并绑定 presenter（getPresenter → getBasePresenter → createPresenter），
 * 默认按 getLayoutId 加载布局后调 initViews；加载中显示在 getTargetView → getContentView → getLoadingView 的位置。
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;
    protected IBasePresenter presenter;
    protected int screenWidth;
    protected float density;
    private LoadingHelper loadingHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity becomes the context for toasts and the input method service; width and
        // density are stored for subclasses.
        context = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title feature; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
        // The presenter is created before any view exists, so it is ready when initViews runs.
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses that rely on this default must return a real layout resource from
        // getLayoutId, whose default is 0.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initViews(View rootView, Bundle savedInstanceState) {
    }

    /**
     * First of three chained hooks; a subclass may override any one of them, and the last,
     * createPresenter, returns null, so by default there is no presenter.
     */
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
        // The guard keeps a second call from replacing or re-attaching the presenter.
        if (presenter == null) {
            presenter = getPresenter();
            if (presenter != null) {
                presenter.attach(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach(true);
            // Clearing the field means a later initPresenter would create and attach a new
            // presenter.
            presenter = null;
        }
    }

    /** 红包类弹窗：点外面不关闭，窗口背景透明 */
    protected void initDialogStyle() {
        // Needs getDialog to be non-null, so it only works once the dialog has been created.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    protected View getTargetView() {
        return getContentView();
    }

    protected View getContentView() {
        return getLoadingView();
    }

    /**
     * The default null makes showLoading and hideLoading do nothing until a subclass points one of
     * the three hooks at a view.
     */
    protected View getLoadingView() {
        return null;
    }

    private LoadingHelper loadingHelper() {
        // Before the view exists the helper gets a null target and shows nothing; afterwards the
        // target is looked up on each call and the helper is rebuilt only when that view changes.
        return loadingHelper = LoadingHelper.of(loadingHelper, getView() == null ? null : getTargetView());
    }

    public void showLoading() {
        loadingHelper().showLoading();
    }

    public void hideLoading() {
        loadingHelper().restore();
    }

    public void showToast(String msg) {
        LoadingHelper.toast(context, msg);
    }

    public void showToastMsg(String msg) {
        showToast(msg);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideSoftKeyboard(EditText editText) {
        hideKeyboard(editText);
    }

    /**
     * Two decimal places through LoadingHelper, for example 12.5 becomes 12.50.
     */
    public String formatMoney(double money) {
        return LoadingHelper.formatMoney(money);
    }

    public String formatAmount(double amount) {
        return formatMoney(amount);
    }

    public FragmentManager fragmentManagerOf(Activity activity) {
        // The cast requires the given activity to be a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }
}
