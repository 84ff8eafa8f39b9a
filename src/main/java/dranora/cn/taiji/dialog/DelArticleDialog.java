/*
 * Shows a confirmation dialog with a delete button and a cancel button, built from an inflated
 * layout. Every constructor runs setCustomDialog, which sets the inflated view as the dialog's
 * content and makes this object the click handler for both buttons. Cancel only dismisses the
 * dialog. Delete forwards to the OnDelClickListener supplied by the caller and leaves closing the
 * dialog to that listener.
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
import android.widget.Button;

import dranora.cn.taiji.R;

/**
 * @aim 删除动态
 */
public class DelArticleDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private Button mBtnDel, mBtnCancel;

    /**
     * Call this before the delete button can be tapped, because onClick invokes the stored
     * listener directly.
     */
    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    private OnDelClickListener onDelClickListener;

    public DelArticleDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setCustomDialog();
    }

    protected DelArticleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        setCustomDialog();
    }

    protected DelArticleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_del_article, null);
        setView(mView);
        //初始化控件
        mBtnDel = (Button) mView.findViewById(R.id.btn_del);
        mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        mBtnDel.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                // The dialog does not dismiss itself here, so the listener decides whether and
                // when it closes.
                onDelClickListener.onDelClick();
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
    }

    public interface OnDelClickListener {
        public void onDelClick();
    }
}
