package com.xiaomi.venus.gameaipubgmhdsolib;

public final class R {
    private R() {
    }

}
