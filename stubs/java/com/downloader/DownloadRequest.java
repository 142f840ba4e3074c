// Stand-in for PRDownloader's DownloadRequest (not the real library): downloads the URL on a background thread into
// dirPath/fileName through a temp file in the same folder, and reports to its listeners on the main thread.
// Nothing pauses or cancels a download, so the pause and cancel listeners are never called.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private static int nextId = 1;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * The listener is dropped here; PRDownloader keeps it and calls it when the download is
     * paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * Dropped as well; PRDownloader calls this listener when the download is cancelled.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            mainHandler.post(() -> onStartOrResumeListener.onStartOrResume());
        }
        new Thread(() -> download(listener)).start();
        return nextId++;
    }

    private void download(OnDownloadListener listener) {
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                Error error = new Error(responseCode);
                mainHandler.post(() -> listener.onError(error));
                return;
            }
            long totalBytes = connection.getContentLength();
            long currentBytes = 0;
            dir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    currentBytes += read;
                    if (onProgressListener != null) {
                        Progress progress = new Progress(currentBytes, totalBytes);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            mainHandler.post(listener::onDownloadComplete);
        } catch (IOException e) {
            temp.delete();
            Error error = new Error(responseCode);
            mainHandler.post(() -> listener.onError(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
