package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.BuyRemindRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.EnemyJUGRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.LLWRemindRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRemindRuleTest {
    private static final String[] LANES = {"101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0",
            "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0"};

    @Test
    public void moneyToSpendIsRemindedOnceInTheFirstFifteenMinutes() {
        RuleFixture f = new RuleFixture();
        BuyRemindRule rule = new BuyRemindRule(f);
        assertFalse(f.frame(300, "'money':1500").check(rule));
        assertFalse(f.frame(1000, "'money':2500").check(rule));
        assertTrue(f.frame(310, "'money':2500").check(rule));
        assertFalse(f.frame(320, "'money':2600").check(rule));
    }

    @Test
    public void deadEnemyJunglerOpensAnObjectiveWhenWeOutnumber() {
        RuleFixture f = new RuleFixture().lanes(LANES);
        EnemyJUGRule rule = new EnemyJUGRule(f);
        assertTrue(f.frame(600, enemyJungleDown("['202']")).check(rule));
        assertFalse(f.frame(630, enemyJungleDown("['202']")).check(rule));
    }

    @Test
    public void noObjectiveCallWhenEnemiesGatherThere() {
        RuleFixture f = new RuleFixture().lanes(LANES);
        assertFalse(f.frame(600, enemyJungleDown("['202','203','204']")).check(new EnemyJUGRule(f)));
    }

    @Test
    public void enemyWatchedInAListedZoneIsToldWhenHeVanishes() {
        String[] lanes = {"101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0",
                "153:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0"};
        String gone = "'hero':{'enemy':[{'name':'153','survive':true}]},'map':{'zones':[]}";
        RuleFixture f = new RuleFixture().lanes(lanes);
        LLWRemindRule rule = new LLWRemindRule(f);
        assertFalse(f.frame(100, llwIn("zone_103")).check(rule));
        assertFalse(f.frame(102, llwIn("zone_103")).check(rule));
        boolean told = false;
        for (long t = 104; t <= 116; t += 2) {
            told |= f.frame(t, gone).check(rule);
        }
        assertTrue(told);

        // last seen outside the listed zones: no reminder
        f = new RuleFixture().lanes(lanes);
        rule = new LLWRemindRule(f);
        f.frame(100, llwIn("zone_103")).check(rule);
        f.frame(102, llwIn("zone_10")).check(rule);
        for (long t = 104; t <= 116; t += 2) {
            assertFalse(f.frame(t, gone).check(rule));
        }
    }

    private static String llwIn(String zone) {
        return "'hero':{'enemy':[{'name':'153','survive':true}]},'map':{'zones':[{'name':'" + zone + "','enemy_heros':['153']}]}";
    }

    private static String enemyJungleDown(String enemiesInZone10) {
        return "'our_score':5,'enemy_score':6,'hero':{'teammate':" + RuleFixture.side(true, true, true, true, true)
                + ",'enemy':[{'name':'201','survive':false},{'name':'202','survive':true},{'name':'203','survive':true},"
                + "{'name':'204','survive':true},{'name':'205','survive':true}]},'map':{'buffs':[{'name':'tyrant','status':'survive'}],"
                + "'towers':[{'name':'tower_17','status':'survive'},{'name':'tower_18','status':'survive'},{'name':'tower_19','status':'survive'}],"
                + "'zones':[{'name':'zone_10','enemy_heros':" + enemiesInZone10 + "}]}";
    }
}
