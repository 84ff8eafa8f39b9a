/*
 * Formats a bank-card number in its EditText and turns each edit into the callbacks below, keeping
 * just enough state to fire onCardNumberChanged and onValidityChanged only when their inputs
 * change.
 */
package com.easemob.redpacketui.input;

import android.text.Editable;
import android.widget.EditText;

/**
 * 银行卡号输入：每 4 位加一个空格；清空时 onCleared，输满 6 位（卡 bin）或改动前 6 位时 onCardNumberChanged，
 * 6 位以后卡号是否完整的判断变化时 onValidityChanged，每次输入后 onInputComplete。
 * binMatched 与 expectedLength 由卡 bin 查询结果写入。
 */
public abstract class CardNumberWatcher extends SimpleTextWatcher {
    public boolean binMatched;
    public int expectedLength;
    private final EditText editText;
    private String lastBin = "";
    private Boolean lastValid;
    private boolean formatting;

    public CardNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onCleared();

    public abstract void onCardNumberChanged(String cardNumber);

    public abstract void onValidityChanged(boolean isValid);

    public abstract void onInputComplete();

    @Override
    public void afterTextChanged(Editable s) {
        // setText below re-enters this method; the flag makes that nested call return at once.
        if (formatting) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        // The lookahead adds a space only before a further digit: 62220212 becomes 6222 0212, and
        // 622202123 becomes 6222 0212 3.
        String spaced = digits.replaceAll("(\\d{4})(?=\\d)", "$1 ");
        if (!spaced.equals(s.toString())) {
            formatting = true;
            editText.setText(spaced);
            editText.setSelection(spaced.length());
            formatting = false;
        }
        if (digits.length() == 0) {
            lastBin = "";
            lastValid = null;
            binMatched = false;
            onCleared();
        } else if (digits.length() >= 6) {
            if (!digits.startsWith(lastBin) || lastBin.isEmpty()) {
                lastBin = digits.substring(0, 6);
                onCardNumberChanged(digits);
            }
            // With a matched bin the length must equal expectedLength, otherwise 16 or more digits
            // pass: 16 digits against an expected 19 are invalid.
            boolean valid = binMatched ? digits.length() == expectedLength : digits.length() >= 16;
            if (lastValid == null || lastValid != valid) {
                lastValid = valid;
                onValidityChanged(valid);
            }
        }
        onInputComplete();
    }
}
