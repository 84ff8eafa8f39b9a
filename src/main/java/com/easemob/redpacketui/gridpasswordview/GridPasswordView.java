/*
 * Keeps the password as this one EditText's text, so clearPassword, masking and the listener all
 * act on the same field.
 */
package com.easemob.redpacketui.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.easemob.redpacketui.input.SimpleTextWatcher;

/**
 * 六位数字密码/验证码输入框：forceInputViewGetFocus() 获取焦点并弹出键盘，clearPassword() 清空；
 * 监听 onTextChanged(String) 在每次输入变化时回调，onInputFinish(String) 在输满六位时回调
 */
public class GridPasswordView extends EditText {
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps input at six characters, so 6 is the longest text the watcher below can see.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text set in code, clearPassword included, also arrives here, so clearing reports
                // an empty string.
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                    // Fires each time the length reaches 6, so deleting the last digit and typing
                    // it again reports the full code again.
                    if (s.length() == 6) {
                        listener.onInputFinish(s.toString());
                    }
                }
            }
        });
    }

    public void forceInputViewGetFocus() {
        requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
    }

    public void clearPassword() {
        setText("");
    }

    public void setPasswordVisibility(boolean visible) {
        // A null transformation shows the digits as typed; otherwise they are masked.
        setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
