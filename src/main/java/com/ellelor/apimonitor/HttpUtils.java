package com.ellelor.apimonitor;

import okhttp3.HttpUrl;

public class HttpUtils {

    /**
     * Host of an http(s) url, or null when it is not one.
     */
    public static String getUrlHost(String url) {
        if (url == null) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? null : httpUrl.host();
    }
}
