/*
 * Holds in-match state: the latest kill, death and assist numbers parsed from an OCR string, a
 * network discriminate result set at match start, and a red or blue side that is locked once
 * recent readings agree. setInitData resets everything for a new match. The KDA fields use -1 for
 * unknown. isValid turns false five minutes after the last setInitData or accepted setGamingKda.
 * The side-voting methods are not synchronized, unlike the setters.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;

import java.util.LinkedList;

public class PlayGamingTempData {

    private static final int WINDOW_SIZE = 10;             // 窗口大小
    /**
     * (int) (10 * 0.9) = 9, so 9 of the last 10 readings must agree.
     */
    private static final int MIN_SAME_COUNT = (int) (WINDOW_SIZE * 0.9);  // 9

    private static final String TAG = "PlayGamingTempData";
    /**
     * 300000 ms.
     */
    private static final long MAX_VALID = 1000 * 60 * 5;
    private int killCount;
    private int deathCount;
    private int assistCount;
    private TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate;
    private long lastUpdateTimestamp;

    public PlayGamingTempData() {
        killCount = -1;
        deathCount = -1;
        assistCount = -1;
        lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized void setInitData(TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate) {
        this.tmgpNetRouterDiscriminate = tmgpNetRouterDiscriminate;
        killCount = -1;
        deathCount = -1;
        assistCount = -1;
        // Clears the side vote and replaces the list, so readings from a previous match cannot
        // carry over.
        cachedTeamSide = 0;
        isCached = false;
        recentValues = new LinkedList<>();
        cachedTeamSide = 0;
        lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized void setGamingKda(String kda) {
        if (TextUtils.isEmpty(kda) || kda.equalsIgnoreCase("none") || kda.equalsIgnoreCase("unknown")) {
            return;
        }
        // Expects "k:d:a", for example "3:1:7" giving 3, 1 and 7. Any other field count, such as
        // "3:1", returns here and leaves the previous values untouched.
        String[] split = kda.split(":");
        if (split.length != 3) {
            return;
        }
        // Cleared before parsing, so a bad part leaves -1 from that field onward. Example: "3:x:7"
        // gives kill 3, death -1 and assist -1, and the timestamp is still refreshed.
        this.killCount = -1;
        this.deathCount = -1;
        this.assistCount = -1;
        try {
            this.killCount = Integer.parseInt(split[0]);
            this.deathCount = Integer.parseInt(split[1]);
            this.assistCount = Integer.parseInt(split[2]);
        } catch (Exception e) {

        }
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public TmgpNetRouterDiscriminate getNetRouterDiscriminate() {
        return tmgpNetRouterDiscriminate;
    }

    public int getKillCount() {
        return killCount;
    }

    public int getDeathCount() {
        return deathCount;
    }

    public int getAssistCount() {
        return assistCount;
    }

    public boolean isValid() {
        synchronized (this) {
            if (SystemClock.elapsedRealtime() - lastUpdateTimestamp > MAX_VALID) {
                return false;
            }
        }
        return true;
    }

    //局内红蓝方 -1：红 0：不知道 1：蓝
    private int cachedTeamSide;
    /**
     * Becomes true once a side is locked, and only setInitData clears it.
     */
    private boolean isCached;
    private LinkedList<Integer> recentValues;

    public void setTeamSide(int newValue) {
        // Logged before filtering, so rejected readings appear in the log too.
        LogUtils.d(TAG,"实时红蓝方数据（1：蓝 -1：红）: " + newValue);
        //已经缓存完成直接退出
        if (isCached) {
            // After a side is locked, later readings are ignored until setInitData.
            return;
        }
        // 过滤无效值（只处理1和-1）
        if (newValue != 1 && newValue != -1) {
            return;
        }

        // 初始化队列
        if (recentValues == null) {
            recentValues = new LinkedList<>();
        }

        // 添加新值并维护窗口
        recentValues.addLast(newValue);
        // Keeps a sliding window of the newest 10 readings by dropping the oldest.
        if (recentValues.size() > WINDOW_SIZE) {
            recentValues.removeFirst();
        }

        // 检查窗口是否满（达到10次）
        if (recentValues.size() == WINDOW_SIZE) {
            int countNeg = 0;
            int countPos = 0;

            // 统计当前窗口中-1和1的数量
            for (int v : recentValues) {
                if (v == -1) {
                    countNeg++;
                } else {
                    countPos++;
                }
            }

            // 检查是否满足90%阈值（≥9次）
            if (countNeg >= MIN_SAME_COUNT) {
                LogUtils.d(TAG,"红蓝方数据缓存： -1（红）");
                cachedTeamSide = -1;
                isCached = true;
            } else if (countPos >= MIN_SAME_COUNT) {

                LogUtils.d(TAG,"红蓝方数据缓存： 1（蓝）");
                cachedTeamSide = 1;
                isCached = true;
            }
        }
    }

    /**
     * Returns 0 until a side is locked. The int is boxed, so the result is never null.
     */
    public Integer getCachedTeamSide() {
        return cachedTeamSide;
    }

}
