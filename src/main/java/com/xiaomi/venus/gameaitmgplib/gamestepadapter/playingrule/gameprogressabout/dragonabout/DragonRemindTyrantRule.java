/*
 * Gives the same respawn reminder as the overmind rule, but for the buff keyed tyrant, checked
 * from game time 720 to 1200 without the router check. The field hasTyrant records whether a
 * DESTROYED status has been seen. A SURVIVE status after that sends the one message. The base
 * class's once-only gate then keeps the rule quiet until release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class DragonRemindTyrantRule extends BaseGamingProgressRule {
    private static final String MSG_TYRANT = "暗影主宰刷新，注意争夺";
    private static final List<String> MSG_MSG_TYRANT_LIST = new ArrayList<>();
    static {
        MSG_MSG_TYRANT_LIST.add(MSG_TYRANT);
    }
    public DragonRemindTyrantRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }
    /**
     * Declared after the constructor but still initialised before it runs. While false, it stays
     * false until a SURVIVE reading notifies and re-arms it to true.
     */
    private boolean hasTyrant = true;
    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        // A missing buff entry or null status changes nothing while waiting and keeps the
        // destroyed state otherwise.
        PlayingBuff playingBuffTimeDragon = gamingSandBox.getBuffs().get("tyrant");
        // Example: DESTROYED at 900, absent at 1000, SURVIVE at 1100 notifies once at 1100.
        if (hasTyrant){
            if (playingBuffTimeDragon != null && playingBuffTimeDragon.getStatus() != null
                    && PlayingBuff.Status.DESTROYED == playingBuffTimeDragon.getStatus()){
                hasTyrant= false;
            }
        } else {
            if (playingBuffTimeDragon != null && playingBuffTimeDragon.getStatus() != null
                    && PlayingBuff.Status.SURVIVE == playingBuffTimeDragon.getStatus()){
                notifyRuleActive(MSG_MSG_TYRANT_LIST);
                hasTyrant = true;
            } else {
                hasTyrant = false;
            }
        }
    }


    @Override
    public void release() {
        // Both resets are needed: without super.release the base stays fired, and without
        // hasTyrant = true a later run could notify on its first SURVIVE reading.
        super.release();
        hasTyrant = true;
    }

    @Override
    protected int getEndTime() {
        return 1200;
    }

    @Override
    public String getId() {
        return "2000026";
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
