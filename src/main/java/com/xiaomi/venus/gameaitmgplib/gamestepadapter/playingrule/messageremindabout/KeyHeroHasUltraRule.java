/*
 * Announces that our key hero's ultimate is ready, with the hero name prefixed to one fixed
 * message, after the ultimate was seen missing and then present on two checks in a row. Checks run
 * only while our own hero is alive and game time is at least 240. The key hero id is looked up
 * once and cached in keyHeroIDs until release. lastNoUltra and hasTime form a small state machine,
 * and lastTriggerTime keeps messages at least 200 apart.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;
import com.xiaomi.venus.gameaitmgplib.utils.SpecialHeroUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏大招之间提醒(我方大招提醒)
 * <p>
 * 限制条件：
 * 1、第4分钟后，自己存活
 * 2、我方关键英雄存活，大招从无到有且连续两次检测到有大招时触发
 * 3、与上一次触发间隔至少200秒
 * <p>
 * 3000010
 */


public class KeyHeroHasUltraRule extends BaseGamingRule {

    private static final String MSG = "大招已就绪，请注意配合";
    private static final ArrayList<String> MSG_LIST = new ArrayList<>();

    private long lastTriggerTime = Integer.MIN_VALUE;
    /**
     * Cached after the first successful lookup, so later changes to our hero set are not seen
     * until release.
     */
    private String keyHeroIDs = null;
    /**
     * Set when a check sees no ultimate; only after that can a present ultimate count toward
     * firing.
     */
    private boolean lastNoUltra = false;
    /**
     * Number of consecutive checks with the ultimate present since lastNoUltra was set.
     */
    private int hasTime = 0;

    static {
        MSG_LIST.add(MSG);
    }

    public KeyHeroHasUltraRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (!gamingSandBox.isMySelfSurvive()) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime == null || currentTime < 240) {
            return;
        }

        if (keyHeroIDs == null) {
            Map<String, PlayingHeroDetail> ourHeroDetails = gamingSandBox.getOurHeroDetails();
            if (ourHeroDetails == null) {
                return;
            }
            keyHeroIDs = SpecialHeroUtils.findKeyHero(ourHeroDetails.keySet());
            if (keyHeroIDs == null) {
                return;
            }
        }

        PlayingHeroStatus keyHeroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gamingSandBox.getOurHeroStatus(), keyHeroIDs);
        if (keyHeroStatus == null) {
            return;
        }
        Boolean hasUltra = keyHeroStatus.getUltra();
        // A null ultra flag or a dead key hero skips the check without touching the counters, so a
        // streak carries over such gaps.
        if (hasUltra == null || !keyHeroStatus.isSurvive()) {
            return;
        }

        // Trace: no ultimate at t1 sets lastNoUltra; an ultimate at t2 makes hasTime 1 and
        // returns; an ultimate at t3 makes it 2 and fires unless this is within 200 of the last
        // message. A check with no ultimate between t2 and t3 resets the state, and the sequence
        // starts over.
        if (lastNoUltra) {
            if (hasUltra) {
                //满足连续两次视为有大招
                hasTime++;
                if (hasTime < 2) {
                    return;
                }
                // When this is too soon after the last message, the streak is dropped, so the
                // ultimate must go missing and return again before the next attempt.
                if ((currentTime - lastTriggerTime) < 200) {
                    lastNoUltra = false;
                    hasTime = 0;
                    return;
                }
                lastTriggerTime = currentTime;
                notifyRuleActiveWithName(MSG_LIST, SpecialHeroUtils.getKeyHeroName(keyHeroIDs));
                reset();
            } else {
                reset();
            }
        } else {
            //初始有大招不触发
            if (!hasUltra) {
                lastNoUltra = true;
            }
            // An ultimate that is already present while lastNoUltra is false only keeps hasTime at
            // zero and never fires.
            hasTime = 0;
        }
    }

    /**
     * Prepends heroName directly, with no separator, to each message and collects the results in a
     * new list.
     */
    public void notifyRuleActiveWithName(List<String> msgList, String heroName) {
        List<String> strings = new ArrayList<>();
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); i++) {
                strings.add(heroName + msgList.get(i));
            }
        }
        super.notifyRuleActive(strings);
    }

    @Override
    public void release() {

        lastTriggerTime = Integer.MIN_VALUE;
        keyHeroIDs = null;
        lastNoUltra = false;
        hasTime = 0;
    }

    /**
     * Clears only the streak; the cooldown and the cached hero id are kept.
     */
    public void reset() {
        lastNoUltra = false;
        hasTime = 0;
    }

    @Override
    public String getId() {
        return "3000010";
    }
}
