package com.xiaomi.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecorderHostActivityTest {

    @Test
    public void captureConsentResultIsHandedBack() {
        Intent intent = new Intent().putExtra("recorder_request_type", RecorderHostActivity.RECORDER_PERMISSION_REQUEST);
        RecorderHostActivity activity = Robolectric.buildActivity(RecorderHostActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertEquals(RecorderHostActivity.RECORDER_PERMISSION_REQUEST, consent.requestCode);

        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}
