/*
 * Reads the game-mode text from the screen once per visit to scene "301001" and hands it to
 * TftTempDataManager. The needOcr flag stays true until setTftModelByOcr accepts a string, and
 * leaving the scene sets it back. Game status events with status "sceneId" start the adapter when
 * the value is "4" and stop it for every other value. Start and stop also set and clear the flag.
 */
package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftTotalPreStepAdatper extends BaseGameStepAdapter<TftFloatManagerAdapter> {
    public static final String TAG = "TftTotalPreStepAdatper";
    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";
    /**
     * One region per resolution, covering the mode name; the handler reads only index 0 of each
     * list.
     */
    private static final OcrRegional ocrResolution2400_1080_model = new OcrRegional(171, 30, 630, 80);
    private static final OcrRegional ocrResolution2772_1280_model = new OcrRegional(205, 33, 676, 99);
    private static final OcrRegional ocrResolution3008_1880_model = new OcrRegional(103, 35, 765, 113);
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();
    private static final List<OcrRegional> ocrResolution2772_1280 = new ArrayList<>();
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();

    /**
     * Keyed by the exact resolution string from bitmapData.getResolution(); other resolutions are
     * skipped with a log.
     */
    public static final Map<String, List<OcrRegional>> ocrResolutions = new HashMap<>();

    static {
        ocrResolution2400_1080.add(ocrResolution2400_1080_model);
        ocrResolutions.put(RESOLUTION_2400_1080, ocrResolution2400_1080);
        ocrResolution2772_1280.add(ocrResolution2772_1280_model);
        ocrResolutions.put(RESOLUTION_2772_1280, ocrResolution2772_1280);
        ocrResolution3008_1880.add(ocrResolution3008_1880_model);
        ocrResolutions.put(RESOLUTION_3008_1880, ocrResolution3008_1880);
    }

    /**
     * Written by start, stop and the screenshot handler, and read on every frame, hence volatile;
     * it is false once the mode has been accepted.
     */
    private volatile boolean needOcr = false;

    public TftTotalPreStepAdatper(Context context, String packageName, TftFloatManagerAdapter floatManagerAdapter, OnActionListener listener) {
        super(context, packageName, floatManagerAdapter, listener);
    }

    @Override
    public void onStartAdapter() {
        // Set before the base start runs and cleared only after the base stop returns, so each
        // start begins with a fresh read.
        needOcr = true;
        super.onStartAdapter();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        needOcr = false;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResultMap) {
        LocalModelResponse<TftSceneDetail> tftSceneDetailLocalModelResponse = TftLocalModelUtils.identifyTftScene(bitmapData, true, getContext());

        // As in the runes adapter, the check needs a successful result with scene ids that include
        // "301001".
        if (tftSceneDetailLocalModelResponse.isSuccess() && tftSceneDetailLocalModelResponse.getData() != null && tftSceneDetailLocalModelResponse.getData().getSceneIds() != null
                && tftSceneDetailLocalModelResponse.getData().containScene("301001")) {
            if (needOcr && isRunning()) {
                List<OcrRegional> ocrRegionals = ocrResolutions.get(bitmapData.getResolution());
                if (ocrRegionals == null || ocrRegionals.isEmpty()) {
                    LogUtils.d(TAG, "handleScreenShortBitmapData 不支持的分辨率");
                    return;
                }
                try {
                    Map<OcrRegional, String> ocrModelResultMap = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, ocrRegionals);
                    String ocrModel = ocrModelResultMap.get(ocrRegionals.get(0));
                    // Only non-empty text reaches the manager. needOcr becomes false only when
                    // setTftModelByOcr returns true, so rejected text keeps OCR running on later
                    // frames.
                    if (!TextUtils.isEmpty(ocrModel) && isRunning()) {
                        // 模式识别成功后不再继续识别
                        needOcr = !TftTempDataManager.getInstance().setTftModelByOcr(ocrModel);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "游戏模式ocr识别失败" + e.getMessage(), e);
                }
            }
        } else {
            // Any frame without the scene re-arms the flag, so the next visit to the scene reads
            // the mode again.
            needOcr = true;
        }
    }

    @Override
    protected long getScreenShortDuration() {
        // Fixed 2000 ms interval, slower than the 800 or 1200 ms used for rune recognition.
        return 2000L;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenWidth, int screenHeight, String gameModel) {
        return null;
    }

    @Override
    public void onJoyoseGameStatusChange(String status, String value) {
        super.onJoyoseGameStatusChange(status, value);
        // Only the "sceneId" status is acted on here; other statuses get only the base handling.
        if (TextUtils.equals(status, "sceneId")) {
            if (TextUtils.equals(value, "4")) {
                handleStartAdapter();
            } else {
                handleStopAdapter();
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
