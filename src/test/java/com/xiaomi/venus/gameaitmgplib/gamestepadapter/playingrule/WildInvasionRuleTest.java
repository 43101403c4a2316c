package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.wildinvasionabout.WildInvasionStrongSUPRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WildInvasionRuleTest {

    @Test
    public void invasionWarningAgainstAStrongSupport() {
        RuleFixture weakSup = new RuleFixture().lanes("102:MID:0", "101:FAM:1", "103:JUG:0", "104:SUP:-1", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertTrue(weakSup.frame(10, "'kda':'0:0:0'").check(new WildInvasionStrongSUPRule(weakSup)));
        RuleFixture feared = new RuleFixture().lanes("104:SUP:1", "101:FAM:1", "103:JUG:0", "102:MID:0", "105:CON:0",
                "201:JUG:0", "202:MID:0", "203:FAM:0", "175:SUP:0", "205:CON:0");
        assertTrue(feared.frame(10, "'kda':'0:0:0'").check(new WildInvasionStrongSUPRule(feared)));
    }

    @Test
    public void noWarningForFarmLaneOrEvenSupports() {
        RuleFixture farm = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:-1", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(farm.frame(10, "'kda':'0:0:0'").check(new WildInvasionStrongSUPRule(farm)));
        RuleFixture even = new RuleFixture().lanes("102:MID:0", "101:FAM:1", "103:JUG:0", "104:SUP:1", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(even.frame(10, "'kda':'0:0:0'").check(new WildInvasionStrongSUPRule(even)));
    }
}
