package com.xiaomi.venus.gameaitmgplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitmgpsolib.TmgpAiModelStaticControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmgpGameAdapterTest {

    @Rule
    public final GameDevice device = new GameDevice();

    /**
     * Scene changes pushed by the game-info app are tracked as match events; the first scene after
     * the start is only recorded, a repeated one reports nothing.
     */
    @Test
    public void tracksTheMatchStateFromSceneChanges() throws Exception {
        TmgpMatch.prepare(device, 1, 1, "1");
        TmgpMatch.start(device);
        int before = matchScenes().size();

        for (String scene : new String[]{"9", "5", "5", "7", "4"}) {
            device.gameStatus(TmgpMatch.PKG, "sceneId", scene);
            GameDevice.pass(200);
        }

        List<String> scenes = matchScenes();
        assertEquals(Arrays.asList("loading", "playStart", "playEnd"), scenes.subList(before, scenes.size()));
    }

    /** A game center without AI support keeps the assistant from running, the other checks passing. */
    @Test
    public void staysIdleWithoutTheGameCentersAiSupport() throws Exception {
        device.install("com.xiaomi.gamecenter", 1, new Bundle());
        TmgpMatch.prepare(device, 1, 1, "9");
        device.start(TmgpMatch.PKG);
        GameDevice.await(() -> TmgpAiModelStaticControl.getInstance().canRunModel()
                && AiOcrStaticControl.getInstance().canRunModel());
        GameDevice.pass(500);
        BaseGameAdapter<?> adapter = device.control().getGameAdapter();
        assertFalse(adapter.isRunning());
        assertFalse(adapter.checkSpPermission());
    }

    private static List<String> matchScenes() {
        List<String> scenes = new ArrayList<>();
        for (OneTrack.Event event : OneTrack.getTrackedEvents()) {
            if (event.params != null && event.params.containsKey("scene") && event.params.containsKey("40")) {
                scenes.add(String.valueOf(event.params.get("scene")));
            }
        }
        return scenes;
    }
}
