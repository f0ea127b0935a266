// Stand-in for PRDownloader's Priority: the order queued downloads start in (highest first).
package com.downloader;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
