/*
 * Wheel-style picker built on LoopView. It loads its items from a WheelAdapter and converts
 * LoopView's value-change, scroll-state and click callbacks into the OnWheel*Listener interfaces.
 */
package dranora.cn.taiji.dialog.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import dranora.cn.taiji.view.timeview.LoopView;

/**
 * 滑轮选择控件
 */
public class WheelView extends LoopView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置滑轮数据
    public void setAdapter(WheelAdapter adapter) {
        // Items are copied once. If the adapter's data changes later, setAdapter must be called
        // again.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            items.add(adapter.getItem(i));
        }
        setItems(items);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The old and new values are passed through unchanged, together with this wheel as
                // the source.
                listener.onChanged(WheelView.this, oldVal, newVal);
            }
        });
    }

    public void addScrollingListener(final OnWheelScrollListener listener) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // Only two states are reported: idle means scrolling finished and a touch scroll
                // means it started. Any other state, such as fling, produces no call.
                if (scrollState == SCROLL_STATE_IDLE) {
                    listener.onScrollingFinished(WheelView.this);
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    listener.onScrollingStarted(WheelView.this);
                }
            }
        });
    }

    public void addClickingListener(final OnWheelClickedListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value current at click time is reported as the clicked item.
                listener.onItemClicked(WheelView.this, getValue());
            }
        });
    }
}
