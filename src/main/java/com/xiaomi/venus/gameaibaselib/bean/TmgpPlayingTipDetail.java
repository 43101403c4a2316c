package com.xiaomi.venus.gameaibaselib.bean;

public class TmgpPlayingTipDetail {

    private String id;
    private String content;

    public TmgpPlayingTipDetail(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
