// Stand-in for PRDownloader's DownloadRequestBuilder: collects a download's settings.
package com.downloader;

/**
 * The library's builder also takes headers and per-request timeouts; this one does not.
 */
public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private Priority priority = Priority.HIGH;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequestBuilder setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, priority);
    }
}
