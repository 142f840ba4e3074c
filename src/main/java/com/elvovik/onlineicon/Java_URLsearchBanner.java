/*
 * Both list getters share fetch, which reads one text file under BASE_URL and returns its
 * non-blank lines, trimmed, in order.
 */
package com.elvovik.onlineicon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the promoted packages and their names from the promo server at
 * Java_ConstantsBanner.BASE_URL, one a line; null when a list can't be had.
 */
public class Java_URLsearchBanner {

    public String[] get_app_packagename_listbanner_icon() {
        return fetch("packages.txt");
    }

    public String[] get_app_name_listbanner() {
        return fetch("names.txt");
    }

    private String[] fetch(String list) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Java_ConstantsBanner.BASE_URL + list).openConnection();
            try {
                // Any status other than 200 yields null rather than an empty list.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                List<String> lines = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Blank lines are dropped, e.g. " a.b \n\n c.d " gives ["a.b", "c.d"]; a
                        // 200 answer with only blank lines gives an empty array, not null.
                        if (!line.trim().isEmpty()) {
                            lines.add(line.trim());
                        }
                    }
                }
                return lines.toArray(new String[0]);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
