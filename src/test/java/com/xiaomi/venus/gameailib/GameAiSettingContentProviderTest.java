package com.xiaomi.venus.gameailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;

import com.xiaomi.onetrack.OneTrack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class GameAiSettingContentProviderTest {
    private static final String AUTHORITY = "com.xiaomi.venus.gameai.settings";
    private static final String HKRPG_ID = "62348627";
    private static final String HKRPG_OPERATE = "venus_gameai_hkrpg_autorunning_operate";

    private Bundle call(String method, Bundle extras) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return resolver.call(AUTHORITY, method, null, extras);
    }

    private static Bundle extras(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void callAnswersAndChangesSettingsAndTracksIt() throws Exception {
        Bundle permission = call("checkAlertWindowPermissionMethod", null);
        assertEquals(0, permission.getInt("code"));
        assertFalse(permission.getBoolean("data"));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(call("checkAlertWindowPermissionMethod", null).getBoolean("data"));

        assertEquals(HKRPG_ID, call("getGameIdbyPackageName", extras("packageName", "com.miHoYo.hkrpg")).getString("data"));

        Bundle change = extras("id", HKRPG_ID, "settingName", HKRPG_OPERATE);
        change.putInt("settingValue", 1);
        Bundle changed = call("changeAiSettingMethod", change);
        assertEquals(0, changed.getInt("code"));
        assertEquals(1, new JSONObject(changed.getString("data")).getInt("settingValue"));

        JSONArray settings = new JSONArray(call("getAiSettingsMethod", extras("id", HKRPG_ID)).getString("data"));
        assertEquals(1, settings.length());
        assertEquals(HKRPG_ID, settings.getJSONObject(0).getString("id"));
        assertEquals(1, settings.getJSONObject(0).getJSONObject("settings").getInt(HKRPG_OPERATE));

        boolean tracked = false;
        for (OneTrack.Event event : OneTrack.getTrackedEvents()) {
            tracked |= "EVENT_SETTING".equals(event.name) && "changeAiSettingMethod".equals(event.params.get("method"))
                    && HKRPG_ID.equals(event.params.get("game_id")) && event.params.containsKey("ai_ver");
        }
        assertTrue(tracked);

        change.putInt("settingValue", 0);
        call("changeAiSettingMethod", change);
    }

    @Test
    public void callReportsErrorCodes() {
        assertEquals(-2, call("changeAiSettingMethod", extras("id", HKRPG_ID, "settingName", HKRPG_OPERATE)).getInt("code"));
        Bundle unknownId = extras("id", "1", "settingName", HKRPG_OPERATE);
        unknownId.putInt("settingValue", 1);
        assertEquals(-2, call("changeAiSettingMethod", unknownId).getInt("code"));
        assertEquals(-1, call("getAiSettingsMethod", null).getInt("code"));
        assertEquals(-2, call("getGameIdbyPackageName", new Bundle()).getInt("code"));
        assertEquals(-1, call("getGameIdbyPackageName", extras("packageName", "com.example.notagame")).getInt("code"));
    }
}
