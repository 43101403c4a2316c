/*
 * Suggests that a CON-router player with a negative score take the "spirit" buff. This applies
 * when the enemy CON hero appears in no zone's enemy set and the buff is in SURVIVE status.
 * checkOtherProgressRule runs these checks in order, each returning early on failure, and sends
 * the fixed message without substitution. The zone scan walks the sandbox's zone map, and an empty
 * map counts as the enemy being absent.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
     * 如果自己是CON 资源不足，则可以建议击杀空间之灵
     */
    public class Lv4SpiritWeakCONRule extends BaseGamingProgressRule {
        private static final String MSG ="可以找机会击杀空间之灵，获得更多经济";

        private static final List<String> MSG_LIST=new ArrayList<>();
        static {
            MSG_LIST.add(MSG);
        }


        public Lv4SpiritWeakCONRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
            super(onRuleCallback);
        }

        @Override
        public String getId() {
            return "2000035";
        }

        @Override
        protected int getStartTime() {
            return 65;
        }

        @Override
        protected int getEndTime() {
            return 75;
        }

        @Override
        protected void checkOtherProgressRule(GamingSandBox playingSandBox) {

            //自身是CON
            PlayingHeroDetail myCon=playingSandBox.getMyselfHeroDetail();
            if(myCon==null || myCon.getPlayRouter() != PlayingHeroDetail.Router.CON){
                return;
            }

            //检查是否资源不足
            if(myCon.getScore()>=0){
                return;
            }

            //检查对方对抗路英雄是否不在任何战区内
            PlayingHeroDetail enemyHero=PlayingRuleUtils.findPlayingHeroDetailByplayRouter(playingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.CON);
            // The enemy id is the key matched against each zone's enemy set, so a null id ends the
            // check instead of matching nothing.
            if(enemyHero==null || enemyHero.getId()==null){
                return;
            }
            Map<String, PlayingZone> zones=playingSandBox.getZones();
            PlayingZone findZone=null;
            // The loop stops at the first zone whose enemy set holds the id. Null zones and zones
            // without an enemy set are skipped rather than failing, and an empty map leaves
            // findZone null.
            for(Map.Entry<String,PlayingZone> enter:zones.entrySet()){
                PlayingZone zone=enter.getValue();
                if(zone!=null && zone.getEnemyHeros()!=null && zone.getEnemyHeros().contains(enemyHero.getId())){
                    findZone=zone;
                    break;
                }
            }
            // Any zone containing the enemy CON hero blocks the hint. The hint goes through only
            // when the enemy is seen in no zone.
            if(findZone!=null){
                return;
            }

            //判断是否有空间之灵
            PlayingBuff spirit=playingSandBox.getBuffs().get("spirit");
            // The buff check comes last, after the zone scan. A missing "spirit" entry or any
            // status other than SURVIVE suppresses the message.
            if(spirit==null || PlayingBuff.Status.SURVIVE!=spirit.getStatus()){
                return;
            }

            notifyRuleActive(MSG_LIST);
        }

    }
