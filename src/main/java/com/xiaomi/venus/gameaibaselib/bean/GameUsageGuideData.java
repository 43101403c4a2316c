package com.xiaomi.venus.gameaibaselib.bean;

/**
 * Per-game guide record kept in preferences (Gson): whether the user ever opened the feature and
 * when and how often the open-guide tip was shown.
 */
public class GameUsageGuideData {

    private boolean opened;
    private long createTime;
    // -1 = never shown
    private long lastGuideTime;
    private int frequencyTimes;

    public GameUsageGuideData(boolean opened) {
        this(opened, System.currentTimeMillis(), -1L, 0);
    }

    public GameUsageGuideData(boolean opened, long createTime, long lastGuideTime, int frequencyTimes) {
        this.opened = opened;
        this.createTime = createTime;
        this.lastGuideTime = lastGuideTime;
        this.frequencyTimes = frequencyTimes;
    }

    public boolean isOpened() {
        return opened;
    }

    public long getLastGuideTime() {
        return lastGuideTime;
    }

    public void setLastGuideTime(long lastGuideTime) {
        this.lastGuideTime = lastGuideTime;
    }

    public int getFrequencyTimes() {
        return frequencyTimes;
    }

    public void setFrequencyTimes(int frequencyTimes) {
        this.frequencyTimes = frequencyTimes;
    }
}
