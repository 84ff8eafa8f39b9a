/*
 * Focusable, full-width popup for picking a photo source. The camera, album and cancel entries all
 * report to the single listener supplied by the caller, which tells them apart by view id.
 */
package com.easemob.redpacketui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.easemob.redpacketui.R;

/**
 * 选择照片来源（相机或相册）的底部弹窗，点击交给调用者处理
 */
public class PhotoChoosePopup extends PopupWindow {

    public PhotoChoosePopup(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.rp_popup_photo_choose, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.tv_choose_camera).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_choose_album).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_choose_cancel).setOnClickListener(listener);
        // A background drawable, here fully transparent, is set together with setOutsideTouchable
        // so that touches outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
