/*
 * Starts the picker activity and passes the configuration through a static field, because
 * ImageConfig holds views and a loader that cannot be placed in an Intent.
 */
package dranora.cn.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    /**
     * Read by ImageSelectorActivity in onCreate and cleared when it returns; being static, it
     * allows only one pick at a time.
     */
    static ImageConfig config;

    /**
     * 打开系统相册/相机选图，结果以 EXTRA_RESULT(图片路径列表) 返回到 activity 的 onActivityResult
     */
    public static void open(Activity activity, ImageConfig config) {
        ImageSelector.config = config;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), config.requestCode);
    }
}
