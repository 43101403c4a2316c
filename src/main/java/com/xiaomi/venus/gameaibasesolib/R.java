package com.xiaomi.venus.gameaibasesolib;

public final class R {

    private R() {
    }
}
