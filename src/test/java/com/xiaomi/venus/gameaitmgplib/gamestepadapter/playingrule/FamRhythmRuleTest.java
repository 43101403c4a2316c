package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout.FamRhythmSpiritRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamRhythmRuleTest {

    @Test
    public void spiritUpCallsMidJungleAndClashLanes() {
        RuleFixture f = new RuleFixture().lanes("102:MID:0", "101:FAM:1", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        FamRhythmSpiritRule rule = new FamRhythmSpiritRule(f);
        assertFalse(f.frame(150, "'map':{'spirit':{'status':'destroyed','cd':30}}").check(rule));
        assertTrue(f.frame(160, "'map':{'spirit':{'status':'survive','cd':0}}").check(rule));
    }

    @Test
    public void spiritUpIsNotForTheFarmLane() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(f.frame(160, "'map':{'spirit':{'status':'survive','cd':0}}").check(new FamRhythmSpiritRule(f)));
    }
}
