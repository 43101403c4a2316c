package com.xiaomi.venus.gameaitftlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.base.floatview.ToastFloatView;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.GameLayerWindowManager;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.ScreenShortUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The phone around the TFT assistant: overlay permission granted, device in landscape, the
 * capture window manager installed, taps injectable, the models and OCR initialised, the
 * game-AI server of the run. As the TFT game adapter, it reports the game-info scene and hands
 * captured frames with their OCR to a step control.
 */
public class TftTestHost implements BaseGameStepAdapter.OnActionListener {
    public static final String PKG = "com.tencent.jkchess";
    public static final String GAME_ID = "62338779";
    public static final String MODES = "{\"gameModelList\":[{\"model_id\":\"m1\",\"model_name\":\"NORMAL\"},"
            + "{\"model_id\":\"m2\",\"model_name\":\"DOUBLE UP\"}]}";

    public final Context context = RuntimeEnvironment.getApplication();
    private final WindowManager screen = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    public final WindowManager windowManager = new GameLayerWindowManager(screen);
    public final ScreenShortType screenShortType = ScreenShortType.createScreenType(PKG, PKG + "/" + PKG + ".ApolloZGame");
    public final TftFloatManagerAdapter floatManager;
    public final GameInputInjector injector = GameInputInjector.getInstance();
    public final Map<String, String> status = new HashMap<>();
    private final List<String> properties = new ArrayList<>();

    public TftTestHost() throws Exception {
        // The test clock restarts with each test, a phone's does not: the scene model's 500 ms
        // answer cache keeps nothing from an earlier session.
        Field sceneCache = TftLocalModelUtils.class.getDeclaredField("tftSceneDetailResult");
        sceneCache.setAccessible(true);
        sceneCache.set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
                .setSystemService(Context.WINDOW_SERVICE, windowManager);
        ScreenShortUtils.init(context, windowManager);
        injector.setSupported(true);
        injector.clearInjectedEvents();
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

    public void close() throws Exception {
        for (String property : properties) {
            System.clearProperty(property);
        }
        floatManager.closeAllFloat();
        GameAiTestServer.stop();
        // A session's end releases the OCR model; the next session finds it loaded again.
        init(AiOcrStaticControl.getInstance());
    }

    /** The cloud offers a TFT feature ("total", "guidance", ...); the player has not switched it on. */
    public void cloudOn(String feature, String cloudConfig) throws Exception {
        AiSettingsManager.getInstance().changeSettingCloudConfig(context, GAME_ID,
                "venus_gameai_tft_" + feature + "_cloud", 1, cloudConfig, "");
    }

    /** The cloud offers the feature and the player switches it on. */
    public void enable(String feature, String cloudConfig) throws Exception {
        cloudOn(feature, cloudConfig);
        AiSettingsManager.getInstance().changeSettingOperateConfig(context, GAME_ID,
                "venus_gameai_tft_" + feature + "_operate", 1);
    }

    private void setProperty(String property, String value) {
        System.setProperty(property, value);
        properties.add(property);
    }

    /** The model stand-in's answer (its data) for one native detect method, e.g. "nativeSceneDetect". */
    public void modelAnswer(String nativeMethod, String data) throws Exception {
        File file = File.createTempFile("tft", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        setProperty("tftsolib." + nativeMethod, file.getAbsolutePath());
    }

    public void scene(String... sceneIds) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String id : sceneIds) {
            ids.append(ids.length() == 0 ? "\"" : ",\"").append(id).append('"');
        }
        modelAnswer("nativeSceneDetect", "{\"sceneIds\":[" + ids + "]}");
    }

    /**
     * The game screen the capture gives: 2400*1080, black text on white in the given regions:
     * left, top, right, bottom, text, ...
     */
    public void show(Object... regionTexts) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(2400, 1080, BufferedImage.TYPE_INT_RGB);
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
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        setProperty(GameLayerWindowManager.FRAME_PROPERTY, file.getAbsolutePath());
    }

    /** Starts a step control as the game adapter does, with the game's capture type. */
    public <C extends BaseGameStepControl<?, ?>> C run(C control) {
        control.setScreenShortType(screenShortType);
        control.gameRun();
        idle();
        assertNotNull(control.getGameStepAdapter());
        return control;
    }

    /** Captures the screen and hands it to the control the way the game adapter's capture callback does. */
    public void feed(BaseGameStepControl<?, ?> control) throws Exception {
        // Frames of one session come seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(control.getScreenShortDuration() > 0);
        Bitmap frame = ScreenShortUtils.getScreenShort(windowManager, screenShortType);
        assertNotNull(frame);
        BitmapData data = new BitmapData(frame);
        List<OcrRegional> regions = control.getScreenShortOcrLocations(data.getWidth(), data.getHeight(), data.getResolution());
        Map<OcrRegional, String> texts = new HashMap<>();
        if (regions != null) {
            texts.putAll(AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(data, regions));
        }
        control.handleScreenShortBitmapData(data, texts);
        idle();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits with the device clock running along. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        fail("timed out");
    }

    /** The overlay window of that type shown now, or null. */
    public <T extends View> T window(Class<T> type) {
        T found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen)).getViews()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        return found;
    }

    /** The text of the toast shown now, or null. */
    public String toast() {
        ToastFloatView toast = window(ToastFloatView.class);
        return toast == null ? null : ((TextView) toast.findViewById(com.xiaomi.venus.gameaibaselib.R.id.toast_tv_title)).getText().toString();
    }

    /** The taps injected so far, as x,y of each press. */
    public List<String> taps() {
        List<String> taps = new ArrayList<>();
        for (GameInputInjector.InjectedEvent event : injector.getInjectedEvents()) {
            if (event.action == android.view.MotionEvent.ACTION_DOWN) {
                taps.add((int) event.x + "," + (int) event.y);
            }
        }
        return taps;
    }

    /** The first view of the given type inside the view, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root == null) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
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
