/*
 * Advises a jungle player with a negative score to join the CON lane and clear waves together. It
 * fires once the buffs keyed "creeps_0" and "creeps_1" are both in DESTROYED status.
 * checkOtherProgressRule checks, in order, the own-hero record and name, the JUG router, the
 * score, and the two buff states. notifyRuleActiveWithName builds a new string from each of the
 * three templates, replacing "XX" with the hero's name, and sends all three in one list.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 如果自己是JUG 资源不足，则可以建议前往对抗路共同清线发育
 */
public class Lv4SpiritWeakJUGRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "XX前期需要发育，可以前往对抗路配合清线转线";
    private static final String MSG_2 = "XX前期要发育，可以去对抗路共同清线发育";
    private static final String MSG_3 = "对抗路需要支援，前往共同清线，加速发育";

    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }


    public Lv4SpiritWeakJUGRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "2000033";
    }

    @Override
    protected int getStartTime() {
        return 80;
    }

    @Override
    protected int getEndTime() {
        return 90;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox playingSandBox) {

        PlayingHeroDetail myHero = playingSandBox.getMyselfHeroDetail();
        // The name is checked here because it later fills the "XX" placeholder, and a null name
        // would make String.replace throw.
        if (myHero == null || myHero.getName() == null) {
            return;
        }

        if (PlayingHeroDetail.Router.JUG != myHero.getPlayRouter()) {
            return;
        }
        //检测自身资源不足
        if (myHero.getScore() >= 0) {
            return;
        }

        Map<String, PlayingBuff> buffs = playingSandBox.getBuffs();
        // 判断 creeps_0 与 creeps_1 是否都已被击杀
        PlayingBuff midLeft = buffs.get("creeps_0");
        PlayingBuff midRight = buffs.get("creeps_1");
        // Each lookup is null-checked before its status is read, so a missing key simply means no
        // hint. One destroyed buff with the other in any other status also gives none.
        if (midLeft!=null && midLeft.getStatus() == PlayingBuff.Status.DESTROYED &&
                midRight!=null && midRight.getStatus() == PlayingBuff.Status.DESTROYED) {
            notifyRuleActiveWithName(MSG_LIST,myHero.getName());
        }

    }

    public void notifyRuleActiveWithName(List<String> messages,String str){
        List<String> newMessages=new ArrayList<>();
        if(messages !=null && !messages.isEmpty()){
            for(int i=0,len=messages.size();i<len;i++){
                // MSG_3 has no "XX" and passes through unchanged. MSG_1 and MSG_2 get the name, so
                // name "A" gives "A前期需要发育…".
                String tmpValue=messages.get(i).replace("XX",str);
                newMessages.add(tmpValue);
            }
        }
        super.notifyRuleActive(newMessages);
    }

}
