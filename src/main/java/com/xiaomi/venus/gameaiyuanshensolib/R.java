package com.xiaomi.venus.gameaiyuanshensolib;

public final class R {
    private R() {
        // 防止实例化
    }
}
