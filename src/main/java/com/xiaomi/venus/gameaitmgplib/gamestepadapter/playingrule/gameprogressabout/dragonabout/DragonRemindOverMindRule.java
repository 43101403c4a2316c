/*
 * Announces that the buff keyed overmind has come back, between game times 720 and 1200, with the
 * router check turned off. checkOtherProgressRule runs a two-state watch on the buff's status. A
 * DESTROYED reading moves it from waiting to destroyed, and a later SURVIVE reading sends the
 * message and returns it to waiting. Because notifyOnce keeps its default, the base class stops
 * calling in after that message until release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class DragonRemindOverMindRule extends BaseGamingProgressRule {
    private static final String MSG_OVER_MIND = "黑暗暴君刷新，注意争夺";
    private static final List<String> MSG_OVER_MIND_LIST = new ArrayList<>();
    static {
        MSG_OVER_MIND_LIST.add(MSG_OVER_MIND);
    }
    /**
     * True means no destroyed state has been seen yet. While false, it stays false until a SURVIVE
     * reading notifies and re-arms it to true.
     */
    private boolean hasOverMind = true;
    public DragonRemindOverMindRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingBuff playingBuffTimeDragon = gamingSandBox.getBuffs().get("overmind");
        // A SURVIVE reading while still waiting does not notify; e.g. readings SURVIVE at 730,
        // DESTROYED at 800, SURVIVE at 950 give one message at 950.
        if (hasOverMind){
            if (playingBuffTimeDragon != null && playingBuffTimeDragon.getStatus() != null
                    && PlayingBuff.Status.DESTROYED == playingBuffTimeDragon.getStatus()){
                hasOverMind= false;
            }
        } else {
            if (playingBuffTimeDragon != null && playingBuffTimeDragon.getStatus() != null
                    && PlayingBuff.Status.SURVIVE == playingBuffTimeDragon.getStatus()){
                notifyRuleActive(MSG_OVER_MIND_LIST);
                hasOverMind = true;
            } else {
                hasOverMind = false;
            }
        }
    }

    @Override
    public void release() {
        // super.release clears the fired flag; resetting hasOverMind here makes the next run wait
        // for a fresh DESTROYED reading.
        super.release();
        hasOverMind = true;
    }

    @Override
    protected int getEndTime() {
        return 1200;
    }

    @Override
    public String getId() {
        return "2000025";
    }

    @Override
    protected int getStartTime() {
        return 720;
    }

    @Override
    protected boolean needCheckRouterValid() {
        return false;
    }
}
