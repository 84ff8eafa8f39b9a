/*
 * Helpers that decode a local image, downsampled by powers of two until its longer side is at most
 * 1280 pixels, and that write a bitmap as a JPEG into the image folder supplied by FileUtil.
 */
package com.easemob.redpacketui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easemob.redpacketsdk.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 读取本地图片（按约 1280 像素缩小）并把图片另存为 JPEG
 */
public class BitmapUtil {

    public static Bitmap loadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits; a 4000-pixel side gives 2000, then 1000,
        // so the sample is 4. If the bounds decode fails, the sizes are -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return 保存后的文件路径，失败时为空串
     */
    public static String saveBitmapToSDcard(Context context, Bitmap bitmap) {
        File dir = FileUtil.getInstance().getImagePath();
        if (bitmap == null || dir == null) {
            return "";
        }
        dir.mkdirs();
        File file = new File(dir, FileUtil.getInstance().createImageName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // An empty string tells callers the save failed, the same as for a null bitmap or
            // folder.
            return "";
        }
    }
}
