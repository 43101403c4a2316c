package com.xiaomi.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodec;
import android.os.Looper;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.IGameCenterInterface;
import com.xiaomi.migameservice.IGameServiceCallback;
import com.xiaomi.migameservice.MiTimeControl;
import com.xiaomi.migameservice.TestFrames;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.monitor.KPLMonitor;
import com.xiaomi.migameservice.contentprovider.CRHelperMi;
import com.xiaomi.migameservice.contentprovider.GameTimeProvider;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.recorder.base.CycleRingBuffer;
import com.xiaomi.recorder.data.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    private static final String GAME = "com.tencent.tmgp.sgame";

    @Test
    public void recordingSessionKeepsTheGameInTheRingAndSavesAClipOnTrigger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent control = new Intent(app, RecorderControlService.class)
                .putExtra("i19t_game_tag", "kpl").putExtra("i19t_enable_mask", 2).putExtra("i19t_game_package_name", GAME);
        Robolectric.buildService(RecorderControlService.class, control).create().startCommand(0, 1);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), start.getComponent().getClassName());
        assertEquals(0, start.getIntExtra(RecorderService.EXTRA_COMMAND, -1));
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        CycleRingBuffer ring = CycleRingBuffer.getInstance();
        TestFrames.await(() -> !ring.isEmpty());


        StatusBoardSnapShoot snapshot = new StatusBoardSnapShoot();
        snapshot.match_md5 = "c0ffee";
        snapshot.game_type = "kpl";
        snapshot.video_type = "normal";
        snapshot.kill_number = 1;
        snapshot.total_number = 3;
        recorder.withIntent(new Intent(app, RecorderService.class).putExtra(RecorderService.EXTRA_COMMAND, RecorderService.COMMAND_TRIGGER)
                .putExtra(RecorderService.EXTRA_STATUSBOARD_SNAPSHOT, snapshot)).startCommand(0, 2);
        // the screen's encoded frames, a key frame first, as the video encoder gives them while
        // the recording goes on
        for (int frame = 0; frame < 30; frame++) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, 16, frame * 100000L, frame == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            ring.put(new MediaData(ByteBuffer.allocate(16), MediaData.MEDIA_VIDEO, info, System.currentTimeMillis()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestFrames.await(() -> {
            try (Cursor cursor = CRHelperMi.queryByGameType(app, GameTimeProvider.TABLE_GAME_INFO_VIDEO_CODE, "kpl")) {
                return cursor.moveToFirst();
            }
        });
        try (Cursor cursor = CRHelperMi.queryByGameType(app, GameTimeProvider.TABLE_GAME_INFO_VIDEO_CODE, "kpl")) {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
            assertTrue(path.matches(".*/DCIM/mitime/kpl/ai/c0ffee/[0-9_-]+#1#3\\.mp4"));
            assertTrue(new File(path).length() > 0);
        }

        // match end: the recorder stops and, a second later, the running monitor's board reports
        // the match to the game center
        KPLMonitor monitor = new KPLMonitor(app, new GameKeys("kpl", GAME, null));
        String md5 = monitor.getStatusBoard().getOrCreateMatchInfo().md5;
        List<String> events = new ArrayList<>();
        IGameServiceCallback.Stub callback = new IGameServiceCallback.Stub() {
            @Override
            public void onGameServiceCallback(int cmd, String data) {
                events.add(cmd + ":" + data);
            }
        };
        IGameCenterInterface gameCenter = IGameCenterInterface.Stub.asInterface(
                Robolectric.buildService(MiTimeControl.class).create().get().onBind(new Intent()));
        gameCenter.registerGameServiceListener(546542, callback);
        MachineLearningManager.getInstance().setRunningMonitor(monitor);
        try {
            recorder.withIntent(new Intent(app, RecorderService.class)
                    .putExtra(RecorderService.EXTRA_COMMAND, RecorderService.COMMAND_GAME_COMPLETED)).startCommand(0, 3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(List.of(MiTimeControl.CMD_GAME_COMPLETE_ABNORMAL + ":" + md5), events);
        } finally {
            MachineLearningManager.getInstance().setMonitorStopped(monitor);
            gameCenter.unregisterGameServiceListener(callback);
        }
        recorder.destroy();
    }

    @Test
    public void fullRingIsReadFromItsOldestSampleUpToTheNewest() {
        CycleRingBuffer ring = new CycleRingBuffer(4);
        for (long t = 1; t <= 5; t++) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, 16, t * 1000, 0);
            ring.put(new MediaData(ByteBuffer.allocate(16), MediaData.MEDIA_VIDEO, info, t));
        }
        // a clip whose lead-in reaches past every held sample reads until it waits for the next one
        List<Long> read = new ArrayList<>();
        int index = ring.findPos(0);
        for (MediaData data = ring.get(index); data != null && read.size() < 8; data = ring.get(++index)) {
            read.add(data.getTimeStamp());
        }
        assertEquals(List.of(3L, 4L, 5L), read);
    }
}
