/*
 * Package-private helper used by the three base classes. Each base class owns one instance, gets
 * it through of, and calls showLoading, showError or restore. shown records whether the target,
 * the spinner or the error text is currently in the parent, so each switch removes the old
 * placeholder before inserting the new one.
 */
package com.easemob.redpacketui.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.redpacketui.R;

import java.util.Locale;

/**
 * 在目标 View 的位置显示加载中或出错重试的 View（目标 View 隐藏），restore 换回目标 View
 */
class LoadingHelper {
    private final View target;
    /**
     * Starts as the target itself, meaning nothing covers it yet.
     */
    private View shown;

    private LoadingHelper(View target) {
        this.target = target;
        this.shown = target;
    }

    /** 片段的视图建好后按需创建，视图重建（目标 View 换了）后换新；目标为 null 时什么也不显示 */
    static LoadingHelper of(LoadingHelper helper, View target) {
        // Identity comparison: the same view keeps the helper and its shown state, while a
        // different view or null gets a new helper.
        return helper != null && helper.target == target ? helper : new LoadingHelper(target);
    }

    static void toast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 两位小数，例如 5 → "5.00" */
    static String formatMoney(double money) {
        // Locale.CHINA keeps the decimal separator a dot on any device locale; 3.456 rounds to
        // 3.46.
        return String.format(Locale.CHINA, "%.2f", money);
    }

    void showLoading() {
        if (target == null) {
            return;
        }
        FrameLayout layout = new FrameLayout(target.getContext());
        // Spinner centred in a frame that later takes the target's layout params, so it fills the
        // same area.
        layout.addView(new ProgressBar(target.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(layout);
    }

    void showError(String msg, View.OnClickListener listener) {
        if (target == null) {
            return;
        }
        Context context = target.getContext();
        TextView error = new TextView(context);
        error.setGravity(Gravity.CENTER);
        // A null or empty message falls back to the module's generic loading-error string.
        error.setText(TextUtils.isEmpty(msg) ? context.getString(R.string.rp_str_loading_error) : msg);
        error.setOnClickListener(listener);
        show(error);
    }

    void restore() {
        show(target);
    }

    /** the target stays in the tree (hidden), so its views can still be looked up while loading */
    private void show(View view) {
        // Without a target, or while the target has no parent, there is nowhere to insert, so the
        // call is ignored.
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        // Asking for what is already shown does nothing, so restore while the target is showing is
        // a no-op.
        if (parent == null || view == shown) {
            return;
        }
        // Only a placeholder is removed, never the target itself.
        if (shown != target) {
            parent.removeView(shown);
        }
        target.setVisibility(view == target ? View.VISIBLE : View.GONE);
        if (view != target) {
            // Inserting at the target's index pushes the target one slot later: a target at index
            // 2 puts the placeholder at 2 and the target at 3, so order-based layouts keep the
            // placeholder in its place.
            parent.addView(view, parent.indexOfChild(target), target.getLayoutParams());
        }
        shown = view;
    }
}
