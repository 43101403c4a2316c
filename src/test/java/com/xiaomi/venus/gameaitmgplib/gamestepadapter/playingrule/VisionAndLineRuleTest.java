package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.visionandlineweightabout.VisionAndLineTower2Rule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisionAndLineRuleTest {
    private static final String HEROES = "'hero':{'teammate':" + RuleFixture.side(true, true, true, true, true)
            + ",'enemy':" + RuleFixture.side(true, true, false, false, false) + "}";

    @Test
    public void pushOurLaneWhenItIsClearAndWeOutnumber() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertTrue(f.frame(300, HEROES + ",'map':{'towers':[{'name':'tower_12','status':'survive'}],"
                + "'zones':[{'name':'zone_200','my_heros':['101'],'enemy_heros':[],'lane':['mine']}]}").check(new VisionAndLineTower2Rule(f)));
    }

    @Test
    public void noPushWithAnEnemyInTheZone() {
        RuleFixture f = new RuleFixture().lanes("101:FAM:1", "102:MID:0", "103:JUG:0", "104:SUP:0", "105:CON:0", "201:JUG:0", "202:MID:0", "203:FAM:0", "204:SUP:0", "205:CON:0");
        assertFalse(f.frame(300, HEROES + ",'map':{'towers':[{'name':'tower_12','status':'survive'}],"
                + "'zones':[{'name':'zone_200','my_heros':['101'],'enemy_heros':['201'],'lane':['mine']}]}").check(new VisionAndLineTower2Rule(f)));
    }
}
