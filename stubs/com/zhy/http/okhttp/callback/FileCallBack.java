// Stand-in for the okhttputils library: callback saving the body to a file, with progress.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String mDestDir;
    private final String mDestName;

    public FileCallBack(String destFileDir, String destFileName) {
        mDestDir = destFileDir;
        mDestName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(mDestDir);
        dir.mkdirs();
        File file = new File(dir, mDestName);
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int n, last = -1;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                final float progress = total > 0 ? sum * 1f / total : 0;
                // The library posts progress after every read; here a post is made only when the
                // whole percent changes.
                if ((int) (progress * 100) != last) {
                    last = (int) (progress * 100);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
        } finally {
            out.close();
        }
        return file;
    }
}
