/*
 * Shows a one-message dialog with confirm and cancel buttons whose layout depends on a style code.
 * newInstance stores the message and style in arguments, onCreate reads them back, and
 * onViewCreated runs setupViews once the layout from onCreateView exists. Either button dismisses
 * the dialog first and then notifies the HintDialogListener given through setListener, if there is
 * one. The listener is held only in a field and not in the arguments, so a dialog recreated from
 * saved state has none until setListener is called again.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;

/**
 * 提示消息弹窗，显示一条消息及确定、取消按钮
 */

public class HintMessageDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * These defaults apply only when no arguments were set; style 100 is the single-button layout.
     */
    private String message = "";
    private int showStyle = 100;
    private HintDialogListener listener;

    public static HintMessageDialog newInstance(String message, int showStyle) {
        HintMessageDialog dialog = new HintMessageDialog();
        Bundle args = new Bundle();
        args.putString("args_hint_message" ,message);
        args.putInt("args_show_style" ,showStyle);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public IBasePresenter getBasePresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Dismiss happens before the callback, so the listener runs with the dialog already
        // closing; with a null listener the click only closes it.
        if (v.getId() == R.id.dialog_hint_ok) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }

        if (v.getId() == R.id.dialog_hint_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    private void setupViews(View v) {
        TextView content = (TextView) v.findViewById(R.id.dialog_hint_msg);
        TextView ok = (TextView) v.findViewById(R.id.dialog_hint_ok);
        TextView cancel = (TextView) v.findViewById(R.id.dialog_hint_cancel);
        content.setText(message);
        //showStyle 为100的情况下只显示ok按钮
        if (showStyle == 100){
            ok.setText(getString(R.string.btn_know));
            // Hiding the divider along with cancel leaves the ok button alone in the button row.
            v.findViewById(R.id.dialog_hint_line).setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }else if (showStyle == 102){
            //showStyle 为102的情况下显示大标题样式
            v.findViewById(R.id.dialog_hint_title).setVisibility(View.VISIBLE);
            // The margins are given in dp and converted to pixels for the screen density,
            // truncated to int; at density 2.0 they become 40, 38, 40 and 76 px for left, top,
            // right and bottom.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dp19 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, context.getResources().getDisplayMetrics());
            int dp20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            int dp38 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, context.getResources().getDisplayMetrics());
            params.setMargins(dp20,dp19,dp20,dp38);
            content.setLayoutParams(params);
        }else if (showStyle == 103){
            // Style 103 keeps both buttons and only relabels ok; any value other than 100, 102 or
            // 103 leaves the layout as inflated.
            ok.setText(getString(R.string.ad_packet_share));
        }

        // Both click listeners are set for every style, including when cancel is hidden.
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("args_hint_message");
            // getInt returns 0 for an absent key, which is none of the handled styles, rather than
            // the field default 100.
            showStyle = getArguments().getInt("args_show_style");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_hint_message_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    public void setListener(HintDialogListener listener) {
        this.listener = listener;
    }

    public interface HintDialogListener {
        void onConfirm();
        void onCancel();
    }
}
