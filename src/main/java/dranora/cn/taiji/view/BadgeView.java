/*
 * Shows a small red rounded counter that hides itself at zero and sits over the top-right corner
 * of another view. setTargetView places it in the view tree: beside the target if the target's
 * parent is already a FrameLayout, or else inside a new FrameLayout that takes the target's slot.
 * setBadgeCount then sets its text and visibility.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dranora.cn.taiji.utils.MyUtils;

/**
 * 数字角标，数量为0时隐藏
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // FrameLayout params with top-right gravity pin the badge to the corner, and
        // setBadgeMargin casts back to this type.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(params);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        int padding = MyUtils.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(MyUtils.dip2px(context, 9));
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        // The badge stays hidden until a nonzero count arrives.
        setVisibility(GONE);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Only exactly 0 hides the badge; a negative count is shown as text.
        setVisibility(count == 0 ? GONE : VISIBLE);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // The arguments are in dp and are converted to pixels here.
        params.setMargins(MyUtils.dip2px(getContext(), left), MyUtils.dip2px(getContext(), top),
                MyUtils.dip2px(getContext(), right), MyUtils.dip2px(getContext(), bottom));
        setLayoutParams(params);
    }

    /**
     * 把目标控件包进一个FrameLayout，角标叠在其右上角
     */
    public void setTargetView(View target) {
        // The target must already have a ViewGroup parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            // Any earlier badge in this FrameLayout is removed first. The scan runs from the end
            // so that each removal does not shift indices still to be checked.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof BadgeView) {
                    parent.removeViewAt(i);
                }
            }
            parent.addView(this);
            return;
        }
        // The wrapper takes the target's index and original layout params, so the parent lays it
        // out where the target was, and the target then fills the wrapper.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        parent.addView(container, index, targetParams);
    }
}
