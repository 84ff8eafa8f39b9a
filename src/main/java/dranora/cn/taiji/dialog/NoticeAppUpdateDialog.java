/*
 * Tells the user that an app update is available, showing a description with update and cancel
 * actions. Every constructor runs setCustomDialog, which blocks dismissal by an outside touch and
 * inflates the layout. initView then finds the three text views, and this object is registered as
 * the click handler for the two actions. Cancel dismisses the dialog, and update forwards to the
 * OnUpdateListener.
 */
package dranora.cn.taiji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dranora.cn.taiji.R;

/**
 * @aim app版本更新提示
 */
public class NoticeAppUpdateDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private TextView mTvDesc, mTvUpdate, mTvCancel;

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    private OnUpdateListener onUpdateListener;

    public NoticeAppUpdateDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setCustomDialog();
    }

    public NoticeAppUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        setCustomDialog();
    }

    public NoticeAppUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setCustomDialog();
    }

    private void setCustomDialog() {
        // Only outside touches are blocked, so the back key can still cancel this dialog.
        setCanceledOnTouchOutside(false);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_notice_app_update, null);
        setView(mView);
        initView(mView);
        mTvCancel.setOnClickListener(this);
        mTvUpdate.setOnClickListener(this);

    }

    private void initView(View view) {
        mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
        mTvUpdate = (TextView) view.findViewById(R.id.tv_update);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_update:
                // The dialog stays open after update is tapped. Closing it is up to the listener,
                // which must be set before this view is tapped.
                onUpdateListener.onUpdate();
                break;
        }
    }

    public interface OnUpdateListener {
        public void onUpdate();
    }

    /**
     * The description can be set any time after construction, because initView has already found
     * tv_desc.
     */
    public void setDesc(String desc) {
        mTvDesc.setText(desc);
    }

}
