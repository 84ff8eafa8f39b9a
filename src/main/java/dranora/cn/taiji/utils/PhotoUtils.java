/*
 * Writes a Bitmap as a lossless PNG named photoName.png under path, creating the directory first.
 * It returns the file's path, or null when compression reports failure or an IOException occurs.
 */
package dranora.cn.taiji.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {

    /**
     * 把Bitmap保存为 path/photoName.png，返回文件路径，失败返回null
     */
    public static String savePhoto(Bitmap photoBitmap, String path, String photoName) {
        // The mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
        // constructor throws and the method returns null.
        new File(path).mkdirs();
        File photoFile = new File(path, photoName + ".png");
        try {
            FileOutputStream out = new FileOutputStream(photoFile);
            boolean saved = photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return saved ? photoFile.getPath() : null;
        } catch (IOException e) {
            LogUtils.showLog("PhotoUtils", "保存图片失败" + e.getMessage());
            return null;
        }
    }
}
