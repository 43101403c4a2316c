package com.xiaomi.venus.gameaitmgplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitmgpsolib.TmgpAiModelStaticControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmgpGameAdapterTest {

    private TmgpTestHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Scene changes pushed by the game-info app are tracked as match events; the first scene after
     * the start is only recorded, a repeated one reports nothing.
     */
    @Test
    public void tracksTheMatchStateFromSceneChanges() throws Exception {
        host = new TmgpTestHost();
        host.settings(1, 1);
        host.regularMatch("1");
        host.startControl();
        int before = matchScenes().size();

        for (String scene : new String[]{"9", "5", "5", "7", "4"}) {
            host.status("sceneId", scene);
            TmgpTestHost.idle(200);
        }

        List<String> scenes = matchScenes();
        assertEquals(Arrays.asList("loading", "playStart", "playEnd"), scenes.subList(before, scenes.size()));
    }

    /** A game center without AI support keeps the assistant from running, the other checks passing. */
    @Test
    public void staysIdleWithoutTheGameCentersAiSupport() throws Exception {
        host = new TmgpTestHost();
        host.installPackage("com.xiaomi.gamecenter", 1, new Bundle());
        host.settings(1, 1);
        host.regularMatch("9");
        TmgpGameControl control = host.readyControl();
        TmgpTestHost.idleUntil(() -> TmgpAiModelStaticControl.getInstance().canRunModel()
                && AiOcrStaticControl.getInstance().canRunModel(), 60000);
        TmgpTestHost.idle(500);
        assertFalse(control.getGameAdapter().isRunning());
        assertFalse(control.getGameAdapter().checkSpPermission());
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
