/*
 * Uses a NumberPicker as a wheel of text items: values 0 to n-1 map to the supplied strings, and
 * each change of value is forwarded as the new index.
 */
package dranora.cn.taiji.view.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮选择器
 */
public class LoopView extends NumberPicker {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // field cannot be typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setItems(List<String> items) {
        // The old displayed values are cleared first, so the range can change while no old and
        // possibly shorter array is attached.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list gives a maximum of -1, which NumberPicker rejects.
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[items.size()]));
    }

    public void setInitPosition(int position) {
        setValue(position);
    }

    public void setTextSize(float size) {
        // The size is taken in sp and converted to pixels for the display's metrics.
        super.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
    }

    public void setNotLoop() {
        setWrapSelectorWheel(false);
    }

    public void setListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(newVal);
            }
        });
    }
}
