// Stand-in for PRDownloader's OnStartOrResumeListener (not the real library).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
