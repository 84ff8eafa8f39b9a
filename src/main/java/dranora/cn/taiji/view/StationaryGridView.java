/*
 * A GridView that measures to the full height of its content, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、展开全部高度的GridView（用于嵌套）
 */
public class StationaryGridView extends GridView {

    public StationaryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is a size far above any real height that still fits a
        // MeasureSpec's size bits; with AT_MOST, the grid takes the height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
