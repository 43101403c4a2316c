package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightLastDragonRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightMIDRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout.LineWeightTower11Rule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineWeightRuleTest {
    private static final String[] JUNGLE_PLAYER_LANES = {"103:JUG:0", "101:FAM:1", "102:MID:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0"};
    private static final String TOWER_11_DOWN = "'map':{'towers':[{'name':'tower_11','status':'destroyed'}]}";

    @Test
    public void lostTowerIsToldAfterTwoFramesInARow() {
        RuleFixture f = new RuleFixture().lanes(JUNGLE_PLAYER_LANES);
        LineWeightTower11Rule rule = new LineWeightTower11Rule(f);
        assertFalse(f.frame(400, TOWER_11_DOWN).check(rule));
        assertFalse(f.frame(402, "'map':{'towers':[{'name':'tower_11','status':'survive'}]}").check(rule));
        assertFalse(f.frame(404, TOWER_11_DOWN).check(rule));
        assertTrue(f.frame(406, TOWER_11_DOWN).check(rule));
    }

    @Test
    public void enemyMidOutOfSightIsToldWhileAZoneHoldsAnEmptySlot() {
        RuleFixture f = new RuleFixture().lanes("102:MID:0", "101:FAM:1", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        LineWeightMIDRule rule = new LineWeightMIDRule(f);
        String unseen = "'hero':{'enemy':[{'name':'202','survive':true}]},'map':{'zones':[{'name':'zone_0','my_heros':['none'],'enemy_heros':[]}]}";
        assertFalse(f.frame(300, unseen).check(rule));
        assertFalse(f.frame(304, unseen).check(rule));
        assertFalse(f.frame(308, unseen).check(rule));
        assertTrue(f.frame(312, unseen).check(rule));
    }

    @Test
    public void onlyJungleAndSupportAreTold() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        LineWeightTower11Rule rule = new LineWeightTower11Rule(f);
        f.frame(400, TOWER_11_DOWN).check(rule);
        assertFalse(f.frame(402, TOWER_11_DOWN).check(rule));
    }

    @Test
    public void lastDragonIsToldWithAllFiveOfUsAlive() {
        RuleFixture f = new RuleFixture().lanes(JUNGLE_PLAYER_LANES);
        LineWeightLastDragonRule rule = new LineWeightLastDragonRule(f);
        String hero = "'hero':{'teammate':" + RuleFixture.side(true, true, true, true, true) + ",'enemy':" + RuleFixture.side(true, true, true, true, false) + "}";
        assertTrue(f.frame(1142, "'our_score':5,'enemy_score':3," + hero + "," + RuleFixture.towers("survive", "survive", "survive")).check(rule));
    }
}
