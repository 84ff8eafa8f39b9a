/*
 * Turns an image Uri returned from the gallery into a file path by reading the MediaStore DATA
 * column. It returns null when no row is found.
 */
package dranora.cn.taiji.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * 由相册返回的Uri得到图片的绝对路径
     */
    public static String getPath(Context context, Uri uri) {
        // File Uris already carry the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A document id such as "image:42" is split on the colon, and the part after it, "42",
            // is looked up by _ID among external images.
            args = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            selection = MediaStore.Images.Media._ID + "=?";
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String path = null;
        // Content Uris that are not media documents are queried as given, with no selection.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was read.
            cursor.close();
        }
        return path;
    }
}
