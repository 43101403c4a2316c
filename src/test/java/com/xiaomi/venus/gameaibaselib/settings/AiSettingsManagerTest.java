package com.xiaomi.venus.gameaibaselib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AiSettingsManagerTest {
    private static final String STATUS_PATH = "/migamegpt/game-ai/all-setting-status";
    private static final String CONFIG_PATH = "/gpt-agent/aiConfig";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GameAiTestServer.start();
        for (int i = 0; i < 200 && !VenusAiCore.finishInit(); i++) {
            Thread.sleep(10);
        }
        // past any result an earlier test cached
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
    }

    @After
    public void tearDown() throws Exception {
        GameAiTestServer.stop();
    }

    @Test
    public void cloudSettingSyncAppliesStatusesAndCaches() {
        GameAiTestServer.respond(STATUS_PATH, 200, "{\"retCode\":0,\"errMsg\":\"\",\"data\":[{\"gameId\":\"62277068\","
                + "\"settingStatusList\":[{\"settingKey\":\"venus_gameai_sky_autorunning_cloud\",\"status\":-1,"
                + "\"statusText\":\"paused\",\"jsonData\":\"{\\\"button\\\":[1,2]}\"}]}]}");
        AiSettingsManager manager = AiSettingsManager.getInstance();

        assertTrue(manager.syncCloudConfigUpdate(context));
        SettingData sky = manager.getSkySettingsConfig().getSetting("venus_gameai_sky_autorunning_cloud");
        assertEquals(-1, sky.getCloudState());
        assertEquals("paused", sky.getCloudStateText());
        assertEquals("{\"button\":[1,2]}", sky.getCloudConfigLiveData().getValue());
        RecordedRequest request = GameAiTestServer.requests(STATUS_PATH).get(0);
        assertEquals("robolectric", request.getHeader("phoneMode"));
        assertEquals("1.3.1.231007.776d8f2", request.getHeader("packageVersionName"));
        assertEquals("10300001", request.getHeader("packageVersionCode"));

        // cached for an hour after a success, ten minutes after a failure
        assertTrue(manager.syncCloudConfigUpdate(context));
        assertEquals(1, GameAiTestServer.requests(STATUS_PATH).size());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        GameAiTestServer.respond(STATUS_PATH, 500, "");
        assertFalse(manager.syncCloudConfigUpdate(context));
        assertFalse(manager.syncCloudConfigUpdate(context));
        assertEquals(2, GameAiTestServer.requests(STATUS_PATH).size());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        assertFalse(manager.syncCloudConfigUpdate(context));
        assertEquals(3, GameAiTestServer.requests(STATUS_PATH).size());

        // each call went through the API monitor to the quality tracker
        boolean success = false;
        boolean failed = false;
        for (OneTrack.Event event : OneTrack.getTrackedEvents()) {
            ServiceQualityEvent quality = event.qualityEvent;
            if (quality != null && STATUS_PATH.equals(quality.path)) {
                success |= quality.resultType == ServiceQualityEvent.ResultType.SUCCESS && quality.responseCode == 200;
                failed |= quality.resultType == ServiceQualityEvent.ResultType.FAILED && quality.responseCode == 500;
            }
        }
        assertTrue(success && failed);
    }

    @Test
    public void cloudConfigSyncStoresGuideConfig() {
        GameAiTestServer.respond(CONFIG_PATH, 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"guideConfig\":[{\"gameId\":\"62348627\","
                + "\"content\":\"try auto-running\",\"link\":\"https://example.com\",\"delayTime\":3,\"duration\":5,"
                + "\"maxTimes\":2,\"intervalHours\":24}]}}");
        assertTrue(AiConfigManager.getInstance().syncCloudConfigUpdate(context));
        assertNotNull(AiConfigManager.getInstance().getGuideConfig().getConfigByGameId("62348627"));
        assertTrue(context.getSharedPreferences(AiConfigManager.GAMEAI_CONFIG_SP_FILE, Context.MODE_PRIVATE)
                .getString("guideConfig", "").contains("try auto-running"));
    }
}
