package com.easemob.redpacketui.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.redpacketui.R;

/**
 * 在目标 View 的位置换上加载中或出错重试的 View，restore 换回目标 View
 */
class LoadingHelper {
    private final View target;
    private View shown;

    LoadingHelper(View target) {
        this.target = target;
        this.shown = target;
    }

    void showLoading() {
        FrameLayout layout = new FrameLayout(target.getContext());
        layout.addView(new ProgressBar(target.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(layout);
    }

    void showError(String msg, View.OnClickListener listener) {
        Context context = target.getContext();
        TextView error = new TextView(context);
        error.setGravity(Gravity.CENTER);
        error.setText(TextUtils.isEmpty(msg) ? context.getString(R.string.rp_str_loading_error) : msg);
        error.setOnClickListener(listener);
        show(error);
    }

    void restore() {
        show(target);
    }

    private void show(View view) {
        ViewGroup parent = (ViewGroup) shown.getParent();
        if (parent == null || view == shown) {
            return;
        }
        int index = parent.indexOfChild(shown);
        parent.removeViewAt(index);
        parent.addView(view, index, target.getLayoutParams());
        shown = view;
    }
}
