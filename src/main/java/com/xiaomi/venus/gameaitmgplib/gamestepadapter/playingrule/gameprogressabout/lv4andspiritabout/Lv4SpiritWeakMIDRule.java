/*
 * Warns a mid-lane player with a negative score about the enemy mid lurking in bushes, and
 * suggests moving through the jungle to help in the 发育路 lane. Only role and score are checked,
 * with no buff or zone condition. Both fixed messages go out unchanged through notifyRuleActive,
 * with bounds of 80 and 85.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
     * 如果自己是中路并且资源不足，则提醒小心蹲草并配合射手抓人
     */
    public class Lv4SpiritWeakMIDRule extends BaseGamingProgressRule {
        private static final String MSG_1 ="请小心对方中路蹲草";
        private static final String MSG_2 ="可以从野区前往发育路配合射手抓人";
        private static final List<String> MSG_LIST=new ArrayList<>();
        static {
            MSG_LIST.add(MSG_1);
            MSG_LIST.add(MSG_2);
        }


        public Lv4SpiritWeakMIDRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
            super(onRuleCallback);
        }

        @Override
        public String getId() {
            return "2000034";
        }

        @Override
        protected int getStartTime() {
            return 80;
        }

        @Override
        protected int getEndTime() {
            return 85;
        }

        @Override
        protected void checkOtherProgressRule(GamingSandBox playingSandBox) {

            //自身是MID
            PlayingHeroDetail myMid=playingSandBox.getMyselfHeroDetail();
            // A missing own-hero record, or any router other than MID, ends the check.
            if(myMid==null || myMid.getPlayRouter() != PlayingHeroDetail.Router.MID){
                return;
            }

            //检查是否资源不足
            if(myMid.getScore()>=0){
                return;
            }

            // No name is substituted, so the static list is passed directly and both messages are
            // sent together.
            notifyRuleActive(MSG_LIST);

        }

    }
