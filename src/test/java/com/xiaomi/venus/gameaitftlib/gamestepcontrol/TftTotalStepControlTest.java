package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftGame;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalFloatView;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalPlayingView;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalReadyView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TftTotalStepControlTest {
    private static final String LINEUP = "{\"lineupId\":\"L7\",\"lineupName\":\"Star Guardians\",\"detailUrl\":\"about:blank\","
            + "\"heroes\":[{\"name\":\"Ahri\",\"price\":4,\"isMain\":1},{\"name\":\"Syndra\",\"price\":2,\"isTank\":1}]}";
    @Rule
    public final GameDevice device = new GameDevice();

    @Before
    public void setUp() throws Exception {
        TftGame.enable(device, "total", TftGame.MODES);
        TftGame.start(device, "4");
        GameDevice.await(() -> device.shown(TftTotalFloatView.class) != null);
    }

    /** Calls the page's JS bridge from a thread of its own, as the web view does; fails on what the call throws. */
    private static void callBridge(View page, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv)).getJavascriptInterface("client_tft");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                call.invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        js.start();
        js.join();
        assertNull(failure[0]);
    }

    @Test
    public void floatPicksModeFilterAndLineupFromTheWebPage() throws Exception {
        TftTotalFloatView floatView = device.shown(TftTotalFloatView.class);
        TftTotalReadyView ready = GameDevice.find(floatView, TftTotalReadyView.class);
        assertNotNull(ready);

        // Entry, mode list, second mode.
        floatView.findViewById(R.id.iv_enter).performClick();
        ready.findViewById(R.id.ll_select_model).performClick();
        GameDevice.idle();
        RecyclerView models = ready.findViewById(R.id.tft_model_list);
        assertEquals(2, models.getAdapter().getItemCount());
        device.serve("/gpt-agent/spatula/getFetters", "{\"code\":0,\"msg\":\"\",\"data\":{\"races\":[{\"fetterId\":1,\"name\":\"Star\"}],"
                + "\"jobs\":[{\"fetterId\":2,\"name\":\"Mage\"},{\"fetterId\":3,\"name\":\"Tank\"}]}}");
        models.findViewHolderForAdapterPosition(1).itemView.performClick();
        GameDevice.idle();
        assertEquals("DOUBLE UP", ((TextView) ready.findViewById(R.id.tv_select_model)).getText().toString());

        // The fetter filter of that mode comes from the server.
        RecyclerView filters = ready.findViewById(R.id.rv_tft_total_filter);
        GameDevice.await(() -> filters.getAdapter().getItemCount() == 1);
        assertEquals("m2", device.request("/gpt-agent/spatula/getFetters").getRequestUrl().queryParameter("gameMode"));

        // The page picks a lineup through its JS bridge, from the web view's own thread.
        callBridge(ready, "changeLineup", LINEUP);
        GameDevice.await(() -> GameDevice.find(device.shown(TftTotalFloatView.class), TftTotalPlayingView.class) != null);
        assertEquals("L7", TftTempDataManager.getInstance().getTftLineupLiveData().getValue().getLineupId());
        TftTotalPlayingView playing = GameDevice.find(device.shown(TftTotalFloatView.class), TftTotalPlayingView.class);
        assertEquals("Star Guardians", ((TextView) playing.findViewById(R.id.tv_tft_lineup_title)).getText().toString());
    }

    @Test
    public void pageErrorFromTheBridgeShowsTheOverlay() throws Exception {
        TftTotalFloatView floatView = device.shown(TftTotalFloatView.class);
        floatView.findViewById(R.id.iv_enter).performClick();
        GameDevice.idle();
        TftTotalReadyView ready = GameDevice.find(floatView, TftTotalReadyView.class);
        callBridge(ready, "showError");
        GameDevice.await(() -> ready.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void panelOpenedWhileTheButtonSlidesOutStaysOpen() {
        TftTotalFloatView floatView = device.shown(TftTotalFloatView.class);
        GameDevice.pass(3500);
        View enter = floatView.findViewById(R.id.iv_enter);
        enter.performClick();
        enter.performClick();
        GameDevice.pass(3500);
        assertEquals(View.VISIBLE, floatView.findViewById(R.id.ev_detail).getVisibility());
    }

    @Test
    public void playingPanelSwitchesFeaturesKeepsGoldLimitAndGoesBackToThePicker() throws Exception {
        TftGame.enable(device, "autolevel", null);
        TftGame.cloudOn(device, "guidance", null);
        TftGame.operate(device, "guidance", 0);
        TftTempDataManager.getInstance().setTftModel(new Gson().fromJson("{\"model_id\":\"m1\"}", TftGameModelDetail.class));
        TftTempDataManager.getInstance().setTftLineup(new Gson().fromJson(LINEUP, TftGameLineupDetail.class));
        GameDevice.idle();
        TftTotalPlayingView playing = GameDevice.find(device.shown(TftTotalFloatView.class), TftTotalPlayingView.class);
        assertNotNull(playing);

        // A feature switch.
        View guidance = playing.findViewById(R.id.iv_tft_guidance_control);
        guidance.performClick();
        GameDevice.idle();
        assertEquals(Boolean.TRUE, AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftGuidanceEnableLiveData().getValue());

        // The auto-level gold limit survives a restart of the config.
        assertEquals(View.VISIBLE, playing.findViewById(R.id.ll_tft_line_auto_level_limit).getVisibility());
        ((SeekBar) playing.findViewById(R.id.sb_auto_level_limit_money)).setProgress(3);
        assertEquals("30", ((TextView) playing.findViewById(R.id.tv_money)).getText().toString());
        AiConfigManager.getInstance().getTftConfig().init(device.app);
        assertEquals(30, AiConfigManager.getInstance().getTftConfig().getConfig().getAutoLevelLimitMoney());

        // Switching the lineup brings the picker back.
        playing.findViewById(R.id.ll_tft_tips_switch_lineup).performClick();
        GameDevice.idle();
        assertNull(TftTempDataManager.getInstance().getTftLineupLiveData().getValue());
        assertTrue(GameDevice.find(device.shown(TftTotalFloatView.class), TftTotalReadyView.class) != null);
        assertNull(GameDevice.find(device.shown(TftTotalFloatView.class), TftTotalPlayingView.class));
    }
}
