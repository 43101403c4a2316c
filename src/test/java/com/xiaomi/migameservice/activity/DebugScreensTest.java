package com.xiaomi.migameservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.view.WindowManager;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.TestFrames;
import com.xiaomi.migameservice.activity.common.CommonFrgHostActivity;
import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.activity.fragment.items.ImageTestItem;
import com.xiaomi.migameservice.floatview.FloatView;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.monitor.KPLMonitor;
import com.xiaomi.migameservice.utils.I19tDebug;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @After
    public void tearDown() {
        TestFrames.clear();
        I19tDebug.DEBUG_SAVE_RESULT_NUMBER = false;
    }

    /** Clicks the launcher entry with this title. */
    private static MainI19tActivity click(String title) {
        MainI19tActivity launcher = Robolectric.buildActivity(MainI19tActivity.class).setup().get();
        ViewGroup entries = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        entries = (ViewGroup) entries.getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (title.equals(entry.getText().toString())) {
                entry.performClick();
            }
        }
        return launcher;
    }

    /** Opens the launcher entry with this title and the host activity it starts. */
    private static CommonFrgHostActivity open(String title) {
        click(title);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CommonFrgHostActivity.class, intent).setup().get();
    }

    @Test
    public void debugOptionsSwitchSetsTheDebugFlag() {
        CommonFrgHostActivity host = open("Debug options");
        View saveResults = host.findViewById(R.id.save_result_gson);
        saveResults.performClick();
        assertTrue(I19tDebug.DEBUG_SAVE_RESULT_NUMBER);
    }

    @Test
    public void imageClassifierScreenRunsTheModelOnTheTestImages() throws Exception {
        TestFrames.supplyOutputs("{\"region_classifier.dlc\": {\"scene:0\": [0.1, 0.9]}}");
        CommonFrgHostActivity host = open("Image classifier");
        ListView list = host.findViewById(R.id.list_view);
        ImageTestItem item = (ImageTestItem) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.click_button).performClick();
        TestFrames.await(() -> item.mResultString != null && !item.mResultString.isEmpty());
        assertTrue(item.mResultString, item.mResultString.contains("[wzry_basic]"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void floatWindowShowsTheRunningMonitorsBoard() {
        Application app = RuntimeEnvironment.getApplication();
        KPLMonitor monitor = new KPLMonitor(app, new GameKeys("kpl", "com.tencent.tmgp.sgame", null));
        monitor.getStatusBoard().updateRecordValule("k_num", new MLState<>(5));
        monitor.getStatusBoard().updateRecordValule("d_num", new MLState<>(2));
        MachineLearningManager.getInstance().setRunningMonitor(monitor);
        try {
            CommonFrgHostActivity host = open("Float window");
            host.findViewById(R.id.hidden_show).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            WindowManager windowManager = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
            View floatView = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
                    .filter(v -> v instanceof FloatView).findFirst().get();
            assertEquals("K:5 D:2", ((TextView) floatView.findViewById(R.id.KDA)).getText().toString());
        } finally {
            MachineLearningManager.getInstance().setMonitorStopped(monitor);
        }
    }

    @Test
    public void kplModelsScreenShowsTheRegionNumberAndDetectionResults() throws Exception {
        TestFrames.supplyOutputs("{\"region_classifier.dlc\": {\"scene:0\": [0, 0, 0, 0, 0, 0, 0.9]},"
                + " \"multi_digits_recognizer_rgb.dlc\": {\"length:0\": [0, 0.9, 0], \"digit_0:0\": [0, 0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0]},"
                + " \"object_detection_classifier.dlc\": {\"boxes:0\": [0.1, 0.2, 0.3, 0.4], \"scores:0\": [0.9], \"classes:0\": [3]}}");
        MainI19tActivity launcher = click("KPL models");
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.region_classifier, R.id.number_classifier, R.id.object_detection}) {
            ((Switch) launcher.findViewById(id)).setChecked(true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String region = ((TextView) launcher.findViewById(R.id.result_region_classifier)).getText().toString();
        String number = ((TextView) launcher.findViewById(R.id.result_number_classifier)).getText().toString();
        String detection = ((TextView) launcher.findViewById(R.id.result_object_detection)).getText().toString();
        assertTrue(region, region.contains("MLResult{[wzry_lvs]}"));
        assertTrue(number, number.endsWith("MLResult{[3, 3, 3, 3]};"));
        assertTrue(detection, detection.contains("wzry_VS (90.0%)"));
    }
}
