/*
 * Shows a download progress bar that the user cannot dismiss. Every constructor calls
 * setCustomDialog, which turns off cancelling by the back key and by an outside touch before
 * inflating the layout. The dialog therefore stays up until code calls dismiss, and callers drive
 * the bar through setMaxProgress and setProgress.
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
import android.widget.ProgressBar;

import dranora.cn.taiji.R;

/**
 * @aim app更新
 */
public class DownLoadAPKDialog extends AlertDialog {
    private Context mContext;
    private ProgressBar mProgressBar;

    public DownLoadAPKDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setCustomDialog();
    }

    public DownLoadAPKDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        setCustomDialog();
    }

    public DownLoadAPKDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setCustomDialog();
    }

    private void setCustomDialog() {
        // Both flags are cleared so that neither an outside touch nor the back key hides the bar.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_apk, null);
        setView(mView);
        initView(mView);
    }

    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    /**
     * Sets the bar's range, and progress values are measured against it. For example, a max of 200
     * and a progress of 50 show a quarter-full bar.
     */
    public void setMaxProgress(int maxProgress) {
        mProgressBar.setMax(maxProgress);
    }
}
