// Stand-in for PRDownloader's OnProgressListener: download progress, on the main thread.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
