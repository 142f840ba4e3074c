// Stand-in for PRDownloader's Error (not the real library): why a download failed.
package com.downloader;

public class Error {
    private final int responseCode;

    Error(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
