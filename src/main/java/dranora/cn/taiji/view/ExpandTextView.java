/*
 * Shows text collapsed to six lines, with a toggle label that expands it to all lines and
 * collapses it again. setComment sets the text and, after layout, counts its lines to decide
 * whether the toggle is needed. The toggle's state is kept only in the label's own text.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;

public class ExpandTextView extends LinearLayout {
    /**
     * Integer.MAX_VALUE works as "no line limit" for setMaxLines.
     */
    public static final int DEFAULT_MAX_LINES = Integer.MAX_VALUE;
    public static final int DEFAULT_MIN_LINES = 6;
    private TextView mTvContent;
    private TextView mTvPlus;

    public ExpandTextView(Context context) {
        super(context);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.view_expand_text, null);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mTvPlus = (TextView) view.findViewById(R.id.tv_plus);
        addView(view);
        mTvPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text 全文 expands the content. Any other label text, 收起 included,
                // collapses it back to six lines.
                String plusFlag = mTvPlus.getText().toString().trim();
                if ("全文".equals(plusFlag)) {
                    mTvContent.setMaxLines(DEFAULT_MAX_LINES);
                    mTvPlus.setText("收起");
                } else {
                    mTvContent.setMaxLines(DEFAULT_MIN_LINES);
                    mTvPlus.setText("全文");
                }
            }
        });
    }

    public void setComment(String comment) {
        // The limit is lifted first so the line count reflects the whole new text, not a cap left
        // over from the previous comment.
        mTvContent.setMaxLines(DEFAULT_MAX_LINES);
        mTvContent.setText(comment);
        // The check is posted so it runs after layout, because getLineCount reports nothing useful
        // before the text is laid out. Nine lines get capped at six with 全文 shown, while six or
        // fewer lines hide the toggle.
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = mTvContent.getLineCount();
                if (lineCount > DEFAULT_MIN_LINES) {
                    mTvContent.setMaxLines(DEFAULT_MIN_LINES);
                    mTvPlus.setVisibility(View.VISIBLE);
                    mTvPlus.setText("全文");
                } else {
                    mTvPlus.setVisibility(View.GONE);
                }
            }
        });
    }
}
