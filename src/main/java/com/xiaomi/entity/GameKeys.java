package com.xiaomi.entity;

/**
 * Identifies the game a monitor, board or recorder works for: its tag ("kpl", "pubg"...), package
 * and process name.
 */
public class GameKeys {
    private final String mTag;
    private final String mPackageName;
    private final String mProcessName;

    public GameKeys(String tag, String packageName, String processName) {
        mTag = tag;
        mPackageName = packageName;
        mProcessName = processName;
    }

    public String getTag() {
        return mTag;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProcessName() {
        return mProcessName;
    }

    @Override
    public String toString() {
        return "GameKeys{" + mTag + ", " + mPackageName + ", " + mProcessName + "}";
    }
}
