/*
 * Keeps one app-wide error log, rp_error.log in the app's files directory, and names photo files
 * in external storage. writeObjectToFile appends each ErrorLogBean as one JSON line, and
 * checkUpload, at most once per ten minutes, joins the lines into a JSON array for LogPresenter.
 * The log methods are synchronized on the single instance, so an append never interleaves with a
 * read or a delete.
 */
package com.easemob.redpacketsdk.utils;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.ErrorLogBean;
import com.easemob.redpacketsdk.presenter.impl.LogPresenter;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/** Keeps the error log (one JSON object a line) and uploads it now and then; photo files. */
public class FileUtil {
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600,000.
     */
    private static final long UPLOAD_INTERVAL = 10 * 60 * 1000L;
    private static FileUtil instance;
    /**
     * Zero until the first upload, so the first checkUpload with a real clock time passes the
     * interval check.
     */
    private long lastUploadTime;

    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private File getLogFile() {
        return new File(RedPacket.getInstance().getContext().getFilesDir(), "rp_error.log");
    }

    public ErrorLogBean createObject(String name, String url, String time, String message, String requestId) {
        ErrorLogBean bean = new ErrorLogBean();
        bean.name = name;
        bean.url = url;
        bean.time = time;
        bean.message = message;
        bean.requestId = requestId;
        return bean;
    }

    public synchronized void writeObjectToFile(ErrorLogBean bean) {
        try (FileWriter writer = new FileWriter(getLogFile(), true)) {
            JSONObject json = new JSONObject();
            // A null field is left out of the line, since JSONObject.put removes the key for a
            // null value.
            json.put("name", bean.name);
            json.put("url", bean.url);
            json.put("time", bean.time);
            json.put("message", bean.message);
            json.put("requestId", bean.requestId);
            writer.write(json.toString() + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Uploads the error log as a JSON array when it has entries and the last upload is old enough. */
    public synchronized void checkUpload(long now) {
        File file = getLogFile();
        if (now - lastUploadTime < UPLOAD_INTERVAL || !file.exists() || file.length() == 0) {
            return;
        }
        // Set before reading, so a failed read still waits a full interval before the next try.
        lastUploadTime = now;
        StringBuilder content = new StringBuilder("[");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line goes in without a comma, since the builder holds just the
                // opening bracket until then; lines a and b give [a,b].
                content.append(content.length() > 1 ? "," : "").append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new LogPresenter().uploadLog(content.append("]").toString());
    }

    public synchronized void deleteFile() {
        getLogFile().delete();
    }

    public File getImagePath() {
        File dir = RedPacket.getInstance().getContext().getExternalFilesDir(null);
        // Null when external storage is not available.
        return dir == null ? null : new File(dir, "rp_images");
    }

    public String createImageName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }
}
