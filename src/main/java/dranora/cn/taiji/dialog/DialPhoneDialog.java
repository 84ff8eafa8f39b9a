/*
 * Asks the user to confirm dialing a phone number shown in the dialog. Every constructor runs
 * setCustomDialog, which inflates the layout, sets it as the dialog view and makes this object the
 * click handler for the cancel and dial rows. Callers supply the number through setPhone and the
 * dial action through setOnDialPhoneListener. Cancel only dismisses the dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;

public class DialPhoneDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTvphone;
    private RelativeLayout mRlCancle, mRlDialPhone;

    public DialPhoneDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setCustomDialog();
    }

    protected DialPhoneDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        setCustomDialog();
    }

    protected DialPhoneDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dial_phone, null);
        setView(mView);

        //初始化控件
        mRlCancle = (RelativeLayout) mView.findViewById(R.id.rl_cancle);
        mRlDialPhone = (RelativeLayout) mView.findViewById(R.id.rl_dial);
        mTvphone = (TextView) mView.findViewById(R.id.tv_phone);

        mRlCancle.setOnClickListener(this);
        mRlDialPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancle:
                this.dismiss();
                break;
            case R.id.rl_dial:
                // Dial only notifies the listener, and the dialog stays open. Placing the call and
                // closing the dialog are left to the listener, which must be set before this row
                // is tapped.
                onDialPhoneListener.onDialPhone();
                break;
        }
    }

    public OnDialPhoneListener onDialPhoneListener;

    public interface OnDialPhoneListener {
        public void onDialPhone();
    }

    public void setOnDialPhoneListener(OnDialPhoneListener onDialPhoneListener) {
        this.onDialPhoneListener = onDialPhoneListener;
    }

    /**
     * This works any time after construction, because the TextView is looked up in the
     * constructor. It only displays the text and does not pass the number to the listener.
     */
    public void setPhone(String phone) {
        mTvphone.setText(phone);
    }
}
