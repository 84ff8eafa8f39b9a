/*
 * Plain TextView subclass that has only the constructor used for inflating from XML.
 */
package com.easemob.redpacketui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 红包模块的文字控件
 */
public class RPTextView extends TextView {

    public RPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
