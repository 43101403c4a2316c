package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout.DragonRemindTyrantRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragonRuleTest {

    @Test
    public void tyrantRespawnIsAnnouncedAfterItWasTaken() {
        RuleFixture f = new RuleFixture();
        DragonRemindTyrantRule rule = new DragonRemindTyrantRule(f);
        assertFalse(f.frame(800, "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}").check(rule));
        assertFalse(f.frame(810, "'map':{'buffs':[{'name':'tyrant','status':'destroyed','cd':60}]}").check(rule));
        assertTrue(f.frame(880, "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}").check(rule));
    }

    @Test
    public void noAnnouncementBeforeTwelveMinutes() {
        RuleFixture f = new RuleFixture();
        DragonRemindTyrantRule rule = new DragonRemindTyrantRule(f);
        f.frame(600, "'map':{'buffs':[{'name':'tyrant','status':'destroyed','cd':60}]}").check(rule);
        assertFalse(f.frame(700, "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}").check(rule));
    }
}
