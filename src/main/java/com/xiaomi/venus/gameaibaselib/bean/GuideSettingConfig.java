package com.xiaomi.venus.gameaibaselib.bean;

/**
 * One game's open-guide tip from the cloud config "guideConfig" (Gson). delayTime and duration
 * are seconds; the tip shows at most maxTimes times, intervalHours apart.
 */
public class GuideSettingConfig {

    private static final long HOUR_MS = 60 * 60 * 1000L;

    private String gameId;
    private String content;
    private String link;
    private int delayTime;
    private int duration;
    private int maxTimes;
    private int intervalHours;

    public String getGameId() {
        return gameId;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Not for a game whose feature was opened already, nor past maxTimes, nor within the interval
     * since the last tip.
     */
    public boolean checkNeedShowGuide(GameUsageGuideData data) {
        if (data == null || data.isOpened()) {
            return false;
        }
        if (data.getFrequencyTimes() >= maxTimes) {
            return false;
        }
        return data.getLastGuideTime() < 0
                || System.currentTimeMillis() - data.getLastGuideTime() >= intervalHours * HOUR_MS;
    }
}
