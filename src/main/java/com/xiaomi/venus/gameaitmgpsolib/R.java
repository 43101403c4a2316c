package com.xiaomi.venus.gameaitmgpsolib;

public final class R {
    private R() {}
}
