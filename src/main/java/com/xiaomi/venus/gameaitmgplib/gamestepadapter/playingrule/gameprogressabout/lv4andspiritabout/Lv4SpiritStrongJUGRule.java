/*
 * Tells a jungle player with a non-negative score who is standing in zone "zone_200" that the hero
 * is strong early and can move to other lanes. checkOtherProgressRule validates the own-hero
 * record, then role and score, then zone membership, and only then reports.
 * notifyRuleActiveWithName prefixes the hero's name to each of the three messages, so all three go
 * out together in one list. Its bounds, 65 and 75, are narrower than those of the support rules.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 打野英雄，前期战力强，可以考虑转线抓单
 *
 * 检查是否是打野英雄；
 * 检查是否在战区 zone_200 内；
 * 检查战力
 */
public class Lv4SpiritStrongJUGRule extends BaseGamingProgressRule {


    private static final String MSG_1="是前期强势英雄，4级后可以考虑转线抓单";
    private static final String MSG_2="前期强度高，可以到发育路寻找机会";
    private static final String MSG_3="前期强度高，可以到对抗路寻找机会";
    private static final ArrayList<String> MSG_LIST=new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public Lv4SpiritStrongJUGRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "2000007";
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
        PlayingHeroDetail myHero=playingSandBox.getMyselfHeroDetail();
        // The name becomes the message prefix and the id is the zone lookup key, so both are
        // required. TextUtils.isEmpty rejects both null and "".
        if(myHero==null || myHero.getName()==null || TextUtils.isEmpty(myHero.getId())){
            return;
        }
        //检查是打野英雄
        if(PlayingHeroDetail.Router.JUG!=myHero.getPlayRouter() || myHero.getScore()<0){
            return;
        }
        //检查是己方区域
        PlayingZone zone= playingSandBox.getZones().get("zone_200");
        if(zone==null){
            return;
        }
        // Membership is tested against the zone's own-side hero ids. The hero must be listed under
        // getOurHeros of zone_200, not under the enemy set.
        Set<String> jugUnits=zone.getOurHeros();
        if(!jugUnits.contains(myHero.getId())){
            return;
        }
        notifyRuleActiveWithName(MSG_LIST,myHero.getName());
    }

    public void notifyRuleActiveWithName(List<String> messages,String str){
        List<String> newMessages=new ArrayList<>();
        if(messages !=null && !messages.isEmpty()){
            for(int i=0,len=messages.size();i<len;i++){
                // The name is concatenated in front rather than replacing "XX"; for example, name
                // "A" plus MSG_2 gives "A前期强度高…".
                String tmpValue=str+messages.get(i);
                newMessages.add(tmpValue);
            }
        }
        super.notifyRuleActive(newMessages);
    }

}
