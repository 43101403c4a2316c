/*
 * Process-wide singleton holding per-match temporary data: a session detail identified by a random
 * UUID, plus ban/pick, loading and in-game data objects. Every method that touches the fields is
 * synchronized on the instance. Each getter creates a fresh object when the stored one is null or
 * reports itself invalid, so it never returns null. releaseAll drops the phase data and, depending
 * on the flag and the session's age, the session too. getMyHero and getOppositeHero read the lane
 * discrimination result held in the in-game data.
 */
package com.xiaomi.venus.gameaitmgplib;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.TmgpSessionDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.bp.BpTempData;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.loading.PlayLoadingTempData;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayGamingTempData;

import java.util.List;

/**
 * Tmgp的相关局内临时数据保存
 * 存在于局内的数据都在这个类
 */
public class TmgpTempDataManager {
    private static final String TAG = "TmgpTempDataManager";
    private TmgpSessionDetail sessionDetail;

    //后面的数据是会覆盖更新
    private BpTempData bpTempData;
    private PlayLoadingTempData playLoadingTempData;
    private PlayGamingTempData playGamingTempData;

    // 单例类
    private static final class InstanceHolder {
        static final TmgpTempDataManager instance = new TmgpTempDataManager();
    }

    private TmgpTempDataManager() {

    }

    public static TmgpTempDataManager getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized TmgpSessionDetail getSessionDetail() {
        if(sessionDetail == null) {
            // The session id is fixed on first request and lasts until clearSessionDetail or
            // releaseAll discards it.
            sessionDetail = new TmgpSessionDetail(StringUtils.randomUUID());
        }
        return sessionDetail;
    }


    public synchronized void clearSessionDetail() {
        this.sessionDetail = null;
    }

    public synchronized void clearBpTempData() {
        this.bpTempData = null;
    }

    public synchronized void clearPlayLoadingTempData() {
        this.playLoadingTempData = null;
    }

    public synchronized void clearPlayGamingTempData() {
        this.playGamingTempData = null;
    }

    public synchronized void releaseAll(boolean needClearRecentSession) {
        clearBpTempData();
        clearPlayLoadingTempData();
        clearPlayGamingTempData();
        // With the flag true, a session younger than 3 minutes (180000 ms of elapsed realtime) is
        // kept. For example, created at 100000 ms and released at 250000 ms gives 150000 ≤ 180000,
        // so the same session continues. With the flag false, or with no session or an older one,
        // it is cleared.
        if(needClearRecentSession && sessionDetail != null && SystemClock.elapsedRealtime() - sessionDetail.getCreateTime() <= 3*60*1000L) {
            return;
        }
        clearSessionDetail();
    }

    public synchronized BpTempData getBpTempData() {
        // An invalid object is replaced rather than reset, so callers still holding the old
        // reference keep the stale instance.
        if(this.bpTempData == null || !this.bpTempData.isValid()) {
            this.bpTempData = new BpTempData();
        }
        return this.bpTempData;
    }

    public synchronized PlayLoadingTempData getPlayLoadingTempData() {
        if(this.playLoadingTempData == null || !this.playLoadingTempData.isValid()) {
            this.playLoadingTempData = new PlayLoadingTempData();
        }
        return this.playLoadingTempData;
    }

    public synchronized PlayGamingTempData getPlayGamingTempData() {
        if(this.playGamingTempData == null || !this.playGamingTempData.isValid()) {
            this.playGamingTempData = new PlayGamingTempData();
        }
        return this.playGamingTempData;
    }

    // 获取我的英雄信息
    public synchronized TmgpNetRouterDiscriminate.NetHeroDetail getMyHero() {
        // This getter may first swap invalid in-game data for a new object.
        TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = getPlayGamingTempData().getNetRouterDiscriminate();
        if( tmgpNetRouterDiscriminate == null){
            return null;
        }
        List<TmgpNetRouterDiscriminate.NetHeroDetail> netHeroDetailList =
                tmgpNetRouterDiscriminate.getOurTeam();
        if (netHeroDetailList == null) {
            return null;
        }
        // Returns the first our-team entry whose isPlayer equals 1, or null if none does.
        for (int i = 0; i < netHeroDetailList.size(); i++) {
            if (netHeroDetailList.get(i).getIsPlayer() == 1) {
                return netHeroDetailList.get(i);
            }
        }
        return null;
    }

    // 获取对方英雄信息
    public synchronized TmgpNetRouterDiscriminate.NetHeroDetail getOppositeHero() {
        TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = getPlayGamingTempData().getNetRouterDiscriminate();
        if(tmgpNetRouterDiscriminate == null) {
            return null;
        }
        String userRouter = "";
        List<TmgpNetRouterDiscriminate.NetHeroDetail> ourTeamInfo = tmgpNetRouterDiscriminate.getOurTeam();
        if (ourTeamInfo != null) {
            // Unlike getMyHero, this loop doesn't stop at a match, so with several player-flagged
            // entries the last one's lane is used.
            for (int i = 0; i < ourTeamInfo.size(); i++) {
                if (ourTeamInfo.get(i).getIsPlayer() == 1) {
                    userRouter = ourTeamInfo.get(i).getPlayRouter();
                }
            }
        }
        // Without the owner's lane no enemy can be matched.
        if(TextUtils.isEmpty(userRouter)) {
            LogUtils.d(TAG, "获取到的机主分路为空");
            return null;
        } else {
            LogUtils.d(TAG, "获取到的机主分路:" + userRouter);
        }
        List<TmgpNetRouterDiscriminate.NetHeroDetail> oppositeTeamInfo = tmgpNetRouterDiscriminate.getEnemyTeam();
        if (oppositeTeamInfo != null) {
            for (int i = 0; i < oppositeTeamInfo.size(); i++) {
                // Returns the first enemy whose lane string equals the owner's exactly.
                if (TextUtils.equals(userRouter, oppositeTeamInfo.get(i).getPlayRouter())) {
                    return oppositeTeamInfo.get(i);
                }
            }
        }
        return null;
    }


}
