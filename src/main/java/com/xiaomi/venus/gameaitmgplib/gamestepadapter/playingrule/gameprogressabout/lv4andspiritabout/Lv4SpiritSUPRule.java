/*
 * Reminds a support player to contest the "spirit" buff when the team's CON-router hero has a
 * score of zero or more and the buff is in SURVIVE status. checkOtherProgressRule applies the
 * checks in order and sends the fixed message list unchanged through notifyRuleActive. It is the
 * counterpart of Lv4SpiritSUPHelpWeakCONRule, which covers a negative score with the same bounds.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
     * 如果自己是辅助，己方对抗路资源充足，则提醒争夺空间之灵
     */
    public class Lv4SpiritSUPRule extends BaseGamingProgressRule {
        private static final String MSG ="请注意对抗路空间之灵的争夺，可以获得大量金钱";

        private static final List<String> MSG_LIST=new ArrayList<>();
        static {
            MSG_LIST.add(MSG);
        }


        public Lv4SpiritSUPRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
            super(onRuleCallback);
        }

        @Override
        public String getId() {
            return "2000011";
        }

        @Override
        protected int getStartTime() {
            return 0;
        }

        @Override
        protected int getEndTime() {
            return 150;
        }

        @Override
        protected void checkOtherProgressRule(GamingSandBox playingSandBox) {

            PlayingHeroDetail myHero=playingSandBox.getMyselfHeroDetail();
            // Only a support hero gets this reminder; a missing own-hero record also ends the
            // check.
            if(myHero==null || PlayingHeroDetail.Router.SUP != myHero.getPlayRouter()){
                return;
            }

            //检测CON 钱多
            PlayingHeroDetail strongCon= PlayingRuleUtils.findPlayingHeroDetailByplayRouter(playingSandBox.getOurHeroDetails(), PlayingHeroDetail.Router.CON);
            // Unlike the help-weak variant, this rule does not need the CON hero's name, since the
            // message has no placeholder. A score of 0 passes here, while -1 returns.
            if(strongCon==null || strongCon.getScore()<0){
                return;
            }

            //判断是否有空间之灵
            PlayingBuff spirit=playingSandBox.getBuffs().get("spirit");
            if(spirit==null || PlayingBuff.Status.SURVIVE!=spirit.getStatus()){
                return;
            }

            // No substitution happens, so the one message goes out verbatim.
            notifyRuleActive(MSG_LIST);

        }


    }
