/*
 * Caches loading-screen data for ten minutes: a local per-slot discriminate list, a player client
 * sequence id and a network result. Every setter refreshes one shared timestamp, so updating any
 * field keeps all three alive. Each getter returns null and clears only its own field once that
 * timestamp is over ten minutes old. updateLocalRouterDiscriminate keeps whichever list has more
 * entries with a real skill and derives the player's camp from the position of the entry flagged
 * as the player.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.loading;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalRouterDiscriminateDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;

import java.util.List;

public class PlayLoadingTempData {

    /**
     * 600000 ms, compared against elapsedRealtime.
     */
    private static final long MAX_VALID = 1000 * 60 * 10;

    private int camp;
    private String playerRouterDiscriminateClientSeqId;
    private List<TmgpLocalRouterDiscriminateDetail> localRouterDiscriminate;
    private TmgpNetRouterDiscriminate netRouterDiscriminate;
    private long lastUpdateTimestamp;


    public PlayLoadingTempData() {
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized void updateLocalRouterDiscriminate(List<TmgpLocalRouterDiscriminateDetail> localRouterDiscriminateNew) {
        if (localRouterDiscriminateNew == null) {
            return;
        }
        if (this.localRouterDiscriminate == null) {
            this.localRouterDiscriminate = localRouterDiscriminateNew;
        } else  if (cacLoadingModelValidityCount(this.localRouterDiscriminate) < cacLoadingModelValidityCount(localRouterDiscriminateNew)) {
            this.localRouterDiscriminate = localRouterDiscriminateNew;
        }
        // 判定阵营
        this.camp = 0;
        for (int i = 0; i < this.localRouterDiscriminate.size(); i++) {
            if (this.localRouterDiscriminate.get(i).getIsPlayer() > 0) {
                // Only the first flagged entry counts: indexes 0 to 4 give camp 1, and index 5 or
                // higher gives -1.
                if (i <= 4) {
                    this.camp=1;
                } else {
                    this.camp=-1;
                }
                break;
            }
        }
        // The timestamp is refreshed even when the incoming list was rejected.
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized void setPlayerRouterDiscriminateClientSeqId(String playerRouterDiscriminateClientSeqId) {
        this.playerRouterDiscriminateClientSeqId = playerRouterDiscriminateClientSeqId;
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized void setNetRouterDiscriminate(TmgpNetRouterDiscriminate netRouterDiscriminate) {
        this.netRouterDiscriminate = netRouterDiscriminate;
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized List<TmgpLocalRouterDiscriminateDetail> getLocalRouterDiscriminate() {
        if (isValid()) {
            return localRouterDiscriminate;
        }
        this.localRouterDiscriminate = null;
        return null;
    }

    public synchronized String getPlayerRouterDiscriminateClientSeqId() {
        if (isValid()) {
            return playerRouterDiscriminateClientSeqId;
        }
        this.playerRouterDiscriminateClientSeqId = null;
        return null;
    }

    public synchronized TmgpNetRouterDiscriminate getNetRouterDiscriminate() {
        if (isValid()) {
            return netRouterDiscriminate;
        }
        this.netRouterDiscriminate = null;
        return null;
    }

    /**
     * Counts entries whose skill is non-empty and is neither "none" nor the placeholder "非召唤师技能".
     * The comparisons are exact string matches.
     */
    private int cacLoadingModelValidityCount(List<TmgpLocalRouterDiscriminateDetail> localRouterDiscriminate) {
        int valid = 0;
        for (TmgpLocalRouterDiscriminateDetail detail : localRouterDiscriminate) {
            if (!TextUtils.isEmpty(detail.getSkill()) && !TextUtils.equals(detail.getSkill(), "none") && !TextUtils.equals(detail.getSkill(), "非召唤师技能")) {
                valid++;
            }
        }
        return valid;
    }

    /**
     * Neither synchronized nor expiry-checked: returns the last computed camp, 0 before any
     * update.
     */
    public int getCamp() {
        return camp;
    }

    public boolean isValid() {
        synchronized (this) {
            // Strict comparison: exactly ten minutes since the last update still counts as valid.
            if (SystemClock.elapsedRealtime() - lastUpdateTimestamp > MAX_VALID) {
                return false;
            }
        }
        return true;
    }

}
