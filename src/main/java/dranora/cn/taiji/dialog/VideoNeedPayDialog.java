/*
 * Payment prompt AlertDialog with a custom layout that shows a video price, a pay button and a
 * cancel button. setVideoPrice writes caller-supplied text into the price view. Pay calls
 * OnPayClickListener.onPayClick without dismissing, and cancel dismisses. Every constructor goes
 * through setCustomDialog, so the views exist as soon as the object is built.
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
import android.widget.TextView;

import dranora.cn.taiji.R;

public class VideoNeedPayDialog extends AlertDialog implements View.OnClickListener {


    private Button mBtnPay;
    private Button mBtnCancel;
    private Context mContext;

    /**
     * Must be set before the user taps pay, because onClick calls the listener directly.
     */
    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    private OnPayClickListener onPayClickListener;
    private TextView mTvVideoPrice;

    public VideoNeedPayDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
        setCustomDialog();
    }

    protected VideoNeedPayDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setCustomDialog();
    }

    protected VideoNeedPayDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        setCustomDialog();
    }


    /**
     * Runs in the constructor, before the dialog is created, which AlertDialog needs for setView
     * to take effect. It also means setVideoPrice works before show().
     */
    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_need_pay, null);
        setView(mView);
        mTvVideoPrice = (TextView) mView.findViewById(R.id.tv_video_price);
        mBtnPay = (Button) mView.findViewById(R.id.btn_pay);
        mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);

        mBtnPay.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // The dialog stays open, so the listener decides whether to dismiss it.
                this.onPayClickListener.onPayClick();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Shows the string exactly as given; any currency or number formatting is up to the caller.
     */
    public void setVideoPrice(String price) {
        mTvVideoPrice.setText(price);
    }


    public interface OnPayClickListener {
        void onPayClick();
    }
}
