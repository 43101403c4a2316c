package com.xiaomi.migameservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.migameservice.service.KeepService;
import com.xiaomi.recorder.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import miui.process.ProcessManager;

/**
 * MiTimeControl bound as the game center binds it. Its onDestroy ends the process, so the
 * service is never destroyed here.
 */
@RunWith(RobolectricTestRunner.class)
public class MiTimeControlTest {
    private static final String GAME = "com.tencent.tmgp.sgame";

    private final List<String> mEvents = new ArrayList<>();
    private final IGameServiceCallback.Stub mCallback = new IGameServiceCallback.Stub() {
        @Override
        public void onGameServiceCallback(int cmd, String data) {
            mEvents.add(cmd + ":" + data);
        }
    };
    private Application mApp;
    private IGameCenterInterface mGameCenter;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        MiTimeControl service = Robolectric.buildService(MiTimeControl.class).create().get();
        mGameCenter = IGameCenterInterface.Stub.asInterface(service.onBind(new Intent()));
        assertFalse(mGameCenter.registerGameServiceListener(1, mCallback));
        assertTrue(mGameCenter.registerGameServiceListener(546542, mCallback));
    }

    @After
    public void tearDown() throws Exception {
        mGameCenter.unregisterGameServiceListener(mCallback);
    }

    @Test
    public void gameCenterStartsTheAssistantSavesClipsAndHearsBack() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mGameCenter.checkPermission();
        ProcessManager.setForeground(GAME);
        mGameCenter.AIStart(GAME);
        shadowOf(Looper.getMainLooper()).idle();
        Intent keep = shadowOf(mApp).getNextStartedService();
        assertEquals(KeepService.class.getName(), keep.getComponent().getClassName());
        assertEquals("kpl", keep.getStringExtra(KeepService.EXTRA_GAME_TAG));
        assertEquals(2, keep.getIntExtra(KeepService.EXTRA_GAME_FEATURE_MASK, 0));

        assertTrue(mGameCenter.setManualRecordTime(20));
        mGameCenter.manualStartSave(GAME);
        Intent save = shadowOf(mApp).getNextStartedService();
        assertEquals(RecorderService.class.getName(), save.getComponent().getClassName());
        assertEquals(11, save.getIntExtra(RecorderService.EXTRA_COMMAND, -1));
        assertEquals(20000L, save.getLongExtra(RecorderService.EXTRA_CUSTOMER_RECORD_FORMER, 0));

        MiTimeControl.gameCompleteCallback(MiTimeControl.CMD_GAME_COMPLETE_ABNORMAL, "match");
        assertEquals(List.of("2:", "1:match"), mEvents);

        // the game leaves the foreground: the assistant stops
        ProcessManager.setForeground("com.android.launcher");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KeepService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void missingRecordPermissionIsReportedDenied() throws Exception {
        mGameCenter.checkPermission();
        assertEquals(List.of("3:"), mEvents);
    }
}
