package com.xiaomi.venus.gameaibaselib.bean.net;

/**
 * Signed upload for one file: where to upload it, where it can be read afterwards, its object name.
 */
public class FdsSignResponse {

    private String upload_url;
    private String download_url;
    private String object_name;

    public String getUpload_url() {
        return upload_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getObject_name() {
        return object_name;
    }
}
