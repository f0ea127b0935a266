// Stand-in for PRDownloader's Priority: the order queued downloads start in (highest first).
// The app asks for HIGH only.
package com.downloader;

public enum Priority {
    HIGH
}
