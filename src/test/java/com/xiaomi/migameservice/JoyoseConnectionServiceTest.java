package com.xiaomi.migameservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class JoyoseConnectionServiceTest {

    @After
    public void tearDown() {
        TestFrames.clear();
    }

    @Test
    public void reviveCountdownIsReadFromTheScreen() throws Exception {
        ServiceController<JoyoseConnectionService> controller = Robolectric.buildService(JoyoseConnectionService.class).create();
        IJoyoseConnection connection = IJoyoseConnection.Stub.asInterface(controller.get().onBind(new Intent()));

        // no frame: the capture fails
        assertEquals(-1, connection.recognizeSgameDiedTimerNumber());

        TestFrames.supply(TestFrames.screen());
        TestFrames.supplyOutputs("{\"multi_digits_recognizer_rgb.dlc\": {"
                + "\"length:0\": [0, 0, 1],"
                + "\"digit_0:0\": [0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0, 0],"
                + "\"digit_1:0\": [0, 0.8, 0, 0, 0, 0, 0, 0, 0, 0, 0]}}");
        assertEquals(12, connection.recognizeSgameDiedTimerNumber());
        controller.get().onUnbind(new Intent());
    }
}
