package com.xiaomi.venus.gameaicommonlib.gamecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.HkrpgSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.R;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.input.InputMode;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;
import com.xiaomi.venus.gameailib.GameDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/**
 * The auto-running games, each started as the host starts it (GameAiRunningService, the game in
 * the foreground), with its settings, the float clicked and the screen touched as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRunningGameControlTest {
    private static final String HKRPG = "com.miHoYo.hkrpg";
    private static final String HKRPG_SETTING = "venus_gameai_hkrpg_autorunning";

    @Rule
    public final GameDevice device = new GameDevice();
    private final HkrpgSettingsConfig hkrpg = AiSettingsManager.getInstance().getHkrpgSettingsConfig();
    private final GameInputInjector injector = device.injector;

    /** Starts Hkrpg with auto-running on; its lock icon. */
    private ImageView startHkrpg() throws Exception {
        device.enable(hkrpg, HKRPG_SETTING, null);
        device.start(HKRPG);
        return device.shown(AutoRunningFloatView.class).findViewById(R.id.run_lock_icon);
    }

    private int countInjected(int action) {
        int count = 0;
        for (GameInputInjector.InjectedEvent event : injector.getInjectedEvents()) {
            if (event.action == action) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void everyAutoRunningGameShowsItsLockFloat() throws Exception {
        AiSettingsManager settings = AiSettingsManager.getInstance();
        Object[][] games = {
                {HKRPG, hkrpg, "hkrpg"},
                {"com.minitech.miniworld.TMobile.mi", settings.getMiniWorldSettingsConfig(), "miniworld"},
                {"com.netease.nshm.mi", settings.getNshmSettingsConfig(), "nshm"},
                {"com.netease.sky", settings.getSkySettingsConfig(), "sky"},
        };
        for (Object[] game : games) {
            device.enable((BaseSettingConfig) game[1], "venus_gameai_" + game[2] + "_autorunning", null);
            device.start((String) game[0]);
            assertNotNull((String) game[0], device.shown(AutoRunningFloatView.class));
            assertFalse(device.foreground("com.example.notagame"));
            assertNull(device.shown(AutoRunningFloatView.class));
        }
    }

    @Test
    public void clickLocksAndUnlocksRunning() throws Exception {
        ImageView lock = startHkrpg();

        lock.performClick();
        List<GameInputInjector.InjectedEvent> events = injector.getInjectedEvents();
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).action);
        assertEquals(MotionEvent.ACTION_MOVE, events.get(1).action);
        assertTrue(events.get(1).y < events.get(0).y);
        assertEquals(1, lock.getDrawable().getLevel());
        assertEquals(device.app.getString(R.string.run_lock_on_toast), device.toast());

        lock.performClick();
        assertEquals(1, countInjected(MotionEvent.ACTION_UP));
        assertEquals(0, lock.getDrawable().getLevel());
        assertEquals(device.app.getString(R.string.run_lock_off_toast), device.toast());
    }

    @Test
    public void tipSwitchesSteeringAndSettingsApplyLive() throws Exception {
        SensorManager sensorManager = (SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        // the player steers on the screen
        device.operate(hkrpg, HKRPG_SETTING + "_direction_operate", 0);
        ImageView lock = startHkrpg();

        lock.performLongClick();
        AutoRunningTipFloatView tip = device.shown(AutoRunningTipFloatView.class);
        TextView tipText = tip.findViewById(R.id.run_lock_tip_text);
        assertEquals(device.app.getString(R.string.run_lock_tip_screen), tipText.getText().toString());
        ((View) tipText.getParent()).performClick();
        GameDevice.idle();
        assertEquals(device.app.getString(R.string.run_lock_tip_gyroscope), tipText.getText().toString());
        assertEquals(device.app.getString(R.string.run_lock_tip_gyroscope_toast), device.toast());
        assertEquals(1, hkrpg.getSettingOperateState(HKRPG_SETTING + "_direction_operate"));

        // a new cloud config moves the joystick at once (the screen is 2400x1080)
        device.cloud(hkrpg, HKRPG_SETTING + "_cloud", 1, "{\"relativePosition\":{\"handler\":[0.5,0.5,0.25],\"visionPoint\":[0.75,0.5,0.25],\"button\":[0.1,0.1]}}");
        GameDevice.idle();
        lock.performClick();
        GameInputInjector.InjectedEvent down = injector.getInjectedEvents().get(0);
        assertEquals(1200f, down.x, 1f);
        assertEquals(540f, down.y, 1f);

        // the gyroscope turns the view, by the sensitivity set
        device.operate(hkrpg, HKRPG_SETTING + "_sensitivity_operate", 0);
        GameDevice.idle();
        turn(sensorManager, gyroscope);
        Thread.sleep(200);
        assertEquals(1, countInjected(MotionEvent.ACTION_DOWN));
        device.operate(hkrpg, HKRPG_SETTING + "_sensitivity_operate", 100);
        GameDevice.idle();
        turn(sensorManager, gyroscope);
        for (int i = 0; i < 100 && countInjected(MotionEvent.ACTION_UP) == 0; i++) {
            Thread.sleep(10);
        }
        GameInputInjector.InjectedEvent slide = injector.getInjectedEvents().get(3);
        assertEquals(1800f, injector.getInjectedEvents().get(2).x, 1f);
        assertTrue(slide.x < 1800f);
    }

    private void turn(SensorManager sensorManager, Sensor gyroscope) {
        long start = System.nanoTime();
        for (int i = 0; i < 3; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[]{1f, 0f, 0f}).setTimestamp(start + i * 100_000_000L).build());
        }
    }

    @Test
    public void touchOutsideOrOtherChannelStopsRunning() throws Exception {
        ImageView lock = startHkrpg();
        lock.performClick();
        injector.dispatchUserTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400f, 300f, 0));
        GameDevice.idle();
        assertEquals(1, countInjected(MotionEvent.ACTION_UP));
        assertEquals(0, lock.getDrawable().getLevel());

        lock.performClick();
        device.app.sendBroadcast(new Intent("com.android.server.input.shoulderkey.ACTION_CHANNEL_CHANGED")
                .putExtra("channel", AutoRunningFloatView.class.getCanonicalName()));
        GameDevice.idle();
        assertEquals(1, countInjected(MotionEvent.ACTION_UP));
        device.app.sendBroadcast(new Intent("com.android.server.input.shoulderkey.ACTION_CHANNEL_CHANGED")
                .putExtra("channel", "com.example.chat/Overlay"));
        GameDevice.idle();
        assertEquals(2, countInjected(MotionEvent.ACTION_UP));
    }

    @Test
    public void clickGestureNeedsInjectionSupport() {
        GameAssistInputManager.INSTANCE.init(device.app);
        assertTrue(GameAssistInputManager.INSTANCE.isInjectAvailable());
        assertTrue(GameAssistInputManager.INSTANCE.createClickGesture(12, 34));
        GameAssistInputManager.INSTANCE.createClickGesture(5f, 6f, InputMode.MODE_MACRO);
        List<GameInputInjector.InjectedEvent> events = injector.getInjectedEvents();
        assertEquals(4, events.size());
        assertEquals(MotionEvent.ACTION_UP, events.get(1).action);
        assertEquals(12f, events.get(1).x, 0f);
        assertEquals(InputMode.MODE_INJECT.getValue(), events.get(0).mode);
        assertEquals(InputMode.MODE_MACRO.getValue(), events.get(3).mode);

        injector.setSupported(false);
        assertFalse(GameAssistInputManager.INSTANCE.isInjectAvailable());
        assertFalse(GameAssistInputManager.INSTANCE.createClickGesture(1f, 1f));
    }
}
