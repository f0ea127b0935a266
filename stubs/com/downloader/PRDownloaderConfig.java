// Stand-in for PRDownloader's PRDownloaderConfig: the connect and read timeouts (milliseconds)
// used for every download.
package com.downloader;

public class PRDownloaderConfig {

    private final int readTimeout;
    private final int connectTimeout;

    private PRDownloaderConfig(Builder builder) {
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Left unset, both timeouts are 0 here, meaning no limit; the library's builder starts with
     * non-zero defaults.
     */
    public static class Builder {
        // 0 means no timeout (HttpURLConnection's meaning).
        private int readTimeout;
        private int connectTimeout;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
