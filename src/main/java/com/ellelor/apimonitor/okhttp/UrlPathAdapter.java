package com.ellelor.apimonitor.okhttp;

import okhttp3.HttpUrl;

/**
 * Gives the path a call is reported under (e.g. with ids taken out); null keeps the encoded path.
 */
public interface UrlPathAdapter {
    String getUrlPath(HttpUrl url);
}
