package com.xiaomi.ai;

public final class R {

    private R(){}
}
