// Stand-in for the ShapeLoading library's loading dialog: a spinner with a text, built in code.
package com.mingle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ShapeLoadingDialog extends Dialog {
    private final TextView mTvText;

    public ShapeLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        // A plain ProgressBar stands in for the library's animated shapes.
        root.addView(new ProgressBar(context));
        mTvText = new TextView(context);
        mTvText.setPadding(0, pad / 2, 0, 0);
        root.addView(mTvText);
        setContentView(root);
    }

    public void setLoadingText(CharSequence text) {
        mTvText.setText(text);
    }

    public boolean isShow() {
        return isShowing();
    }
}
