/*
 * Declares one method that shows the image at imgPath in imageView, and makes every implementation
 * Serializable.
 */
package dranora.cn.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String imgPath, ImageView imageView);
}
