package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.TftTestHost;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.widget.TftAutoPickButton;
import com.xiaomi.venus.gameaitftlib.widget.TftAutoPickFloatView;
import com.xiaomi.venus.gameaitftlib.widget.TftRunesRecommendView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.PickPromptHighlightView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftAutoLevelView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftForgespromptView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftGuidanceTips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-match prompts, each from its step control in scene 7 with a mode and a lineup chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class TftInGameStepControlTest {
    private TftTestHost host;
    private BaseGameStepControl<?, ?> control;

    @Before
    public void setUp() throws Exception {
        host = new TftTestHost();
        host.enable("total", TftTestHost.MODES);
        host.status.put("sceneId", "7");
        TftTempDataManager.getInstance().setTftModel(new Gson().fromJson("{\"model_id\":\"m1\"}", TftGameModelDetail.class));
        TftTempDataManager.getInstance().setTftLineup(new Gson().fromJson("{\"lineupId\":\"L7\",\"lineupName\":\"Stars\","
                + "\"heroes\":[{\"name\":\"Ahri\",\"price\":4},{\"name\":\"Syndra\",\"price\":2}]}", TftGameLineupDetail.class));
    }

    @After
    public void tearDown() throws Exception {
        if (control != null) {
            control.gameStop();
        }
        host.close();
    }

    private void run(BaseGameStepControl<?, ?> stepControl) {
        control = host.run(stepControl);
    }

    @Test
    public void forgeChoiceShowsTheServersForgeTools() throws Exception {
        host.enable("forgesprompt", null);
        host.answer("/gpt-agent/spatula/selectForgeTool", "{\"code\":0,\"msg\":\"\",\"data\":["
                + "{\"artifact\":[{\"name\":\"Blade\"}],\"heroes\":[{\"name\":\"Ahri\",\"price\":4}]},{\"artifact\":[{\"name\":\"Bow\"}]}]}");
        run(new TftForgespromptStepControl(host.context, TftTestHost.PKG, host.floatManager, host));

        host.scene("301005");
        host.show();
        host.feed(control);
        TftTestHost.waitUntil(() -> host.window(TftForgespromptView.class) != null);
        assertTrue(host.request("/gpt-agent/spatula/selectForgeTool").getBody().readUtf8().contains("\"lineupId\":\"L7\""));
        // The item without heroes is left out.
        assertEquals(1, ((android.view.ViewGroup) host.window(TftForgespromptView.class)
                .findViewById(R.id.ll_tft_forges_prompt_list_container)).getChildCount());

        host.scene();
        host.show();
        host.feed(control);
        assertNull(host.window(TftForgespromptView.class));
    }

    @Test
    public void shopSlotsOfLineupHeroesAreHighlighted() throws Exception {
        host.enable("pickprompt", null);
        run(new TftPickpromptStepControl(host.context, TftTestHost.PKG, host.floatManager, host));

        host.scene("301003");
        host.modelAnswer("nativeHeroesDetect", "{\"hero1\":{\"type\":\"Zed\"},\"hero2\":{\"type\":\"Ahri\"},"
                + "\"hero3\":{\"type\":\"Lux\"},\"hero4\":{\"type\":\"Syndra\"},\"hero5\":{\"type\":\"Jax\"}}");
        host.show();
        host.feed(control);
        PickPromptHighlightView highlight = host.window(PickPromptHighlightView.class);
        int[] cards = {R.id.v_card_1, R.id.v_card_2, R.id.v_card_3, R.id.v_card_4, R.id.v_card_5};
        int[] expected = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(expected[i], highlight.findViewById(cards[i]).getVisibility());
        }
    }

    @Test
    public void runeChoiceShowsTheRecommendedRune() throws Exception {
        host.enable("runesrecommend", null);
        host.answer("/gpt-agent/spatula/hexRecommend", "{\"code\":0,\"msg\":\"\",\"data\":{"
                + "\"bestRec\":{\"runeName\":\"LOTUS\",\"reason\":\"crit for Ahri\"},"
                + "\"lineupRec\":[{\"runeName\":\"CYBER\"},{\"runeName\":\"LOTUS\"},{\"runeName\":\"PANDORA\"}]}}");
        run(new TftRunesRecommendStepControl(host.context, TftTestHost.PKG, host.floatManager, host));

        host.scene("301004");
        host.show(390, 528, 780, 566, "CYBER", 996, 528, 1380, 566, "LOTUS",
                1600, 528, 1975, 566, "PANDORA");
        host.feed(control);
        TftTestHost.waitUntil(() -> host.window(TftRunesRecommendView.class) != null);
        String body = host.request("/gpt-agent/spatula/hexRecommend").getBody().readUtf8();
        assertTrue(body, body.contains("LOTUS") && body.contains("\"lineupId\":\"L7\""));
        assertEquals("crit for Ahri", ((TextView) host.window(TftRunesRecommendView.class)
                .findViewById(R.id.tv_tft_rune_recommend_best_desc)).getText().toString());
    }

    @Test
    public void newStageShowsTheServersGuidance() throws Exception {
        host.enable("guidance", null);
        host.answer("/gpt-agent/spatula/operationGuidances", "{\"code\":0,\"msg\":\"\",\"data\":{\"guidance\":\"Level up to 7 now\"}}");
        run(new TftGuidanceStepControl(host.context, TftTestHost.PKG, host.floatManager, host));

        host.show(840, 0, 1059, 36, "4-1");
        host.feed(control);
        TftTestHost.waitUntil(() -> host.window(TftGuidanceTips.class) != null);
        String body = host.request("/gpt-agent/spatula/operationGuidances").getBody().readUtf8();
        assertTrue(body, body.contains("\"stage\":41"));
        assertEquals("Level up to 7 now", ((TextView) host.window(TftGuidanceTips.class)
                .findViewById(R.id.tv_tft_guidance_tips_text)).getText().toString());
    }

    @Test
    public void autoPickBuysTheSelectedHeroesAndStops() throws Exception {
        host.enable("autopick", null);
        run(new TftAutoPickStepControl(host.context, TftTestHost.PKG, host.floatManager, host));
        host.scene("301003");
        host.modelAnswer("nativeHeroesDetect", "{\"hero1\":{\"cost\":\"1\"},\"hero2\":{\"cost\":\"4\"},"
                + "\"hero3\":{\"cost\":\"1\"},\"hero4\":{\"cost\":\"2\"},\"hero5\":{\"cost\":\"3\"}}");
        host.modelAnswer("nativeCoinsDetect", "{\"gold\":\"20\"}");
        // The shop names are read by OCR.
        host.show(440, 438, 775, 478, "Zed", 826, 438, 1161, 478, "Ahri", 1212, 438, 1547, 478, "Lux",
                1598, 438, 1933, 478, "Syndra", 1986, 438, 2318, 478, "Jax");
        host.feed(control);
        TftAutoPickButton button = host.window(TftAutoPickButton.class);
        ((android.view.ViewGroup) button).getChildAt(0).performClick();
        TftAutoPickFloatView panel = host.window(TftAutoPickFloatView.class);
        assertNotNull(panel);

        // Both lineup heroes are selected; the shop does not change, so the bench counts as full.
        panel.findViewById(R.id.tv_showhand).performClick();
        assertEquals(Boolean.TRUE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());
        TftTestHost.waitUntil(() -> host.toast() != null);
        assertEquals("一键梭哈停止，备战席满了~", host.toast());
        assertEquals(java.util.Arrays.asList("980,145", "1765,145"), host.taps());
        assertEquals(Boolean.FALSE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());

        // Touching the panel itself keeps it running, another window's channel stops it.
        panel.findViewById(R.id.tv_showhand).performClick();
        control.handleActionChannelChange(TftAutoPickFloatView.class.getCanonicalName());
        assertEquals(Boolean.TRUE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());
        control.handleActionChannelChange("com.example.chat/Overlay");
        TftTestHost.waitUntil(() -> "功能已停止".equals(host.toast()));
        assertEquals(Boolean.FALSE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());
    }

    @Test
    public void autoLevelBuysExperienceAboveTheGoldLimit() throws Exception {
        host.enable("autolevel", null);
        AiConfigManager.getInstance().getTftConfig().updateConfig(host.context, "{\"autoLevelLimitMoney\":50}", true, true);
        run(new TftAutoLevelStepControl(host.context, TftTestHost.PKG, host.floatManager, host));
        host.scene("301008");
        host.modelAnswer("nativeExpDetect", "{\"level\":\"5\",\"needExp\":\"6\"}");
        host.modelAnswer("nativeCoinsDetect", "{\"gold\":\"60\"}");
        host.show();
        host.feed(control);
        View levelButton = host.window(TftAutoLevelView.class).findViewById(R.id.iv_tft_auto_level_button);

        // 10 gold above the limit buy the two XP steps the level needs.
        levelButton.performClick();
        TftTestHost.waitUntil(() -> host.taps().size() == 2);
        host.modelAnswer("nativeExpDetect", "{\"level\":\"6\",\"needExp\":\"10\"}");
        assertEquals(java.util.Arrays.asList("153,954", "153,954"), host.taps());

        // 5 gold above the limit buy nothing.
        host.modelAnswer("nativeCoinsDetect", "{\"gold\":\"55\"}");
        levelButton.performClick();
        TftTestHost.waitUntil(() -> host.toast() != null);
        assertEquals(host.context.getString(R.string.tft_auto_level_no_enough), host.toast());
        assertEquals(2, host.taps().size());
    }
}
