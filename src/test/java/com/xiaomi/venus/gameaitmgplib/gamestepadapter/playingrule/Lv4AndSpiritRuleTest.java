package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout.Lv4SpiritJUGRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Lv4AndSpiritRuleTest {

    @Test
    public void junglerIsRemindedOnlyWhileAlive() {
        RuleFixture f = new RuleFixture().lanes("103:JUG:0", "101:FAM:1", "102:MID:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        Lv4SpiritJUGRule rule = new Lv4SpiritJUGRule(f);
        f.sandBox.setMySelfSurvive(false);
        assertFalse(f.frame(57, "'kda':'0:0:0'").check(rule));
        f.sandBox.setMySelfSurvive(true);
        assertTrue(f.frame(58, "'kda':'0:0:0'").check(rule));
    }

    @Test
    public void otherLanesAreNotReminded() {
        RuleFixture f = new RuleFixture().lanes("102:MID:0", "101:FAM:1", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(f.frame(57, "'kda':'0:0:0'").check(new Lv4SpiritJUGRule(f)));
    }
}
