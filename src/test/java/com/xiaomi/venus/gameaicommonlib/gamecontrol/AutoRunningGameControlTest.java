package com.xiaomi.venus.gameaicommonlib.gamecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.base.floatview.ToastFloatView;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.R;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.input.InputMode;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

/**
 * The auto-running games as GameAiEngin creates their controls: game package, settings, Joyose
 * connected, the float clicked and the screen touched as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRunningGameControlTest {
    private static final String HKRPG = "com.miHoYo.hkrpg";
    private static final String HKRPG_ID = "62348627";

    private Application app;
    private WindowManager windowManager;
    private GameInputInjector injector;
    private BaseGameControl<?, ?> control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowSettings.setCanDrawOverlays(true);
        injector = GameInputInjector.getInstance();
        injector.setSupported(true);
        injector.clearInjectedEvents();
        GameInfoService joyose = Robolectric.setupService(GameInfoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("game_info").setPackage("com.xiaomi.joyose"),
                new ComponentName("com.xiaomi.joyose", GameInfoService.class.getName()), joyose.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        if (control != null) {
            control.controlRelease();
        }
        setSetting(HKRPG_ID, "venus_gameai_hkrpg_autorunning_operate", 0);
        setSetting(HKRPG_ID, "venus_gameai_hkrpg_autorunning_direction_operate", 0);
        setSetting(HKRPG_ID, "venus_gameai_hkrpg_autorunning_sensitivity_operate", 50);
    }

    private void setSetting(String gameId, String key, int value) throws Exception {
        AiSettingsManager.getInstance().changeSettingOperateConfig(app, gameId, key, value);
    }

    private BaseGameControl<?, ?> readyGame(String packageName, String gameId, String game, BaseGameControl<?, ?> newControl) throws Exception {
        AiSettingsManager.getInstance().changeSettingCloudConfig(app, gameId, "venus_gameai_" + game + "_autorunning_cloud", 1, null, "");
        setSetting(gameId, "venus_gameai_" + game + "_autorunning_operate", 1);
        control = newControl;
        control.controlReady();
        shadowOf(Looper.getMainLooper()).idle();
        return control;
    }

    private BaseGameControl<?, ?> readyHkrpg() throws Exception {
        return readyGame(HKRPG, HKRPG_ID, "hkrpg", new HkrpgGameControl(app, HKRPG, windowManager, new JoyoseEngin(app)));
    }

    private <V extends View> V window(Class<V> type) {
        V found = null;
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        return found;
    }

    private String lastToast() {
        ToastFloatView toast = window(ToastFloatView.class);
        return toast == null ? null : ((TextView) toast.findViewById(com.xiaomi.venus.gameaibaselib.R.id.toast_tv_title)).getText().toString();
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
        Object[][] games = {
                {HKRPG, HKRPG_ID, "hkrpg", new HkrpgGameControl(app, HKRPG, windowManager, new JoyoseEngin(app))},
                {"com.minitech.miniworld.TMobile.mi", "62233113", "miniworld", new MiniWorldGameControl(app, "com.minitech.miniworld.TMobile.mi", windowManager, new JoyoseEngin(app))},
                {"com.netease.nshm.mi", "62331773", "nshm", new NshmGameControl(app, "com.netease.nshm.mi", windowManager, new JoyoseEngin(app))},
                {"com.netease.sky", "62277068", "sky", new SkyGameControl(app, "com.netease.sky", windowManager, new JoyoseEngin(app))},
        };
        for (Object[] game : games) {
            readyGame((String) game[0], (String) game[1], (String) game[2], (BaseGameControl<?, ?>) game[3]);
            assertNotNull(game[0].toString(), window(AutoRunningFloatView.class));
            control.controlRelease();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, window(AutoRunningFloatView.class));
            setSetting((String) game[1], "venus_gameai_" + game[2] + "_autorunning_operate", 0);
        }
        control = null;
    }

    @Test
    public void clickLocksAndUnlocksRunning() throws Exception {
        readyHkrpg();
        ImageView lock = window(AutoRunningFloatView.class).findViewById(R.id.run_lock_icon);

        lock.performClick();
        List<GameInputInjector.InjectedEvent> events = injector.getInjectedEvents();
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).action);
        assertEquals(MotionEvent.ACTION_MOVE, events.get(1).action);
        assertTrue(events.get(1).y < events.get(0).y);
        assertEquals(1, lock.getDrawable().getLevel());
        assertEquals(app.getString(R.string.run_lock_on_toast), lastToast());

        lock.performClick();
        assertEquals(1, countInjected(MotionEvent.ACTION_UP));
        assertEquals(0, lock.getDrawable().getLevel());
        assertEquals(app.getString(R.string.run_lock_off_toast), lastToast());
    }

    @Test
    public void tipSwitchesSteeringAndSettingsApplyLive() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        readyHkrpg();
        ImageView lock = window(AutoRunningFloatView.class).findViewById(R.id.run_lock_icon);

        lock.performLongClick();
        AutoRunningTipFloatView tip = window(AutoRunningTipFloatView.class);
        TextView tipText = tip.findViewById(R.id.run_lock_tip_text);
        assertEquals(app.getString(R.string.run_lock_tip_screen), tipText.getText().toString());
        ((View) tipText.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.run_lock_tip_gyroscope), tipText.getText().toString());
        assertEquals(app.getString(R.string.run_lock_tip_gyroscope_toast), lastToast());
        assertEquals(1, AiSettingsManager.getInstance().getHkrpgSettingsConfig()
                .getSettingOperateState("venus_gameai_hkrpg_autorunning_direction_operate"));

        // a new cloud config moves the joystick at once
        AiSettingsManager.getInstance().changeSettingCloudConfig(app, HKRPG_ID, "venus_gameai_hkrpg_autorunning_cloud", 1,
                "{\"relativePosition\":{\"handler\":[0.5,0.5,0.25],\"visionPoint\":[0.75,0.5,0.25],\"button\":[0.1,0.1]}}", "");
        shadowOf(Looper.getMainLooper()).idle();
        lock.performClick();
        GameInputInjector.InjectedEvent down = injector.getInjectedEvents().get(0);
        assertEquals(235f, down.x, 1f);
        assertEquals(160f, down.y, 1f);

        // the gyroscope turns the view, by the sensitivity set
        setSetting(HKRPG_ID, "venus_gameai_hkrpg_autorunning_sensitivity_operate", 0);
        shadowOf(Looper.getMainLooper()).idle();
        turn(sensorManager, gyroscope);
        Thread.sleep(200);
        assertEquals(1, countInjected(MotionEvent.ACTION_DOWN));
        setSetting(HKRPG_ID, "venus_gameai_hkrpg_autorunning_sensitivity_operate", 100);
        shadowOf(Looper.getMainLooper()).idle();
        turn(sensorManager, gyroscope);
        for (int i = 0; i < 100 && countInjected(MotionEvent.ACTION_UP) == 0; i++) {
            Thread.sleep(10);
        }
        GameInputInjector.InjectedEvent slide = injector.getInjectedEvents().get(3);
        assertEquals(352.5f, injector.getInjectedEvents().get(2).x, 1f);
        assertTrue(slide.x < 352.5f);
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
        readyHkrpg();
        ImageView lock = window(AutoRunningFloatView.class).findViewById(R.id.run_lock_icon);
        lock.performClick();
        injector.dispatchUserTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400f, 300f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countInjected(MotionEvent.ACTION_UP));
        assertEquals(0, lock.getDrawable().getLevel());

        lock.performClick();
        app.sendBroadcast(new Intent("com.android.server.input.shoulderkey.ACTION_CHANNEL_CHANGED")
                .putExtra("channel", AutoRunningFloatView.class.getCanonicalName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countInjected(MotionEvent.ACTION_UP));
        app.sendBroadcast(new Intent("com.android.server.input.shoulderkey.ACTION_CHANNEL_CHANGED")
                .putExtra("channel", "com.example.chat/Overlay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, countInjected(MotionEvent.ACTION_UP));
    }

    @Test
    public void clickGestureNeedsInjectionSupport() {
        GameAssistInputManager.INSTANCE.init(app);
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
