package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeRuleTest {

    @Test
    public void knowledgeFitsItsTimeWindowAndEachTipIsToldOnce() {
        RuleFixture f = new RuleFixture();
        Knowledge30_240Rule early = new Knowledge30_240Rule(f);
        Knowledge240_600Rule middle = new Knowledge240_600Rule(f);
        assertFalse(f.frame(20, "'kda':'0:0:0'").check(early));
        assertFalse(f.frame(100, "'kda':'0:0:0'").check(middle));
        int told = 0;
        while (f.frame(100, "'kda':'0:0:0'").check(early)) {
            told++;
        }
        assertEquals(7, told);
        assertTrue(f.frame(300, "'kda':'0:0:0'").check(middle));
    }

    @Test
    public void noKnowledgeRightAfterAnotherTip() {
        RuleFixture f = new RuleFixture();
        f.sandBox.updateNotifySuggestionTime();
        assertFalse(f.frame(100, "'kda':'0:0:0'").check(new Knowledge30_240Rule(f)));
    }
}
