package com.elvovik.onlineicon;

/**
 * The promo server's base URL and the lists last fetched from it.
 */
public class Java_ConstantsBanner {
    public static String BASE_URL;
    public static String[] apppackagtenamelistbenner;
    public static String[] appnamelistbanner;
}
