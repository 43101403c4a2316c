/*
 * Sends a consolation message when the player and all four tracked teammates are dead at once
 * while our crystal and both towers keyed tower_8 and tower_9 still stand. It fires at most once
 * per 60 units of game time. Each checkRule call walks the checks in order and returns at the
 * first one that fails. Only a full pass sends the message and stamps the time used by the
 * cooldown.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OurTeamDeathRule extends BaseGamingRule {
    private static final String MSG_1 = "别灰心，这波团战只是失误，调整一下战术，接下来还有很多机会！";
    private static final String MSG_2 = "这波团战失误了没关系，调整战术，机会还多着呢！";
    private static final String MSG_3 = "别因一次失误就灰心，重整旗鼓，后面还有机会！";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    /**
     * Held as a long, so starting from Integer.MIN_VALUE makes nowTime - lastTriggeredTime a large
     * positive value on the first call without overflow, letting the first qualifying check fire
     * at any ordinary game time.
     */
    private long lastTriggeredTime = Integer.MIN_VALUE;

    public OurTeamDeathRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox sandBox) {
        Long nowTime = sandBox.getGameCurrentTime();
        if (nowTime != null) {
            if ((nowTime - lastTriggeredTime) >= 60L) {
                List<PlayingHeroStatus> ourHeroStatus = sandBox.getOurHeroStatus();
                // The player's own hero is judged separately through isMySelfSurvive, so exactly
                // four entries are required; any other size skips this pass.
                if (ourHeroStatus.size() != 4) {
                    //自己英雄不全
                    return;
                }
                if (sandBox.isMySelfSurvive()) {
                    //自己还活着，暂不做逻辑判断
                    return;
                }
                for (PlayingHeroStatus heroStatus : ourHeroStatus) {
                    if (heroStatus.isSurvive()) {
                        //有英雄活着，不再进行判断
                        return;
                    }
                }
                //所有英雄都死了，出条件之一
                Map<String, PlayingTower> ourTowers = sandBox.getTowers();
                PlayingTower ourCrystal = ourTowers.get("tower_7");
                PlayingTower leftTower = ourTowers.get("tower_8");
                PlayingTower rightTower = ourTowers.get("tower_9");
                // A missing tower entry is treated like a destroyed one: no message is sent.
                if (ourCrystal == null || leftTower == null || rightTower == null) {
                    return;
                }
                if (ourCrystal.getStatus() != PlayingTower.Status.SURVIVE) {
                    //水晶被打了
                    return;
                }
                if (leftTower.getStatus() != PlayingTower.Status.SURVIVE) {
                    //左边塔被打了
                    return;
                }
                if (rightTower.getStatus() != PlayingTower.Status.SURVIVE) {
                    //右边塔被打了
                    return;
                }
                //塔、水晶都是活的，出主rule正式条件
                notifyRuleActive(MSG_LIST);
                // Only set after a notify, so failed checks do not restart the 60-unit cooldown.
                lastTriggeredTime = nowTime;
            }
        }
    }

    @Override
    public void release() {
        lastTriggeredTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "4000006";
    }
}
