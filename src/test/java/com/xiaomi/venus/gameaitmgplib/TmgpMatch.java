package com.xiaomi.venus.gameaitmgplib;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.TmgpSettingsConfig;
import com.xiaomi.venus.gameailib.GameDevice;

import java.util.Map;

/**
 * A TMGP match on the test phone: the game's settings as the cloud sync and the provider set
 * them, the game-info app's match state, frames of a supported size.
 */
public final class TmgpMatch {
    public static final String PKG = "com.tencent.tmgp.sgame";
    public static final int WIDTH = 2146;
    public static final int HEIGHT = 964;

    private TmgpMatch() {
    }

    /** The cloud offers BP and in-game tips, the player sets them; a regular match at normal quality in that scene. */
    public static void prepare(GameDevice device, int bpOperate, int playingOperate, String sceneId) throws Exception {
        TmgpSettingsConfig config = AiSettingsManager.getInstance().getTmgpSettingsConfig();
        device.cloud(config, TmgpSettingsConfig.KEY_GAMEAI_TMGP_BP_CLOUD, 1, "{\"excReport\":[]}");
        device.cloud(config, TmgpSettingsConfig.KEY_GAMEAI_TMGP_PLAYING_CLOUD, 1, "{\"excReport\":[]}");
        device.operate(config, TmgpSettingsConfig.KEY_GAMEAI_TMGP_BP_OPERATE, bpOperate);
        device.operate(config, TmgpSettingsConfig.KEY_GAMEAI_TMGP_PLAYING_OPERATE, playingOperate);
        for (String key : new String[]{"40", "10", "8", "16"}) {
            device.gameStatus(PKG, key, "1");
        }
        device.gameStatus(PKG, "sceneId", sceneId);
    }

    /** Starts the game as the host does and waits until its assistant runs. */
    public static void start(GameDevice device) throws Exception {
        device.start(PKG);
        GameDevice.await(() -> device.control().getGameAdapter().isRunning());
    }

    /** The game's screen with the texts in their boxes. */
    public static GameDevice.Frame frame(Map<OcrRegional, String> texts) {
        GameDevice.Frame frame = new GameDevice.Frame(WIDTH, HEIGHT);
        for (Map.Entry<OcrRegional, String> entry : texts.entrySet()) {
            OcrRegional box = entry.getKey();
            frame.box(box.getLeft(), box.getTop(), box.getRight(), box.getBottom(), entry.getValue());
        }
        return frame;
    }
}
