package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state between calls. It notifies on every call where all checks pass.
 */
public class LineWeightUpWindFourOneRule extends BaseGamingProgressRule {

    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG_1 = "目前我方优势，可以考虑四一分带，获得优势线权";
    private static final String MSG_2 = "优势局面，考虑四一分带，把握线权优势";
    private static final String MSG_3 = "借助优势，四一分带是个不错的选择，能控制关键线权";

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }
    
    public LineWeightUpWindFourOneRule(BaseGamingRule.OnRuleCallback mOnRuleCallback) {
        super(mOnRuleCallback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        int ourScore = sandBox.getOurScore();
        int enemyScore = sandBox.getEnemyScore();
        if (ourScore < 0 || enemyScore < 0) {
            return;
        }
        // The enemy score may be at most three quarters of ours: a score of 20 allows up to 15.
        // Zero against zero passes.
        if (ourScore * 0.75 < enemyScore) {
            return;
        }
        int ourHeroSurvive = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemyHeroSurvive = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        // Needs at least as many of our heroes alive as theirs: 4 against 4 passes, 4 against 5
        // returns.
        if (ourHeroSurvive < 0 || enemyHeroSurvive < 0 || ourHeroSurvive + 1 <= enemyHeroSurvive) {
            return;
        }
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        // Only CON and JUG players get this hint.
        if (myself == null
                || (PlayingHeroDetail.Router.CON != myself.getPlayRouter()
                && PlayingHeroDetail.Router.JUG != myself.getPlayRouter())) {
            return;
        }
        PlayingTower zeroTwelveTower = sandBox.getTowers().get("tower_2");
        // tower_2 must be alive, and at least one of tower_1 and tower_3 as well.
        if (zeroTwelveTower == null || zeroTwelveTower.getStatus() != PlayingTower.Status.SURVIVE) {
            return;
        }
        PlayingTower zeroOneTower = sandBox.getTowers().get("tower_1");
        PlayingTower zeroThreeTower = sandBox.getTowers().get("tower_3");
        if ((zeroOneTower == null || zeroOneTower.getStatus() != PlayingTower.Status.SURVIVE)
                && (zeroThreeTower == null || zeroThreeTower.getStatus() != PlayingTower.Status.SURVIVE)) {
            return;
        }
        PlayingTower sixOneTower = sandBox.getTowers().get("tower_11");
        PlayingTower sixThreeTower = sandBox.getTowers().get("tower_13");
        // Both towers must be present. Then losing either one is enough to notify.
        if (sixOneTower == null || sixThreeTower == null) {
            return;
        }
        if ((sixOneTower.getStatus() == PlayingTower.Status.DESTROYED || sixThreeTower.getStatus() == PlayingTower.Status.DESTROYED)) {
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    protected int getEndTime() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getId() {
        return "2000044";
    }

    @Override
    protected int getStartTime() {
        return 480;
    }
}
