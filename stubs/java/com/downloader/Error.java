// Stand-in for PRDownloader's Error (not the real library): why a download failed.
package com.downloader;

public class Error {
    private final int responseCode;
    private final boolean serverError;
    private final boolean connectionError;

    Error(int responseCode, boolean serverError, boolean connectionError) {
        this.responseCode = responseCode;
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
