// Stand-in for PRDownloader's OnPauseListener (not the real library).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
