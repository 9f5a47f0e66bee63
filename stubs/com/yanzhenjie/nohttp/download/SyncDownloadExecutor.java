// Stand-in for NoHttp (not served): downloads a file on the calling thread over HttpURLConnection,
// reporting start, progress and the saved file's path to the listener.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public enum SyncDownloadExecutor {
    INSTANCE;

    public void execute(int what, DownloadRequest request, SimpleDownloadListener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            long total = connection.getContentLengthLong();
            listener.onStart(what, false, 0, new Headers(connection.getHeaderFields()), total);
            File file = new File(request.fileFolder, request.fileName);
            if (request.deleteOld) file.delete();
            file.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(what, total > 0 ? (int) (done * 100 / total) : 0, done, total);
                }
            } finally {
                connection.disconnect();
            }
            listener.onFinish(what, file.getAbsolutePath());
        } catch (Exception e) {
            listener.onDownloadError(what, e);
        }
    }
}
