package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftGame;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.widget.TftAutoPickButton;
import com.xiaomi.venus.gameaitftlib.widget.TftAutoPickFloatView;
import com.xiaomi.venus.gameaitftlib.widget.TftRunesRecommendView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.PickPromptHighlightView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftAutoLevelView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftForgespromptView;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftGuidanceTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-match prompts, each in scene 7 of a session the host starts, with a mode and a lineup
 * chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class TftInGameStepControlTest {
    @Rule
    public final GameDevice device = new GameDevice();

    @Before
    public void setUp() throws Exception {
        TftGame.enable(device, "total", TftGame.MODES);
        TftTempDataManager.getInstance().setTftModel(new Gson().fromJson("{\"model_id\":\"m1\"}", TftGameModelDetail.class));
        TftTempDataManager.getInstance().setTftLineup(new Gson().fromJson("{\"lineupId\":\"L7\",\"lineupName\":\"Stars\","
                + "\"heroes\":[{\"name\":\"Ahri\",\"price\":4},{\"name\":\"Syndra\",\"price\":2}]}", TftGameLineupDetail.class));
    }

    private void start() throws Exception {
        TftGame.start(device, "7");
    }

    /** The taps injected so far, as x,y of each press. */
    private List<String> taps() {
        List<String> taps = new ArrayList<>();
        for (GameInputInjector.InjectedEvent event : device.injected()) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                taps.add((int) event.x + "," + (int) event.y);
            }
        }
        return taps;
    }

    private void channel(String channel) {
        device.app.sendBroadcast(new Intent("com.android.server.input.shoulderkey.ACTION_CHANNEL_CHANGED").putExtra("channel", channel));
        GameDevice.idle();
    }

    @Test
    public void forgeChoiceShowsTheServersForgeTools() throws Exception {
        TftGame.enable(device, "forgesprompt", null);
        device.serve("/gpt-agent/spatula/selectForgeTool", "{\"code\":0,\"msg\":\"\",\"data\":["
                + "{\"artifact\":[{\"name\":\"Blade\"}],\"heroes\":[{\"name\":\"Ahri\",\"price\":4}]},{\"artifact\":[{\"name\":\"Bow\"}]}]}");

        TftGame.scene(device, "301005");
        start();
        GameDevice.await(() -> device.shown(TftForgespromptView.class) != null);
        assertTrue(device.request("/gpt-agent/spatula/selectForgeTool").getBody().readUtf8().contains("\"lineupId\":\"L7\""));
        // The item without heroes is left out.
        assertEquals(1, ((ViewGroup) device.shown(TftForgespromptView.class)
                .findViewById(R.id.ll_tft_forges_prompt_list_container)).getChildCount());

        TftGame.scene(device);
        GameDevice.await(() -> device.shown(TftForgespromptView.class) == null);
    }

    @Test
    public void shopSlotsOfLineupHeroesAreHighlighted() throws Exception {
        TftGame.enable(device, "pickprompt", null);

        TftGame.scene(device, "301003");
        TftGame.model(device, "nativeHeroesDetect", "{\"hero1\":{\"type\":\"Zed\"},\"hero2\":{\"type\":\"Ahri\"},"
                + "\"hero3\":{\"type\":\"Lux\"},\"hero4\":{\"type\":\"Syndra\"},\"hero5\":{\"type\":\"Jax\"}}");
        start();
        int[] cards = {R.id.v_card_1, R.id.v_card_2, R.id.v_card_3, R.id.v_card_4, R.id.v_card_5};
        int[] expected = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        GameDevice.await(() -> {
            PickPromptHighlightView highlight = device.shown(PickPromptHighlightView.class);
            for (int i = 0; i < cards.length; i++) {
                View card = highlight == null ? null : highlight.findViewById(cards[i]);
                if (card == null || card.getVisibility() != expected[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void runeChoiceShowsTheRecommendedRune() throws Exception {
        TftGame.enable(device, "runesrecommend", null);
        device.serve("/gpt-agent/spatula/hexRecommend", "{\"code\":0,\"msg\":\"\",\"data\":{"
                + "\"bestRec\":{\"runeName\":\"LOTUS\",\"reason\":\"crit for Ahri\"},"
                + "\"lineupRec\":[{\"runeName\":\"CYBER\"},{\"runeName\":\"LOTUS\"},{\"runeName\":\"PANDORA\"}]}}");

        TftGame.scene(device, "301004");
        device.show(new GameDevice.Frame().box(390, 528, 780, 566, "CYBER").box(996, 528, 1380, 566, "LOTUS")
                .box(1600, 528, 1975, 566, "PANDORA"));
        start();
        GameDevice.await(() -> device.shown(TftRunesRecommendView.class) != null);
        String body = device.request("/gpt-agent/spatula/hexRecommend").getBody().readUtf8();
        assertTrue(body, body.contains("LOTUS") && body.contains("\"lineupId\":\"L7\""));
        assertEquals("crit for Ahri", ((TextView) device.shown(TftRunesRecommendView.class)
                .findViewById(R.id.tv_tft_rune_recommend_best_desc)).getText().toString());
    }

    @Test
    public void newStageShowsTheServersGuidance() throws Exception {
        TftGame.enable(device, "guidance", null);
        device.serve("/gpt-agent/spatula/operationGuidances", "{\"code\":0,\"msg\":\"\",\"data\":{\"guidance\":\"Level up to 7 now\"}}");

        device.show(new GameDevice.Frame().box(840, 0, 1059, 36, "4-1"));
        start();
        GameDevice.await(() -> device.shown(TftGuidanceTips.class) != null);
        String body = device.request("/gpt-agent/spatula/operationGuidances").getBody().readUtf8();
        assertTrue(body, body.contains("\"stage\":41"));
        assertEquals("Level up to 7 now", ((TextView) device.shown(TftGuidanceTips.class)
                .findViewById(R.id.tv_tft_guidance_tips_text)).getText().toString());
    }

    @Test
    public void stageReadWithALetterAsksForNoGuidance() throws Exception {
        TftGame.enable(device, "guidance", null);
        device.serve("/gpt-agent/spatula/operationGuidances", "{\"code\":0,\"msg\":\"\",\"data\":{\"guidance\":\"Level up to 7 now\"}}");

        device.show(new GameDevice.Frame().box(840, 0, 1059, 36, "4-a"));
        start();
        GameDevice.pass(5000);
        assertNull(device.request("/gpt-agent/spatula/operationGuidances"));
    }

    @Test
    public void autoPickBuysTheSelectedHeroesAndStops() throws Exception {
        TftGame.enable(device, "autopick", null);
        TftGame.scene(device, "301003");
        TftGame.model(device, "nativeHeroesDetect", "{\"hero1\":{\"cost\":\"1\"},\"hero2\":{\"cost\":\"4\"},"
                + "\"hero3\":{\"cost\":\"1\"},\"hero4\":{\"cost\":\"2\"},\"hero5\":{\"cost\":\"3\"}}");
        TftGame.model(device, "nativeCoinsDetect", "{\"gold\":\"20\"}");
        // The shop names are read by OCR.
        device.show(new GameDevice.Frame().box(440, 438, 775, 478, "Zed").box(826, 438, 1161, 478, "Ahri")
                .box(1212, 438, 1547, 478, "Lux").box(1598, 438, 1933, 478, "Syndra").box(1986, 438, 2318, 478, "Jax"));
        start();
        GameDevice.await(() -> device.shown(TftAutoPickButton.class) != null);
        ((ViewGroup) device.shown(TftAutoPickButton.class)).getChildAt(0).performClick();
        TftAutoPickFloatView panel = device.shown(TftAutoPickFloatView.class);
        assertNotNull(panel);

        // Both lineup heroes are selected; the shop does not change, so the bench counts as full.
        panel.findViewById(R.id.tv_showhand).performClick();
        assertEquals(Boolean.TRUE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());
        GameDevice.await(() -> device.toast() != null);
        assertEquals("一键梭哈停止，备战席满了~", device.toast());
        assertEquals(Arrays.asList("980,145", "1765,145"), taps());
        assertEquals(Boolean.FALSE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());

        // Touching the panel itself keeps it running, another window's channel stops it.
        panel.findViewById(R.id.tv_showhand).performClick();
        channel(TftAutoPickFloatView.class.getCanonicalName());
        assertEquals(Boolean.TRUE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());
        channel("com.example.chat/Overlay");
        GameDevice.await(() -> "功能已停止".equals(device.toast()));
        assertEquals(Boolean.FALSE, TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue());
    }

    @Test
    public void autoLevelBuysExperienceAboveTheGoldLimit() throws Exception {
        TftGame.enable(device, "autolevel", null);
        AiConfigManager.getInstance().getTftConfig().updateConfig(device.app, "{\"autoLevelLimitMoney\":50}", true, true);
        TftGame.scene(device, "301008");
        TftGame.model(device, "nativeExpDetect", "{\"level\":\"5\",\"needExp\":\"6\"}");
        TftGame.model(device, "nativeCoinsDetect", "{\"gold\":\"60\"}");
        start();
        GameDevice.await(() -> device.shown(TftAutoLevelView.class) != null);
        View levelButton = device.shown(TftAutoLevelView.class).findViewById(R.id.iv_tft_auto_level_button);

        // 10 gold above the limit buy the two XP steps the level needs.
        levelButton.performClick();
        GameDevice.await(() -> taps().size() == 2);
        TftGame.model(device, "nativeExpDetect", "{\"level\":\"6\",\"needExp\":\"10\"}");
        assertEquals(Arrays.asList("153,954", "153,954"), taps());

        // 5 gold above the limit buy nothing.
        TftGame.model(device, "nativeCoinsDetect", "{\"gold\":\"55\"}");
        levelButton.performClick();
        GameDevice.await(() -> device.toast() != null);
        assertEquals(device.app.getString(R.string.tft_auto_level_no_enough), device.toast());
        assertEquals(2, taps().size());
    }
}
