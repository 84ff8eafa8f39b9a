/*
 * Title bar view that inflates its own layout into itself and offers setters for the title, the
 * subtitle and the right-side text or image. The title can also come from android:text in XML.
 * showOwnerSubTitle fills the subtitle from the owner name stored in RPPreferenceManager. It hides
 * the subtitle when asked to, or when that name is empty.
 */
package com.easemob.redpacketui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;

/**
 * 红包模块标题栏：左侧返回，中间标题与副标题，右侧文字或图片
 */
public class RPTitleBar extends RelativeLayout {
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mRightText;

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the children directly, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.rp_title_bar, this);
        mTitle = (TextView) findViewById(R.id.rp_title_text);
        mSubTitle = (TextView) findViewById(R.id.rp_subtitle_text);
        mRightText = (TextView) findViewById(R.id.rp_title_right_text);
        // Reads only android:text from the XML attributes, so index 0 is that single entry; a
        // missing attribute yields null and leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTitle.setText(a.getText(0));
        // A TypedArray must be recycled after use.
        a.recycle();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setSubTitleVisibility(int visibility) {
        mSubTitle.setVisibility(visibility);
    }

    /** 副标题写零钱的运营方（设置里的 OwnerName）；visible 为 false 或没有运营方时隐藏 */
    public void showOwnerSubTitle(boolean visible) {
        String ownerName = RPPreferenceManager.getInstance().getOwnerName();
        // The text is set even when the subtitle ends up hidden.
        mSubTitle.setText(String.format(getContext().getString(R.string.subtitle_content), ownerName));
        mSubTitle.setVisibility(visible && !TextUtils.isEmpty(ownerName) ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    /**
     * The left area is looked up on each call rather than cached in a field.
     */
    public void setLeftLayoutClickListener(OnClickListener listener) {
        findViewById(R.id.rp_title_left).setOnClickListener(listener);
    }

    public void setRightTextLayoutClickListener(OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public void setRightTextLayoutVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        findViewById(R.id.rp_title_right_image).setVisibility(visibility);
    }
}
