package com.xiaomi.migameservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import com.xiaomi.entity.MatchInfo;
import com.xiaomi.migameservice.TestFrames;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.monitor.KPLMonitor;
import com.xiaomi.migameservice.monitor.PUBGGlobalMonitor;
import com.xiaomi.migameservice.monitor.base.Monitor;
import com.xiaomi.migameservice.statusboard.PUBGStatusBoard;
import com.xiaomi.migameservice.statusboard.StatusBoard;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.recorder.RecorderControlService;
import com.xiaomi.recorder.RecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import miui.process.ProcessManager;

@RunWith(RobolectricTestRunner.class)
public class KeepServiceTest {
    private static final String GAME = "com.tencent.tmgp.sgame";

    @After
    public void tearDown() {
        TestFrames.clear();
    }

    @Test
    public void kplSessionReadsHeroesAndVictoryFromTheScreenAndEndsTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RuntimeEnvironment.setQualifiers("+land");
        ProcessManager.setForeground(GAME);
        TestFrames.supplyOutputs("{\"skin_classifier.dlc\": {\"hero:0\": [0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0, 0]}}");
        Bitmap loading = TestFrames.screen();
        TestFrames.draw(loading, new Rect(1110, 490, 1270, 590), "d");
        // player 0's name label in the own-player gold that SkinRunnable looks for
        int[] gold = new int[230 * 30];
        Arrays.fill(gold, 0xFF826414);
        loading.setPixels(gold, 0, 230, 485, 370, 230, 30);
        TestFrames.supply(loading);

        ServiceController<KeepService> controller = startSession(app, 2, "kpl", GAME);

        TestFrames.await(() -> MachineLearningManager.getInstance().getRunningMonitor() != null);
        Monitor monitor = MachineLearningManager.getInstance().getRunningMonitor();
        assertTrue(monitor instanceof KPLMonitor);
        StatusBoard board = monitor.getStatusBoard();
        TestFrames.await(() -> "hero_b".equals(board.getStringRecord("heroName")));
        assertEquals(0, board.getIntRecord("heroMe"));

