package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.List;

/**
 * 英雄确认阶段 服务端下发的对局关键词与详情链接
 */
public class TmgpServerHeroConfirm {

    private String url;
    private List<String> keyWord;

    public String getUrl() {
        return url;
    }

    public List<String> getKeyWord() {
        return keyWord;
    }
}
