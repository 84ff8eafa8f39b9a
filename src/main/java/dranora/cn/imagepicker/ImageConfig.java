/*
 * Picker options, filled through the nested Builder and read by ImageSelectorActivity. They cover
 * multi-select, the maximum count, the thumbnail container and its row count, and the earlier
 * chosen paths. They also set the folder under the app files directory that receives copies,
 * whether the camera is offered, and the caller's request code.
 */
package dranora.cn.imagepicker;

import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 选图配置。图片由系统的相册/相机选取，标题栏颜色不起作用。
 */
public class ImageConfig {

    ImageLoader loader;
    boolean mutiSelect;
    /**
     * Defaults to one image; ImageSelectorActivity stops copying once pathList reaches this size,
     * counting earlier paths too.
     */
    int maxSize = 1;
    LinearLayout container;
    int rowCount;
    boolean isClear;
    /**
     * The activity appends new paths to this same list and returns it, so earlier selections are
     * kept.
     */
    ArrayList<String> pathList = new ArrayList<>();
    /**
     * Relative to the app's files directory; when empty, files go straight into that directory.
     */
    String filePath = "";
    boolean showCamera;
    /**
     * Passed to startActivityForResult so the caller's onActivityResult can match the result.
     */
    int requestCode;

    public static class Builder {
        private ImageConfig config = new ImageConfig();

        public Builder(ImageLoader loader) {
            config.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder mutiSelect() {
            config.mutiSelect = true;
            return this;
        }

        /**
         * Only limits the count; mutiSelect must also be called for the system picker to allow
         * several images.
         */
        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /**
         * 选好的图片以缩略图显示在 container 中，每行 rowCount 张
         */
        public Builder setContainer(LinearLayout container, int rowCount, boolean isClear) {
            // rowCount must be positive whenever a container is set, since thumbnail size is the
            // width divided by it.
            config.container = container;
            config.rowCount = rowCount;
            config.isClear = isClear;
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            // Copied so appending new paths leaves the caller's list unchanged; a null argument
            // throws here.
            config.pathList = new ArrayList<>(pathList);
            return this;
        }

        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            config.showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
