package com.xiaomi.venus.gameaipubgmhdlib.bean;

/**
 * 和平精英SP的限制数据
 */
public class PubgmhdSpLimitData {
    /**
     * The default -1 means no limit is set.
     */
    private int joyoseLimitVersionCode = -1;

    public void setJoyoseLimitVersionCode(int joyoseLimitVersionCode) {
        this.joyoseLimitVersionCode = joyoseLimitVersionCode;
    }

    /**
     * A limit of zero or below disables the check, which then returns false. With a limit of 300,
     * version 299 gives false and 300 gives true.
     */
    public boolean checkJoyoseVersionCode(int versionCode) {
        if (joyoseLimitVersionCode <= 0) {
            return false;
        }
        return versionCode >= joyoseLimitVersionCode;
    }
}
