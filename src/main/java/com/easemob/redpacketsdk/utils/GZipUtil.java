package com.easemob.redpacketsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    /** GZips the content of the file at the given path; empty when the file can't be read whole. */
    public static byte[] compress(String filePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filePath); GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                gzip.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
        return out.toByteArray();
    }
}
