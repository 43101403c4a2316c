package com.xiaomi.venus.gameaitftlib;

import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameailib.GameDevice;

/**
 * A TFT session on the test phone: the game's settings as the cloud sync and the provider set
 * them, the game-info scene, the model stand-in's answers.
 */
public final class TftGame {
    public static final String PKG = "com.tencent.jkchess";
    public static final String MODES = "{\"gameModelList\":[{\"model_id\":\"m1\",\"model_name\":\"NORMAL\"},"
            + "{\"model_id\":\"m2\",\"model_name\":\"DOUBLE UP\"}]}";

    private TftGame() {
    }

    /** The cloud offers a TFT feature ("total", "guidance", ...) with that config; the player has not switched it on. */
    public static void cloudOn(GameDevice device, String feature, String cloudConfig) throws Exception {
        device.cloud(AiSettingsManager.getInstance().getTftSettingsConfig(), "venus_gameai_tft_" + feature + "_cloud", 1, cloudConfig);
    }

    /** The cloud offers the feature and the player switches it on. */
    public static void enable(GameDevice device, String feature, String cloudConfig) throws Exception {
        device.enable(AiSettingsManager.getInstance().getTftSettingsConfig(), "venus_gameai_tft_" + feature, cloudConfig);
    }

    /** The player switches a feature, as the settings provider does. */
    public static void operate(GameDevice device, String feature, int value) throws Exception {
        device.operate(AiSettingsManager.getInstance().getTftSettingsConfig(), "venus_gameai_tft_" + feature + "_operate", value);
    }

    /** The model stand-in's answer (its data) for one native detect method, e.g. "nativeCoinsDetect". */
    public static void model(GameDevice device, String nativeMethod, String data) throws Exception {
        device.model("tftsolib." + nativeMethod, GameDevice.ok(data));
    }

    /** The scene model sees these scenes on the frames. */
    public static void scene(GameDevice device, String... sceneIds) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String id : sceneIds) {
            ids.append(ids.length() == 0 ? "\"" : ",\"").append(id).append('"');
        }
        model(device, "nativeSceneDetect", "{\"sceneIds\":[" + ids + "]}");
    }

    /** The game-info app is in that scene and the host starts the game. */
    public static void start(GameDevice device, String sceneId) throws Exception {
        device.gameStatus(PKG, "sceneId", sceneId);
        device.start(PKG);
    }
}
