package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconEnemyJUGBlueRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout.RedFalconFAMRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedFalconRuleTest {

    @Test
    public void strongFarmLaneIsToldOnceInsideItsWindow() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        RedFalconFAMRule rule = new RedFalconFAMRule(f);
        assertFalse(f.frame(30, "'kda':'0:0:0'").check(rule));
        assertTrue(f.frame(36, "'kda':'0:0:0'").check(rule));
        assertFalse(f.frame(37, "'kda':'0:0:0'").check(rule));
    }

    @Test
    public void weakFarmLaneOrUnclearLanesGetNothing() {
        RuleFixture weak = new RuleFixture().lanes("101:FAM:-1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(weak.frame(36, "'kda':'0:0:0'").check(new RedFalconFAMRule(weak)));
        RuleFixture twoMids = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:MID:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(twoMids.frame(36, "'kda':'0:0:0'").check(new RedFalconFAMRule(twoMids)));
    }

    @Test
    public void enemyJunglerSeenAtOurBlueSide() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        RedFalconEnemyJUGBlueRule rule = new RedFalconEnemyJUGBlueRule(f);
        assertFalse(f.frame(30, "'map':{'zones':[{'name':'zone_118','enemy_heros':['202']}]}").check(rule));
        assertTrue(f.frame(32, "'map':{'zones':[{'name':'zone_118','enemy_heros':['201']}]}").check(rule));
    }
}
