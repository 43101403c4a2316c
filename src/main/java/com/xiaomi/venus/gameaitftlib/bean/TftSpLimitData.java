package com.xiaomi.venus.gameaitftlib.bean;

public class TftSpLimitData {
    private int joyoseLimitVersionCode = -1;

    public void setJoyoseLimitVersionCode(int joyoseLimitVersionCode) {
        this.joyoseLimitVersionCode = joyoseLimitVersionCode;
    }

    /**
     * A limit of zero or below, including the default -1, means no limit is set, so this returns
     * false for every version.
     */
    public boolean checkJoyoseVersionCode(int version) {
        if (joyoseLimitVersionCode <= 0) {
            return false;
        }

        return version >= joyoseLimitVersionCode;
    }
}
