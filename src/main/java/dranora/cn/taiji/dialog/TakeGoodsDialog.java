/*
 * Confirmation AlertDialog with a custom layout that holds a pay button and a cancel button. Pay
 * calls OnEnsureClickListener.onEnsureClick and leaves the dialog open, while cancel dismisses it.
 * Every constructor stores the context and builds the view through setCustomDialog.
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

public class TakeGoodsDialog extends AlertDialog implements View.OnClickListener {


    private Button mBtnPay;
    private Button mBtnCancel;
    private Context mContext;

    /**
     * Must be set before the user taps pay, because onClick calls the listener directly.
     */
    public void setOnEnsureClickListener(OnEnsureClickListener onEnsureClickListener) {
        this.onEnsureClickListener = onEnsureClickListener;
    }

    private OnEnsureClickListener onEnsureClickListener;

    public TakeGoodsDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
        setCustomDialog();
    }

    protected TakeGoodsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setCustomDialog();
    }

    protected TakeGoodsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        setCustomDialog();
    }


    /**
     * setView runs inside the constructor, before the dialog is created, which AlertDialog needs
     * in order to use a custom view.
     */
    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_take_good, null);
        setView(mView);
        mBtnPay = (Button) mView.findViewById(R.id.btn_pay);
        mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);

        mBtnPay.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pay:
                // The dialog is not dismissed here, so the listener decides whether to close it.
                this.onEnsureClickListener.onEnsureClick();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
    public interface OnEnsureClickListener{
        void onEnsureClick();
    }
}
