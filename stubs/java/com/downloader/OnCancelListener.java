// Stand-in for PRDownloader's OnCancelListener (not the real library).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
