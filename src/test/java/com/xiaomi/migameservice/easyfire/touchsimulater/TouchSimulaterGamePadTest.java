package com.xiaomi.migameservice.easyfire.touchsimulater;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.List;

import miui.hardware.input.GamePadManager;

@RunWith(RobolectricTestRunner.class)
public class TouchSimulaterGamePadTest {

    @Test
    public void clickInjectsATouchDownAndUpThroughTheGamePadService() {
        Application app = RuntimeEnvironment.getApplication();
        GamePadManager gamePad = new GamePadManager();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("gamepad", gamePad);

        new TouchSimulaterGamePad(app).click(300, 500);

        List<MotionEvent> events = gamePad.getInjectedEvents();
        assertEquals(2, events.size());
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).getAction());
        assertEquals(MotionEvent.ACTION_UP, events.get(1).getAction());
        assertEquals(300f, events.get(1).getX(), 0f);
        assertEquals(500f, events.get(1).getY(), 0f);
    }
}
