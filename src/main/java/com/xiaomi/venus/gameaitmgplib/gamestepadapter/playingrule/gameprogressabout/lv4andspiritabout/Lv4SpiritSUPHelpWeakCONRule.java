/*
 * Suggests, to a support player whose team's CON-router hero has a negative score, helping contest
 * the "spirit" buff while that buff is in SURVIVE status. checkOtherProgressRule runs three
 * early-return checks against the sandbox: its own role, the CON hero's score, then the buff
 * status. The single template carries an "XX" placeholder. notifyRuleActiveWithName fills it with
 * the weak hero's name and passes a fresh list to notifyRuleActive.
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
     * 如果自己是辅助，己方对抗路资源不足，则建议帮助争夺空间之灵
     */
    public class Lv4SpiritSUPHelpWeakCONRule extends BaseGamingProgressRule {
        private static final String MSG ="XX需要发育，帮助争夺空间之灵，加快发育";

        /**
         * Shared by every instance. The static block only fills it once, and
         * notifyRuleActiveWithName copies substituted strings into a new list instead of editing
         * this one.
         */
        private static final List<String> MSG_LIST=new ArrayList<>();
        static {
            MSG_LIST.add(MSG);
        }


        public Lv4SpiritSUPHelpWeakCONRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
            super(onRuleCallback);
        }

        @Override
        public String getId() {
            return "2000036";
        }

        @Override
        protected int getStartTime() {
            return 0;
        }

        /**
         * Uses the same bounds, 0 and 150, as Lv4SpiritSUPRule.
         */
        @Override
        protected int getEndTime() {
            return 150;
        }

        @Override
        protected void checkOtherProgressRule(GamingSandBox playingSandBox) {

            PlayingHeroDetail myHero=playingSandBox.getMyselfHeroDetail();
            if(myHero==null || myHero.getPlayRouter() != PlayingHeroDetail.Router.SUP){
                return;
            }

            //检测CON 钱少
            PlayingHeroDetail weakCon= PlayingRuleUtils.findPlayingHeroDetailByplayRouter(playingSandBox.getOurHeroDetails(), PlayingHeroDetail.Router.CON);
            // A score of 0 or above counts as not weak and returns here. Lv4SpiritSUPRule handles
            // exactly those scores, so for the same CON hero the two rules split on the sign of
            // the score. The null-name check guards the replace call below.
            if(weakCon==null || weakCon.getScore()>=0 || weakCon.getName()==null){
                return;
            }

            //判断是否有空间之灵
            PlayingBuff spirit=playingSandBox.getBuffs().get("spirit");
            // Comparing the constant first keeps a null status from throwing. A missing "spirit"
            // entry, or any status other than SURVIVE, suppresses the hint.
            if(spirit==null || PlayingBuff.Status.SURVIVE!=spirit.getStatus()){
                return;
            }

            notifyRuleActiveWithName(MSG_LIST,weakCon.getName());
        }

        public void notifyRuleActiveWithName(List<String> messages,String str){
            List<String> newMessages=new ArrayList<>();
            if(messages !=null && !messages.isEmpty()){
                for(int i=0,len=messages.size();i<len;i++){
                    // String.replace swaps every "XX", so a name "A" turns the template into one
                    // starting "A需要发育". str must not be null, because replace throws
                    // NullPointerException for a null replacement. A null or empty messages list
                    // still calls notifyRuleActive, with an empty list.
                    String tmpValue=messages.get(i).replace("XX",str);
                    newMessages.add(tmpValue);
                }
            }
            super.notifyRuleActive(newMessages);
        }

    }
