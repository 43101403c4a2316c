package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout.TyrantTeamBattleRemindRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TyrantTeamBattleRuleTest {
    private static final String TYRANT_UP = "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}";

    @Test
    public void tyrantFightWhenWeAreNotBehind() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        TyrantTeamBattleRemindRule rule = new TyrantTeamBattleRemindRule(f);
        assertFalse(f.frame(250, "'our_score':2,'enemy_score':5," + TYRANT_UP).check(rule));
        assertFalse(f.frame(252, "'our_score':4,'enemy_score':5,'map':{'buffs':[{'name':'tyrant','status':'destroyed'}]}").check(rule));
        assertTrue(f.frame(254, "'our_score':4,'enemy_score':5," + TYRANT_UP).check(rule));
    }

    @Test
    public void weakTeamIsNotSentToTheTyrant() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:-1", "102:MID:-1", "103:JUG:0", "104:SUP:0", "105:CON:1", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(f.frame(250, "'our_score':4,'enemy_score':4," + TYRANT_UP).check(new TyrantTeamBattleRemindRule(f)));
    }
}
