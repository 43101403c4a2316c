/*
 * Raises an early-game warning that names the enemy support, for a player on the mid, support or
 * jungle route. getStartTime and getEndTime give the base progress rule a 0 to 20 window.
 * checkOtherProgressRule finds each side's support by route and requires a named enemy support. It
 * fires when our support scores below zero or the enemy support's id equals ZK_ID, and
 * notifyRuleActiveWithName puts that name in front of every message.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.wildinvasionabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

public class WildInvasionStrongSUPRule extends BaseGamingProgressRule{
    private static final String MSG = "前期强势，可能会入侵野区，注意配合队友防守";
    private static final String ZK_ID = "175";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }

    public WildInvasionStrongSUPRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 0;
    }

    @Override
    protected int getEndTime() {
        return 20;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        PlayingHeroDetail mySelfDetail = sandBox.getMyselfHeroDetail();
        //判断是否是中路、辅助或打野
        if(mySelfDetail ==null || !(mySelfDetail.getPlayRouter() == PlayingHeroDetail.Router.MID || mySelfDetail.getPlayRouter() == PlayingHeroDetail.Router.SUP || mySelfDetail.getPlayRouter() == PlayingHeroDetail.Router.JUG)) {
            return;
        }
        // ourSup may be null, and then only the ZK_ID match below can fire the rule.
        PlayingHeroDetail ourSup = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(sandBox.getOurHeroDetails(), PlayingHeroDetail.Router.SUP);
        PlayingHeroDetail enemySup = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(sandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.SUP);
        // The message is built around the enemy support's name, so a missing or unnamed enemy
        // support ends the check.
        if(enemySup == null  || TextUtils.isEmpty(enemySup.getName())){
            return;
        }
        //自己辅助得分<0 或者 对方辅助是ZK_ID英雄  触发
        if((ourSup!=null && ourSup.getScore() < 0) || TextUtils.equals(enemySup.getId(),ZK_ID)){
            notifyRuleActiveWithName(MSG_LIST,enemySup.getName());
        }
    }

    /**
     * Builds one message per entry as additional followed by the text, so a support named N yields
     * N then the warning. A null or empty list still sends an empty list to notifyRuleActive.
     */
    public void notifyRuleActiveWithName(List<String> nameList, String additional) {
        List<String> list = new ArrayList<>();
        if (nameList != null && !nameList.isEmpty()) {
            for (int i = 0; i < nameList.size(); i++) {
                list.add(additional + nameList.get(i));
            }
        }
        super.notifyRuleActive(list);
    }

    @Override
    public String getId() {
        return "2000027";
    }
}
