/*
 * Handles the MID-route player whose score is below zero. When zone_200 exists, does not list the
 * player among our heroes, has no ENEMY lane and holds no enemy heroes, it finds our CON-route
 * hero and sends three messages with that hero's name filled in. Each nested check exits silently
 * when it fails, including null lists inside the zone.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

public class FamRhythmWeakMIDRule extends BaseGamingProgressRule {

    private static final String MSG_1 = "建议转线帮助边路建立优势，转线时小心对方抓单";
    private static final String MSG_2 = "转线去对抗路，帮XX建立优势，但要小心被抓";
    private static final String MSG_3 = "对抗路需要你的帮助，转线时注意探草，不要走河道";

    /**
     * Shared static list that keeps the XX placeholder; a filled copy is built on every notify.
     */
    private static final List<String> MSG_LIST = new ArrayList<String>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public FamRhythmWeakMIDRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public String getId() {
        return "2000037";
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null && playingHeroDetail.getId() != null) {
            if (playingHeroDetail.getPlayRouter() != PlayingHeroDetail.Router.MID) {
                return;
            }
            if (playingHeroDetail.getScore() < 0) {
                //是否是中劣势
                PlayingZone zone = gamingSandBox.getZones().get("zone_200");
                if (zone != null) {
                    if (zone.getOurHeros() != null && !zone.getOurHeros().contains(playingHeroDetail.getId())) {
                        if (zone.getLanes() != null && !zone.getLanes().contains(PlayingZone.LaneType.ENEMY)) {
                            // A null enemy list counts as failing rather than as empty.
                            if (zone.getEnemyHeros() != null && zone.getEnemyHeros().isEmpty()) {
                                //找到对抗路英雄名称
                                PlayingHeroDetail conHeroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getOurHeroDetails(), PlayingHeroDetail.Router.CON);
                                // A missing CON hero or a null name suppresses the message, since
                                // the name is needed for the XX substitution.
                                if (conHeroDetail != null && conHeroDetail.getName() != null) {
                                    notifyRuleActiveWithName(MSG_LIST, conHeroDetail.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getStartTime() {
        return 120;
    }

    @Override
    protected int getEndTime() {
        return 240;
    }

    /**
     * Writes each message into a new list with every XX replaced by conHeroName, leaving MSG_LIST
     * unchanged. Only MSG_2 holds XX, so the other two pass through as they are. A null or empty
     * input yields an empty list, which is still passed to the base notifyRuleActive.
     */
    public void notifyRuleActiveWithName(List<String> arrayList, String conHeroName) {
        List<String> dataList = new ArrayList<String>();
        if (arrayList != null && !arrayList.isEmpty()) {
            for (int i = 0; i < arrayList.size(); i++) {
                dataList.add(arrayList.get(i).replace("XX", conHeroName));
            }
        }
        super.notifyRuleActive(dataList);
    }
}
