/*
 * Windowless activity that opens the system image chooser, optionally with the camera offered too.
 * It copies each returned image into a folder under the app files directory and returns the
 * accumulated path list. The config is taken from ImageSelector's static field on creation, and
 * the camera output Uri survives re-creation through saved state. New paths are appended to
 * config.pathList up to maxSize and drawn as thumbnails in the config's container if one is set.
 * The static config is cleared before finishing.
 */
package dranora.cn.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 无界面：调起系统的相册(可多选)或相机，把选中的图片存到本应用目录，返回路径列表
 */
public class ImageSelectorActivity extends Activity {

    private ImageConfig config;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the static field; after process death this is null, and onActivityResult
        // handles that by finishing.
        config = ImageSelector.config;
        // On re-creation the chooser is already open, so only the camera Uri is restored and no
        // second chooser is launched.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.mutiSelect);
        Intent chooser = Intent.createChooser(pick, "选择图片");
        if (config.showCamera) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // An empty MediaStore entry gives the camera a place to write the full-size photo;
                // it is deleted at the end if the camera was not the source.
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            } catch (Exception e) {
                //无法写入相册时，相机只返回缩略图
            }
            // Adds the camera as an extra option next to the content pickers in the same chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        // Request code 1 is internal; the caller gets back its own code from ImageSelector.open.
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (config == null) {
            finish();
            return;
        }
        ArrayList<String> paths = config.pathList;
        boolean cameraUsed = false;
        // Any other result code returns no data, so the caller sees the default cancelled result.
        if (resultCode == RESULT_OK) {
            File dir = new File(getFilesDir(), config.filePath);
            dir.mkdirs();
            ArrayList<Uri> uris = new ArrayList<>();
            // Source order: multi-selection ClipData first, then a single data Uri, and finally
            // the camera Uri when the intent carries neither.
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (cameraUri != null) {
                uris.add(cameraUri);
                cameraUsed = true;
            }
            // Some camera apps return only a small bitmap in the data extra.
            Bitmap thumb = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            try {
                // Copying stops once the list, including earlier paths, reaches maxSize; e.g.
                // maxSize 3 with 2 old paths copies only the first new image.
                for (int i = 0; i < uris.size() && paths.size() < config.maxSize; i++) {
                    // Timestamp plus index keeps the names distinct within one batch.
                    File file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                    try (InputStream in = getContentResolver().openInputStream(uris.get(i));
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        // Copies the stream in 8 KB chunks; files get a .jpg name whatever the
                        // source format.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    paths.add(file.getPath());
                }
                // The thumbnail is saved only when no Uri was found at all.
                if (uris.isEmpty() && thumb != null && paths.size() < config.maxSize) {
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    OutputStream out = new FileOutputStream(file);
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    paths.add(file.getPath());
                }
            } catch (Exception e) {
                // An error stops further copying, but paths already added are still shown and
                // returned.
                Log.e("ImageSelector", "保存图片失败", e);
            }
            showInContainer(paths);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, paths));
        }
        // Removes the empty MediaStore entry made for the camera when another source was used or
        // the pick was cancelled.
        if (cameraUri != null && !cameraUsed) {
            getContentResolver().delete(cameraUri, null, null);
        }
        // Cleared so a later open starts fresh and the views held by the old config are released.
        ImageSelector.config = null;
        finish();
    }

    private void showInContainer(ArrayList<String> paths) {
        LinearLayout container = config.container;
        if (container == null) {
            return;
        }
        if (config.isClear) {
            container.removeAllViews();
        }
        container.setOrientation(LinearLayout.VERTICAL);
        // Before layout the container width is 0, so the screen width is used instead.
        int width = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
        // E.g. a width of 1080 with rowCount 4 gives 270-pixel squares.
        int size = width / config.rowCount;
        LinearLayout row = null;
        for (int i = 0; i < paths.size(); i++) {
            // Starts a new row, horizontal by LinearLayout default, every rowCount images.
            if (i % config.rowCount == 0) {
                row = new LinearLayout(container.getContext());
                container.addView(row);
            }
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setPadding(4, 4, 4, 4);
            row.addView(imageView);
            config.loader.displayImage(container.getContext(), paths.get(i), imageView);
        }
    }
}