        Bitmap victory = TestFrames.screen();
        TestFrames.draw(victory, new Rect(1075, 0, 1325, 90), "a");
        TestFrames.supply(victory);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestFrames.await(() -> {
            MatchInfo match = DiscoveryHelper.getLatestMatchInfo(app, "kpl");
            return match != null && match.endTimestamp > 0;
        });
        MatchInfo match = DiscoveryHelper.getLatestMatchInfo(app, "kpl");
        assertEquals(1, match.gameResult);
        assertEquals("hero_b", match.playerRole);

        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started.add(intent);
        }
        assertTrue(started.stream().anyMatch(i -> i.getComponent().getClassName().equals(RecorderControlService.class.getName())
                && i.getIntExtra(KeepService.EXTRA_GAME_FEATURE_MASK, 0) == 2));
        assertTrue(started.stream().anyMatch(i -> i.getComponent().getClassName().equals(RecorderService.class.getName())
                && i.getIntExtra("command", -1) == RecorderService.COMMAND_GAME_COMPLETED));

        controller.withIntent(new Intent(app, KeepService.class).putExtra(KeepService.EXTRA_GAME_FEATURE_MASK, 0)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void pipelineCodeRunsThePipelineFromTheModelsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+land");
        File dir = pipelineDir(app, "demo");
        for (String file : new String[]{"region_classifier.info", "region_classifier.dlc"}) {
            try (InputStream in = app.getAssets().open(file)) {
                Files.copy(in, new File(dir, file).toPath());
            }
        }
        TestFrames.supply(TestFrames.screen());
        TestFrames.supplyOutputs("{\"region_classifier.dlc\": {\"scene:0\": [0, 0, 0, 0, 0.9]}}");

        Intent start = new Intent(app, KeepService.class)
                .putExtra(KeepService.EXTRA_GAME_FEATURE_MASK, 2)
                .putExtra(KeepService.EXTRA_PIPELINE_CODE, "demo")
                .putExtra(KeepService.EXTRA_PACKAGE_NAME, "com.example.game");
        ServiceController<KeepService> controller = Robolectric.buildService(KeepService.class, start).create().startCommand(0, 1);
        Intent recorder = shadowOf(app).getNextStartedService();
        assertEquals("demo_pipeline", recorder.getStringExtra(KeepService.EXTRA_GAME_TAG));
        // the classifier's scene moves the pipeline on and starts the match
        TestFrames.await(() -> DiscoveryHelper.getLatestMatchInfo(app, "demo") != null);
        controller.destroy();
    }

    @Test
    public void pipelineWithAnUnreadableModelInfoStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = pipelineDir(app, "broken");
        Files.write(new File(dir, "region_classifier.info").toPath(), new byte[0]);
        Intent start = new Intent(app, KeepService.class)
                .putExtra(KeepService.EXTRA_GAME_FEATURE_MASK, 2)
                .putExtra(KeepService.EXTRA_PIPELINE_CODE, "broken")
                .putExtra(KeepService.EXTRA_PACKAGE_NAME, "com.example.game");
        ServiceController<KeepService> controller = Robolectric.buildService(KeepService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /** models/<code>/<code>.pipeline: one region classifier whose playing scene starts the match. */
    private static File pipelineDir(Application app, String code) throws IOException {
        File dir = new File(app.getExternalFilesDir("models"), code);
        dir.mkdirs();
        Files.write(new File(dir, code + ".pipeline").toPath(), ("{\"package_name\": \"com.example.game\", \"game_tag\": \"" + code + "\","
                + " \"models\": [{\"model_key\": \"scene\", \"model_name\": \"region_classifier\","
                + "   \"crop_rect\": {\"left\": 0, \"top\": 0, \"right\": 224, \"bottom\": 224}, \"width\": 224, \"height\": 224}],"
                + " \"states\": [{\"state\": \"app_started\", \"models\": [\"region_classifier\"], \"events\": [{\"type\": \"model_result\","
                + "   \"model\": \"region_classifier\", \"msg\": \"wzry_playing\","
                + "   \"actions\": [{\"go_to_state\": \"playing\", \"match_operation\": \"start_match\"}]}]},"
                + "  {\"state\": \"playing\", \"events\": []}]}").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void fortniteSessionTurnsAKillRiseIntoAClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+land");
        ProcessManager.setForeground("com.epicgames.fortnite");
        TestFrames.supply(TestFrames.screen());
        String kills = "{\"multi_digits_recognizer_rgb.dlc\": {\"length:0\": [0, 0.9, 0], \"digit_0:0\": [%s]}}";
        TestFrames.supplyOutputs(String.format(kills, "0, 0.9, 0, 0, 0, 0, 0, 0, 0, 0, 0"));
        ServiceController<KeepService> controller = startSession(app, 1, "fortnite", "com.epicgames.fortnite");
        TestFrames.await(() -> MachineLearningManager.getInstance().getRunningMonitor() != null
                && MachineLearningManager.getInstance().getRunningMonitor().getStatusBoard().getIntRecord("kill") == 1);

        TestFrames.supplyOutputs(String.format(kills, "0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0, 0"));
        StatusBoardSnapShoot snapshot = clipSnapshot(app);
        assertEquals(1, snapshot.kill_number);
        assertEquals("fortnite", snapshot.game_type);
        controller.destroy();
    }

    /** KeepService started for a game session: the feature mask, the game tag and the game's package. */
    private static ServiceController<KeepService> startSession(Application app, int mask, String tag, String packageName) {
        Intent start = new Intent(app, KeepService.class)
                .putExtra(KeepService.EXTRA_GAME_FEATURE_MASK, mask)
                .putExtra(KeepService.EXTRA_GAME_TAG, tag)
                .putExtra(KeepService.EXTRA_PACKAGE_NAME, packageName);
        return Robolectric.buildService(KeepService.class, start).create().startCommand(0, 1);
    }

    /** TestFrames.await with the main looper's clock moved 2 seconds before each look, so the monitor's delayed rounds run. */
    private static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        TestFrames.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return done.getAsBoolean();
        });
    }

    /** The snapshot of the first clip trigger sent to the recorder, waiting for it. */
    private static StatusBoardSnapShoot clipSnapshot(Application app) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        awaitWithClock(() -> {
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                started.add(intent);
            }
            return started.stream().anyMatch(i -> i.getIntExtra("command", -1) == RecorderService.COMMAND_TRIGGER);
        });
        Intent clip = started.stream().filter(i -> i.getIntExtra("command", -1) == RecorderService.COMMAND_TRIGGER).findFirst().get();
        return clip.getParcelableExtra(RecorderService.EXTRA_STATUSBOARD_SNAPSHOT);
    }

    @Test
    public void kplNumbersAreReadBesideTheScoreMarks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+land");
        ProcessManager.setForeground(GAME);
        // the score marks K, D, A and VS in the top-right crop at (1519, 0)
        Bitmap playing = TestFrames.screen();
        TestFrames.draw(playing, new Rect(1669, 20, 1699, 50), "a");
        TestFrames.draw(playing, new Rect(1749, 20, 1779, 50), "b");
        TestFrames.draw(playing, new Rect(1829, 20, 1859, 50), "c");
        TestFrames.draw(playing, new Rect(1719, 90, 1759, 120), "d");
        TestFrames.supply(playing);
        String three = "{\"length:0\": [0, 0.9, 0], \"digit_0:0\": [0, 0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0]}";
        TestFrames.supplyOutputs("{\"multi_digits_recognizer_rgb.dlc\": " + three + ", \"multi_digits_recognizer_bin.dlc\": " + three + "}");
        ServiceController<KeepService> controller = startSession(app, 1, "kpl", GAME);
        TestFrames.await(() -> MachineLearningManager.getInstance().getRunningMonitor() != null);
        StatusBoard board = MachineLearningManager.getInstance().getRunningMonitor().getStatusBoard();
        // a first reading is only trusted once it repeats
        awaitWithClock(() -> board.getIntRecord("k_num") == 3);
        assertEquals(3, board.getIntRecord("blue_num"));
        controller.destroy();
    }

    @Test
    public void pubgSessionLeavesTheUnknownStateOnTheTopLeftTextAndReadsTheCounters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+land");
        ProcessManager.setForeground("com.tencent.tmgp.pubgmhd");
        // the kill mark the monitor looks for beside the counters, on a light strip
        Bitmap playing = TestFrames.screen();
        drawMark(playing, new Rect(140, 12, 320, 42), new Rect(150, 12, 207, 42), 1225985723064873978L);
        TestFrames.supply(playing);
        String kills = "{\"cjzc_text_detector_lt.dlc\": {\"flags:0\": [0.9, 0.9, 0.9]},"
                + " \"pubg_number_classifier.dlc\": {\"length:0\": [0, 0, 0.9, 0],"
                + " \"digit_0:0\": [%s], \"digit_1:0\": [0, 0.9, 0, 0, 0, 0, 0, 0, 0, 0, 0]}}";
        TestFrames.supplyOutputs(String.format(kills, "0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0, 0"));
        ServiceController<KeepService> controller = startSession(app, 1, "pubg", "com.tencent.tmgp.pubgmhd");
        TestFrames.await(() -> MachineLearningManager.getInstance().getRunningMonitor() != null);
        PUBGStatusBoard board = (PUBGStatusBoard) MachineLearningManager.getInstance().getRunningMonitor().getStatusBoard();
        awaitWithClock(() -> board.getIntRecord("kill") == 12);
        assertEquals(PUBGStatusBoard.STATE_PLAYING, board.getState());
        assertEquals(12, board.getIntRecord("alive"));

        // kills rise from 12 to 14: the clip trigger's total is the earlier count plus the new kills
        TestFrames.supplyOutputs(String.format(kills, "0, 0, 0, 0, 0.9, 0, 0, 0, 0, 0, 0"));
        StatusBoardSnapShoot snapshot = clipSnapshot(app);
        assertEquals(2, snapshot.kill_number);
        assertEquals(14, snapshot.total_number);
        controller.destroy();
    }

    @Test
    public void pubgGlobalSessionLeavesTheUnknownStateAndReadsTheKillsBesideTheEnglishMark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+land");
        ProcessManager.setForeground("com.tencent.ig");
        // the English kill mark, 10 pixels right of where the search starts, on a light strip
        Bitmap playing = TestFrames.screen();
        drawMark(playing, new Rect(170, 7, 330, 47), new Rect(180, 7, 251, 47), -4707705275821495965L);
        TestFrames.supply(playing);
        TestFrames.supplyOutputs("{\"cjzc_text_detector_lt.dlc\": {\"flags:0\": [0.9, 0.9, 0.9]},"
                + " \"pubg_number_classifier.dlc\": {\"length:0\": [0, 0.9, 0, 0], \"digit_0:0\": [0, 0, 0, 0, 0, 0, 0.9, 0, 0, 0, 0]}}");
        ServiceController<KeepService> controller = startSession(app, 1, "pubg_global", "com.tencent.ig");
        TestFrames.await(() -> MachineLearningManager.getInstance().getRunningMonitor() != null);
        Monitor monitor = MachineLearningManager.getInstance().getRunningMonitor();
        assertTrue(monitor instanceof PUBGGlobalMonitor);
        PUBGStatusBoard board = (PUBGStatusBoard) monitor.getStatusBoard();
        awaitWithClock(() -> board.getState() == PUBGStatusBoard.STATE_PLAYING && board.getIntRecord("kill") == 6);
        // English, and an offset within a few pixels of the mark (the fingerprint's cells are 9 wide)
        assertEquals(0, board.mLang);
        assertEquals(10, board.mNumberOffset, 3);
        controller.destroy();
    }

    /**
     * Draws a mark whose fingerprint (SimilarPhoto) is finger, also after an edge filter, on a
     * white strip (the area the monitor searches): its cells bright or dark in the blue channel,
     * the red channel striped so that the filter keeps every pixel.
     */
    private static void drawMark(Bitmap screen, Rect strip, Rect rect, long finger) {
        int[] white = new int[strip.width() * strip.height()];
        Arrays.fill(white, 0xFFFFFFFF);
        screen.setPixels(white, 0, strip.width(), strip.left, strip.top, strip.width(), strip.height());
        int w = rect.width();
        int h = rect.height();
        boolean[] bright = TestFrames.cells(finger, w, h);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = 0xFF00FF00 | ((x / 2) % 2 == 0 ? 0xFE0000 : 0xFF0000) | (bright[y * w + x] ? 0xFF : 0);
            }
        }
        screen.setPixels(pixels, 0, w, rect.left, rect.top, w, h);
    }

    @Test
    public void frxySessionReadsTheNumbersBesideTheScoreMarksIntoTheMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+land");
        ProcessManager.setForeground("com.example.frxy");
        // the score marks K, D, A and VS in the top-right crop at (1400, 0)
        Bitmap playing = TestFrames.screen();
        TestFrames.draw(playing, new Rect(1550, 20, 1580, 50), "a");
        TestFrames.draw(playing, new Rect(1630, 20, 1660, 50), "b");
        TestFrames.draw(playing, new Rect(1710, 20, 1740, 50), "c");
        TestFrames.draw(playing, new Rect(1600, 90, 1640, 120), "d");
        TestFrames.supply(playing);
        // the scene is frxy_begin, which opens the match; every number reads 3
        String three = "{\"length:0\": [0, 0.9, 0], \"digit_0:0\": [0, 0, 0, 0.9, 0, 0, 0, 0, 0, 0, 0]}";
        TestFrames.supplyOutputs("{\"region_classifier.dlc\": {\"scene:0\": [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.9, 0]},"
                + " \"multi_digits_recognizer_rgb.dlc\": " + three + ", \"multi_digits_recognizer_bin.dlc\": " + three + "}");
        ServiceController<KeepService> controller = startSession(app, 1, "frxy", "com.example.frxy");
        awaitWithClock(() -> {
            MatchInfo match = DiscoveryHelper.getLatestMatchInfo(app, "frxy");
            return match != null && match.kill == 3;
        });
        assertEquals("3:3", DiscoveryHelper.getLatestMatchInfo(app, "frxy").gameScore);

        // a victory screen settles the match before the board is cleared
        TestFrames.supplyOutputs("{\"region_classifier.dlc\": {\"scene:0\": [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.9, 0, 0, 0]}}");
        awaitWithClock(() -> DiscoveryHelper.getLatestMatchInfo(app, "frxy").endTimestamp > 0);
        MatchInfo match = DiscoveryHelper.getLatestMatchInfo(app, "frxy");
        assertEquals(1, match.gameResult);
        assertEquals(3, match.kill);
        assertEquals(3, match.death);
        assertEquals("3:3", match.gameScore);
        controller.destroy();
    }
}
