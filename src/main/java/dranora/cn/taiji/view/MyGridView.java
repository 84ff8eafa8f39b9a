/*
 * Adds nothing to StationaryGridView, so this grid also measures to the full height of its
 * content.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 嵌套在ListView条目中的GridView，展开全部高度
 */
public class MyGridView extends StationaryGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
