package com.elvovik.onlineicon;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the promo server, off the main thread, that a promoted app was clicked: the clicked
 * package, this app's package and the kind of click.
 */
public class Java_Request_clickcounter extends AsyncTask<Void, Void, Void> {
    private final String clickedPackage;
    private final String ownPackage;
    private final String type;

    public Java_Request_clickcounter(String clickedPackage, String ownPackage, String type) {
        this.clickedPackage = clickedPackage;
        this.ownPackage = ownPackage;
        this.type = type;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String url = Uri.parse(Java_ConstantsBanner.BASE_URL + "click.php").buildUpon()
                .appendQueryParameter("package", clickedPackage)
                .appendQueryParameter("own", ownPackage)
                .appendQueryParameter("type", type)
                .build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the click is lost; the store opens all the same
        }
        return null;
    }
}
