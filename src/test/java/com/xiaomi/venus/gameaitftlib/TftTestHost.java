package com.xiaomi.venus.gameaitftlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plays the TFT game adapter's part for the step controls (game-info scene status, full screen,
 * frames with their OCR), with the models initialised, the overlay permission granted, the device
 * in landscape, and the game-AI server on the test run's server.
 */
public class TftTestHost implements BaseGameStepAdapter.OnActionListener {
    public static final String PKG = "com.tencent.jkchess";
    public static final String GAME_ID = "62338779";
    public static final String MODES = "{\"gameModelList\":[{\"model_id\":\"m1\",\"model_name\":\"NORMAL\"},"
            + "{\"model_id\":\"m2\",\"model_name\":\"DOUBLE UP\"}]}";

    private static int sessions = 0;

    public final Context context = RuntimeEnvironment.getApplication();
    public final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    public final TftFloatManagerAdapter floatManager;
    public final Map<String, String> status = new HashMap<>();
    private final List<String> modelProperties = new ArrayList<>();

    public TftTestHost() throws Exception {
        // A new session later than every earlier one, as the real clock would be.
        ShadowSystemClock.advanceBy(Duration.ofHours(++sessions));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        TftTempDataManager.getInstance().release();
        floatManager = new TftFloatManagerAdapter(context, windowManager, PKG);
        init(TftAiModelStaticControl.getInstance());
        init(AiOcrStaticControl.getInstance());
        GameAiTestServer.start();
    }

    private void init(BaseAiModelStaticControl control) throws Exception {
        final String[] state = {null};
        control.init(context, false, new BaseAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                state[0] = "ready";
            }

            @Override
            public void fail(String message) {
                state[0] = message;
            }
        }, Build.BRAND, Build.HARDWARE, Build.BOARD, Build.PRODUCT, Build.MODEL, Build.DEVICE,
                "1.0", 1, "1.0", 1, "qualcomm");
        waitUntil(() -> state[0] != null);
        assertEquals("ready", state[0]);
    }

    /** What the game-AI server answers on that path. */
    public void answer(String path, String body) {
        GameAiTestServer.respond(path, 200, body);
    }

    /** The last request the server got on that path. */
    public RecordedRequest request(String path) {
        List<RecordedRequest> requests = GameAiTestServer.requests(path);
        assertTrue("no request on " + path, !requests.isEmpty());
        return requests.get(requests.size() - 1);
    }

    public void close() throws Exception {
        for (String property : modelProperties) {
            System.clearProperty(property);
        }
        floatManager.closeAllFloat();
    }

    /** Turns a TFT feature on as the cloud and the player would: "total", "guidance", ... */
    public void enable(String feature, String cloudConfig) throws Exception {
        cloudOn(feature, cloudConfig);
        AiSettingsManager.getInstance().changeSettingOperateConfig(context, GAME_ID,
                "venus_gameai_tft_" + feature + "_operate", 1);
    }

    /** The cloud offers a TFT feature; the player has not switched it on. */
    public void cloudOn(String feature, String cloudConfig) throws Exception {
        AiSettingsManager.getInstance().changeSettingCloudConfig(context, GAME_ID,
                "venus_gameai_tft_" + feature + "_cloud", 1, cloudConfig, "");
    }

    /** The model stand-in's answer for one native detect method, e.g. "nativeSceneDetect". */
    public void modelAnswer(String nativeMethod, String data) throws Exception {
        File file = File.createTempFile("tft", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        String property = "tftsolib." + nativeMethod;
        System.setProperty(property, file.getAbsolutePath());
        modelProperties.add(property);
    }

    public void scene(String... sceneIds) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String id : sceneIds) {
            ids.append(ids.length() == 0 ? "\"" : ",\"").append(id).append('"');
        }
        modelAnswer("nativeSceneDetect", "{\"sceneIds\":[" + ids + "]}");
    }

    /** Hands a frame to the control the way the game adapter's capture callback does. */
    public void feed(BaseGameStepControl<?, ?> control, Bitmap frame) throws Exception {
        // Frames of one session come seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(control.getScreenShortDuration() > 0);
        BitmapData data = new BitmapData(frame);
        List<OcrRegional> regions = control.getScreenShortOcrLocations(data.getWidth(), data.getHeight(), data.getResolution());
        Map<OcrRegional, String> texts = new HashMap<>();
        if (regions != null) {
            texts.putAll(AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(data, regions));
        }
        control.handleScreenShortBitmapData(data, texts);
        idle();
    }

    /**
     * A 2400*1080 game frame, black text on white in the given regions: left, top, right, bottom,
     * text, ...
     */
    public static Bitmap frame(Object... regionTexts) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(2400, 1080, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 2400, 1080);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i + 4 < regionTexts.length; i += 5) {
            int left = (int) regionTexts[i];
            int top = (int) regionTexts[i + 1];
            int bottom = (int) regionTexts[i + 3];
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, (bottom - top) * 3 / 4));
            g.drawString((String) regionTexts[i + 4], left + 6, bottom - (bottom - top) / 5);
        }
        g.dispose();
        int[] pixels = image.getRGB(0, 0, 2400, 1080, null, 0, 2400);
        return Bitmap.createBitmap(pixels, 2400, 1080, Bitmap.Config.ARGB_8888);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The overlay windows shown now. */
    public List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }

    /** The first view of the given type inside the view, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (root == null) {
            return null;
        }
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void handleUpdateScreenShortState() {
    }

    @Override
    public String getJoyoseGameStatus(String gameStatus) {
        return status.get(gameStatus);
    }

    @Override
    public boolean checkMiuiFreeformFullScreen() {
        return true;
    }
}
