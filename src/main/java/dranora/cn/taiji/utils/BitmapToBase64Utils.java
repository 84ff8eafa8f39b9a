/*
 * Converts between Bitmap and Base64 text. One method encodes a bitmap as JPEG at quality 100 and
 * then as Base64, and the other decodes Base64 back into a Bitmap.
 */
package dranora.cn.taiji.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 将bitmap转化为base64字符串
 */

public class BitmapToBase64Utils {


    /***
     * bitMap转base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {



        ByteArrayOutputStream baos = null;
        // Stays null when bitmap is null or an IOException is caught, so callers get null in both
        // cases.
        String base64 = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so transparent pixels don't survive the round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the written bytes.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /***
     * base64字符串转bitMap
     */
    public static Bitmap base64ToBitmap(String base64_pic) {
        byte[] bytes = Base64.decode(base64_pic, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
