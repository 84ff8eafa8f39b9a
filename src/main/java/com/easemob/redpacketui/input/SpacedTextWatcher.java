/*
 * Formats an EditText's content as the user types, into groups of 3, 4 and 4 characters separated
 * by spaces, and caps it at 13 characters. beforeTextChanged saves the old text, and onTextChanged
 * compares lengths to tell typing from deleting, rebuilds the spaced string, writes it back and
 * places the cursor. Writing back fires the watcher again, so suppressWatcher is cleared around
 * every programmatic setText. Subclasses get onInputChanged on every change, before any
 * formatting.
 */
package com.easemob.redpacketui.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 *
 * 输入内容按 3-4-4 位用空格分隔显示
 *
 */

public abstract class SpacedTextWatcher  implements TextWatcher {
    /**
     * Text just before the current edit, used to detect deletions and restored when an edit goes
     * past 13 characters.
     */
    private String previousText;

    private String formattedText;
    private final String separator = " ";
    /**
     * True while formatting is allowed; while it is false, the nested onTextChanged call caused by
     * setText only records the text.
     */
    private boolean suppressWatcher = true;
    private EditText editText;

    private int deleting = 0;

    public abstract void onInputChanged();

    public SpacedTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }


    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        //输入框内容变化回调
        onInputChanged();

        // 13 is the full 3-4-4 layout, 11 characters plus two separators; longer input is reverted
        // and the cursor moved to the end.
        if (charSequence.length() > 13) {
            suppressWatcher = false;
            editText.setText(previousText);
            suppressWatcher = true;
            editText.setSelection(editText.getText().length());
        } else {
            if (previousText.length() > charSequence.toString().length()) {// 删除
                deleting = 1;
            } else {       // 新增
                deleting = 0;
            }
            String str = charSequence.toString();
            if (suppressWatcher) {
                if (deleting == 0) {
                    // Separators are stripped and rebuilt: lengths 3 to 6 become 3 + rest, and 7
                    // or more become 3 + 4 + rest. For example 1381234 becomes "138 1234 ", so
                    // exactly 3 or 7 characters leave a trailing separator.
                    str = str.replace(" ", "");
                    if (str.length() >= 3) {
                        if (str.length() == 3 || str.length() < 7) {
                            str = str.substring(0, 3) + " " + str.substring(3, str.length());
                        } else if (str.length() >= 7) {
                            str = str.substring(0, 3) + " " + str.substring(3, 7) + " " + str.substring(7, str.length());
                        }
                    }
                    // A separator is inserted at positions 3 and 8, so the cursor skips two places
                    // there and otherwise moves one place; it is then clamped to the text length.
                    if (start == 3 || start == 8) {
                        start += 2;
                    } else if (str.length() != 0) {
                        start++;
                    }
                    formattedText = str;
                    suppressWatcher = false;
                    editText.setText(formattedText);
                    suppressWatcher = true;
                    if (start < 0) start = 0;
                    editText.setSelection(start > editText.length() ? editText.length() : start);
                } else if (editText.length() == start) {
                    if(str.length() > 0){
                        int index = str.lastIndexOf(separator);
                        if(index == str.length() - 1){//删除时去掉末尾的空格
                            String realStr = str.substring(0,str.lastIndexOf(separator));
                            suppressWatcher = false;
                            editText.setText(realStr);
                            suppressWatcher = true;
                            editText.setSelection(editText.getText().length());
                        }
                    }

                } else {
                    // Deleting inside the text regroups the rest and keeps the cursor at start, or
                    // moves it to the end when start is 0.
                    str = str.replace(" ", "");
                    if (str.length() >= 3) {
                        if (str.length() == 3 || str.length() < 7) {
                            str = str.substring(0, 3) + " " + str.substring(3, str.length());
                        } else if (str.length() >= 7) {
                            str = str.substring(0, 3) + " " + str.substring(3, 7) + " " + str.substring(7, str.length());
                        }
                    }
                    formattedText = str;
                    suppressWatcher = false;
                    editText.setText(formattedText);
                    suppressWatcher = true;
                    if (start == 0) {
                        start = editText.length();
                    }
                    editText.setSelection(start);
                }
            } else {
                formattedText = editText.getText().toString();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
