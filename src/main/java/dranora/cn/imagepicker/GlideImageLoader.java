/*
 * ImageLoader that loads an image path into an ImageView with Glide, center-cropped; the picker
 * uses it to draw thumbnails.
 */
package dranora.cn.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String imgPath, ImageView imageView) {
        Glide.with(context).load(imgPath).centerCrop().into(imageView);
    }
}
