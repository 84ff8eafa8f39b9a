/*
 * Encodes a Bitmap as PNG bytes and can recycle the bitmap afterwards.
 */
package dranora.cn.taiji.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeiChatUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, so the bytes are already written; the caller must not
        // draw the bitmap again.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
