// Stand-in for PRDownloader's DownloadRequest: one HTTP download into dirPath/fileName. The
// body is written to a ".temp" file that is renamed when complete, so a failed download never
// leaves a partial file under the final name. Progress and the result are posted to the main
// thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest implements Runnable, Comparable<DownloadRequest> {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Priority priority;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;

    DownloadRequest(String url, String dirPath, String fileName, Priority priority) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.priority = priority;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /**
     * The library's start returns the new download's id; this stub's returns nothing.
     */
    public void start(OnDownloadListener listener) {
        this.downloadListener = listener;
        PRDownloader.EXECUTOR.execute(this);
    }

    @Override
    public int compareTo(DownloadRequest other) {
        return other.priority.compareTo(priority);
    }

    @Override
    public void run() {
        PRDownloaderConfig config = PRDownloader.getConfig();
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            long total = connection.getContentLengthLong();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    final OnProgressListener listener = progressListener;
                    if (listener != null) {
                        final Progress progress = new Progress(current, total);
                        mainHandler.post(() -> listener.onProgress(progress));
                    }
                }
            }
            if (target.exists() && !target.delete()) throw new IOException("cannot replace " + target);
            if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp + " to " + target);
            mainHandler.post(() -> downloadListener.onDownloadComplete());
        } catch (IOException e) {
            Log.w("PRDownloader", "download of " + url + " failed", e);
            temp.delete();
            final Error error = new Error(e.toString());
            mainHandler.post(() -> downloadListener.onError(error));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
