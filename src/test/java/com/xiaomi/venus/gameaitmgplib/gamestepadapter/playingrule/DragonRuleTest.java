package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout.DragonRemindOverMindRule;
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
    public void respawnIsAnnouncedAfterSeveralChecksWithoutTheBuff() {
        RuleFixture f = new RuleFixture();
        DragonRemindTyrantRule tyrant = new DragonRemindTyrantRule(f);
        assertFalse(f.frame(800, "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}").check(tyrant));
        assertFalse(f.frame(810, "'map':{'buffs':[{'name':'tyrant','status':'destroyed','cd':60}]}").check(tyrant));
        assertFalse(f.frame(820, "'map':{'buffs':[{'name':'tyrant','status':'destroyed','cd':50}]}").check(tyrant));
        assertTrue(f.frame(880, "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}").check(tyrant));

        // a reading the model could not make out keeps the buff counted as taken
        DragonRemindOverMindRule overMind = new DragonRemindOverMindRule(f);
        assertFalse(f.frame(800, "'map':{'buffs':[{'name':'overmind','status':'survive'}]}").check(overMind));
        assertFalse(f.frame(810, "'map':{'buffs':[{'name':'overmind','status':'destroyed','cd':60}]}").check(overMind));
        assertFalse(f.frame(820, "'map':{'buffs':[{'name':'overmind','status':'unknown'}]}").check(overMind));
        assertTrue(f.frame(880, "'map':{'buffs':[{'name':'overmind','status':'survive'}]}").check(overMind));
    }

    @Test
    public void noAnnouncementBeforeTwelveMinutes() {
        RuleFixture f = new RuleFixture();
        DragonRemindTyrantRule rule = new DragonRemindTyrantRule(f);
        f.frame(600, "'map':{'buffs':[{'name':'tyrant','status':'destroyed','cd':60}]}").check(rule);
        assertFalse(f.frame(700, "'map':{'buffs':[{'name':'tyrant','status':'survive'}]}").check(rule));
    }
}
