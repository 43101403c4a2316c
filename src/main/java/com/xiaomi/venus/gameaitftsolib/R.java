package com.xiaomi.venus.gameaitftsolib;

public final class R {

    private R() {}
    // 这个 R 类是一个简单的占位类，没有任何内容
}
