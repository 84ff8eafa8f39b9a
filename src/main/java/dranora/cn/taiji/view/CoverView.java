/*
 * Loads a cover image from a URL into this view with Picasso.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 相册/视频封面
 */
public class CoverView extends ImageView {

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadPhoto(String url) {
        // An empty URL is passed as null, because Picasso rejects an empty path string but accepts
        // null as a request with no image.
        Picasso.with(getContext()).load(TextUtils.isEmpty(url) ? null : url).into(this);
    }
}
