package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.CaiRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.DeathRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.EnemyTeamDeathRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout.FirstBloodRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmotionalValueRuleTest {
    private static final String TOWERS_UP = RuleFixture.towers("survive", "survive", "survive");

    @Test
    public void firstKillCheersOnceAndOnlyWhileAlive() {
        RuleFixture f = new RuleFixture();
        FirstBloodRule rule = new FirstBloodRule(f);
        assertFalse(f.frame(60, "'kda':'0:0:0'").check(rule));
        assertTrue(f.frame(70, "'kda':'1:0:0'").check(rule));
        assertFalse(f.frame(80, "'kda':'1:0:0'").check(rule));

        rule.release();
        f.sandBox.setMySelfSurvive(false);
        assertFalse(f.frame(60, "'kda':'0:0:0'").check(rule));
        assertFalse(f.frame(70, "'kda':'1:0:0'").check(rule));
    }

    @Test
    public void firstDeathConsolesUnlessItWasTheMatchFirstBlood() {
        RuleFixture f = new RuleFixture();
        DeathRule rule = new DeathRule(f);
        f.frame(60, "'kda':'0:0:0','enemy_score':0," + TOWERS_UP).check(rule);
        assertFalse(f.frame(70, "'kda':'0:1:0','enemy_score':1," + TOWERS_UP).check(rule));
        f.frame(80, "'kda':'0:0:0','enemy_score':1," + TOWERS_UP).check(rule);
        assertTrue(f.frame(90, "'kda':'0:1:0','enemy_score':3," + TOWERS_UP).check(rule));

        rule.release();
        f.frame(60, "'kda':'0:0:0','enemy_score':0," + TOWERS_UP).check(rule);
        assertFalse(f.frame(70, "'kda':'0:1:0','enemy_score':3," + RuleFixture.towers("survive", "destroyed", "survive")).check(rule));
    }

    @Test
    public void threeDeathsWithoutKillTeaseOnlyWhileHighGroundStands() {
        RuleFixture f = new RuleFixture();
        CaiRule rule = new CaiRule(f);
        assertFalse(f.frame(300, "'kda':'0:3:0'," + RuleFixture.towers("destroyed", "survive", "survive")).check(rule));
        assertFalse(f.frame(300, "'kda':'1:3:0'," + TOWERS_UP).check(rule));
        assertTrue(f.frame(300, "'kda':'0:3:0'," + TOWERS_UP).check(rule));
    }

    @Test
    public void enemyTeamWipeCheersOncePerMinuteWithTwoOfUsAlive() {
        RuleFixture f = new RuleFixture();
        EnemyTeamDeathRule rule = new EnemyTeamDeathRule(f);
        String wiped = "'enemy':" + RuleFixture.side(false, false, false, false, false);
        assertFalse(f.frame(500, "'hero':{'teammate':" + RuleFixture.side(true, false, false, false, false) + "," + wiped + "}").check(rule));
        assertTrue(f.frame(510, "'hero':{'teammate':" + RuleFixture.side(true, true, false, false, false) + "," + wiped + "}").check(rule));
        assertFalse(f.frame(560, "'hero':{'teammate':" + RuleFixture.side(true, true, false, false, false) + "," + wiped + "}").check(rule));
        assertTrue(f.frame(570, "'hero':{'teammate':" + RuleFixture.side(true, true, false, false, false) + "," + wiped + "}").check(rule));
    }
}
