/*
 * Highlights store slots whose hero matches the selected lineup, using local models on raw
 * screenshots rather than OCR regions. handleScreenShortBitmapData first checks the scene through
 * a local model. It then samples five pixels in each of five slots and runs store recognition only
 * when those colors differ from the cached sample. handleTftStoreInfoDetail matches the recognized
 * names by similarity and posts the slot indices to the highlight view on the UI thread. The
 * lineup arrives through a LiveData observer registered in onReadyAdapter, which also creates and
 * attaches the highlight view. A lineup change, stopping the adapter or leaving the scene clears
 * the highlight, and destroying the adapter releases the view.
 */
package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftStoreInfoDetail;
import com.xiaomi.venus.gameaitftlib.utils.TftColorUtil;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitftlib.widget.tipview.PickPromptHighlightView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftPickpromptStepAdapter extends BaseGameStepAdapter<TftFloatManagerAdapter> {

    public static final String RESOLUTION_2400_1080 = "2400*1080";
    public static final String RESOLUTION_2772_1280 = "2772*1280";

    private static final String TAG = "TftPickpromptStepAdapter";

    /**
     * Written by the lineup LiveData observer and read on the screenshot path, hence volatile.
     */
    private volatile TftGameLineupDetail tftGameLineupDetail;

    /**
     * Null before onReadyAdapter and after onDestroyAdapter; dismissHighlightView and
     * checkHighLightShow both handle null.
     */
    private volatile PickPromptHighlightView highlightView;

    public final static int offset_top_dp = 10;

    /**
     * Left-top pixel of the first store slot, for the positive and reverse layouts; getColorsMap
     * starts sampling from here.
     */
    public final static Point window_2400_1080_positive = new Point(414, 40);
    public final static Point window_2400_1080_reverse = new Point(377, 40);
    public final static Point window_2772_1280_positive = new Point(419, 53);
    public final static Point window_2772_1280_reverse = new Point(372, 53);

    public final static Integer layout_res_2400_1080 = R.layout.view_tft_pick_prompt_2400_1080;
    public final static Integer layout_res_2772_1280 = R.layout.view_tft_pick_prompt_2772_1280;

    /**
     * Each value holds the positive point at index 0 and the reverse point at index 1.
     */
    public final static HashMap<String, Point[]> high_light_rect_map = new HashMap<>();
    public final static HashMap<String, Integer> high_light_layout_map = new HashMap<>();

    /**
     * Pixel colors from the last sampled frame, keyed by slot index 0 to 4; null forces the next
     * matching frame to run recognition.
     */
    private volatile Map<Integer, List<Integer>> cacheColorSet;

    /**
     * Slot width, height and gap in pixels; consecutive slots are width + margin apart, which is
     * 386 px at 2400*1080.
     */
    private static final ResolutionWindowProperty resolution_window_property_2400_1080 = new ResolutionWindowProperty(382, 470, 4);
    private static final ResolutionWindowProperty resolution_window_property_2772_1280 = new ResolutionWindowProperty(446, 442, 8);

    private final static HashMap<String, ResolutionWindowProperty> windowProperties = new HashMap<>();

    static {
        //2400 * 1080
        high_light_rect_map.put(RESOLUTION_2400_1080, new Point[]{window_2400_1080_positive, window_2400_1080_reverse});
        //2772 * 1280
        high_light_rect_map.put(RESOLUTION_2772_1280, new Point[]{window_2772_1280_positive, window_2772_1280_reverse});

        high_light_layout_map.put(RESOLUTION_2400_1080, layout_res_2400_1080);
        high_light_layout_map.put(RESOLUTION_2772_1280, layout_res_2772_1280);

        windowProperties.put(RESOLUTION_2400_1080, resolution_window_property_2400_1080);
        windowProperties.put(RESOLUTION_2772_1280, resolution_window_property_2772_1280);

    }

    public TftPickpromptStepAdapter(Context context, String gamePackage, TftFloatManagerAdapter floatManagerAdapter, OnActionListener onActionListener) {
        super(context, gamePackage, floatManagerAdapter, onActionListener);
    }

    @Override
    public void onReadyAdapter() {
        // A new lineup clears the current highlight so that slots matched against the old lineup
        // are not left on screen.
        TftTempDataManager.getInstance().getTftLineupLiveData().observe(getWholeLifecycleOwner(), (lineupDetail) -> {
            this.tftGameLineupDetail = lineupDetail;
            dismissHighlightView(false);
        });
        // The view is attached before super.onReadyAdapter, so it exists before screenshot
        // handling starts.
        highlightView = new PickPromptHighlightView(getContext());
        mFloatManagerAdapter.attachHighLight(highlightView);
        super.onReadyAdapter();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        dismissHighlightView(false);
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        // Passing true also releases the view from the float manager; clearing the cache makes a
        // later start run recognition again.
        dismissHighlightView(true);
        cacheColorSet = null;
    }

    @Override
    protected long getScreenShortDuration() {
        // Capture interval handed to the base class: 300 ms.
        return 300L;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String resolution) {
        // No OCR regions are used; this adapter works on the bitmap pixels and local models.
        return null;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> resultMap) {
        LocalModelResponse<TftSceneDetail> sceneResponse = TftLocalModelUtils.identifyTftScene(bitmapData, true, getContext());
        // Any failure, or the absence of scene id "301003" in the result, counts as not being in
        // the target scene.
        if(!sceneResponse.isSuccess() || sceneResponse.getData() == null || sceneResponse.getData().getSceneIds() == null|| !sceneResponse.getData().containScene("301003")) {
            if(checkHighLightShow()) {
                runOnUI(()-> dismissHighlightView(false));
            }
            // Clearing the cache makes the next matching frame run store recognition even if its
            // colors equal the old sample.
            this.cacheColorSet = null;
            return;
        }
        boolean positive = sceneResponse.getData().isPositiveLand();
        Map<Integer, List<Integer>> catchColorSet = getColorsMap(bitmapData, positive);
        // checkCatchPointColorChange returns true on a change; identical colors mean the current
        // highlight is still valid.
        if(!checkCatchPointColorChange(catchColorSet, cacheColorSet)) {//颜色一致什么都不用做
            return;
        }
        // The cache is updated before recognition, so a frame whose recognition throws is not
        // retried until the colors change.
        cacheColorSet = catchColorSet;
        try {
            LocalModelResponse<TftStoreInfoDetail> response = TftLocalModelUtils.identifyTftStore(bitmapData, positive, false, false);
            if (!response.isSuccess() || response.getData() == null) {
                LogUtils.d(TAG, "拿牌提醒：获取商店信息失败:不支持的分辨率 or 识别失败");
            }
            // A null store result makes handleTftStoreInfoDetail throw, which the catch below
            // handles by clearing the highlight.
            handleTftStoreInfoDetail(response.getData(), positive, bitmapData.getResolution());
        } catch (Exception e) {
            LogUtils.e(TAG, "拿牌提醒：OCR阶段抛出异常");
            if(checkHighLightShow()) {
                runOnUI(()-> dismissHighlightView(false));
            }
        }
    }

    private void handleTftStoreInfoDetail(TftStoreInfoDetail storeInfoDetail, boolean positive, String resolution) {
        // Holds slot indices from the store hero list; an index is added once for each lineup hero
        // that matches it.
        List<Integer> highLightPosition = new ArrayList<>();//高亮的位置
        if(tftGameLineupDetail == null || tftGameLineupDetail.getHeroes() == null) {
            if(checkHighLightShow()) {
                runOnUI(()-> dismissHighlightView(false));
            }
            return;
        }
        List<String> catchHeroes = storeInfoDetail.getHeroList();
        for(int i = 0; i < catchHeroes.size(); i++) {
            String target = catchHeroes.get(i);
            if(TextUtils.isEmpty(target)) {
                continue;
            }
            for(TftGameLineupDetail.TftGameLineupHeroDetail lineup : tftGameLineupDetail.getHeroes()) {
                String name = lineup.getName();
                if(StringUtils.similar(name, target)) {
                    highLightPosition.add(i);
                }
            }
        }
        // Rechecks the running state on the UI thread, since the adapter may have stopped after
        // this update was posted.
        runOnUI(()->{
            if(!isRunning()) {
                return;
            }
            highlightView.updateHighlight(positive, highLightPosition, resolution);
        });
    }

    private void dismissHighlightView(boolean remove) {
        if(highlightView == null) {
            return;
        }
        // clean is always called; the view is released and dropped only when remove is true.
        highlightView.clean();
        if(remove) {
            mFloatManagerAdapter.releaseHighlightView();
            highlightView = null;
        }
    }

    private boolean checkHighLightShow() {
        // Reads the volatile field once, so the null check and isDisplay act on the same object.
        PickPromptHighlightView highlightView = this.highlightView;
        return highlightView != null && highlightView.isDisplay();
    }

    private static class ResolutionWindowProperty {
        int width;
        int height;
        int margin;

        ResolutionWindowProperty(int width, int height, int margin) {
            this.width = width;
            this.height = height;
            this.margin = margin;
        }
    }

    //true表示颜色发生了变化
    private boolean checkCatchPointColorChange(Map<Integer, List<Integer>> stream, Map<Integer, List<Integer>> caches) {
        // The same reference, including both null, means no change.
        if(stream == caches) {
            return false;
        }
        // When only one map is null, a change is reported; this is the case on the first frame
        // after the cache was cleared.
        if(stream == null || caches == null) {
            return true;
        }
        // Only keys in the cache are checked. Two empty maps, as produced for an unsupported
        // resolution, compare as unchanged.
        for(Integer id : caches.keySet()) {
            List<Integer> cache = caches.get(id);
            List<Integer> add = stream.get(id);
            if(cache == null || add == null || cache.size() != add.size()) {
                return true;
            }
            for (int i = 0; i < cache.size(); i++) {
                // Each sampled pixel is compared with a tolerance of 15 in HSV similarity; one
                // dissimilar pixel is enough to count as a change.
                if (!TftColorUtil.isSimilarColorByHSV(cache.get(i), add.get(i), 15)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Map<Integer, List<Integer>> getColorsMap(BitmapData bitmapData, boolean positive) {
        Map<Integer, List<Integer>> colorsMap = new HashMap<>();
        // Unsupported resolutions return an empty map, which makes no pixel reads.
        ResolutionWindowProperty windowProperty = windowProperties.get(bitmapData.getResolution());
        if(windowProperty == null) {
            return colorsMap;
        }
        Point[] pos = high_light_rect_map.get(bitmapData.getResolution());
        if(pos == null) {
            return colorsMap;
        }
        Point cursor = positive ? pos[0] : pos[1];
        // A copy is advanced in the loop so that the shared static Point is never modified.
        Point start = new Point(cursor.x, cursor.y);

        for(int i = 0; i< 5; i++) {
            List<Integer> colors = new ArrayList<>();
            // Example at 2400*1080 positive: start (414, 40), width 382 and height 470 give center
            // (605, 275), x samples 509 and 700, and y samples 157 and 392.
            int centerX = start.x + windowProperty.width / 2;
            int centerY = start.y + windowProperty.height / 2;
            int leftX = start.x + windowProperty.width / 4;
            int rightX = start.x + windowProperty.width * 3/ 4;
            int topY = start.y + windowProperty.height / 4;
            int bottomY = start.y + windowProperty.height * 3 / 4;
            // The order is center, left, right, top, bottom, and checkCatchPointColorChange
            // compares by this index.
            colors.add(bitmapData.getBitmap().getPixel(centerX, centerY));
            colors.add(bitmapData.getBitmap().getPixel(leftX, centerY));
            colors.add(bitmapData.getBitmap().getPixel(rightX, centerY));
            colors.add(bitmapData.getBitmap().getPixel(centerX, topY));
            colors.add(bitmapData.getBitmap().getPixel(centerX, bottomY));
            colorsMap.put(i, colors);

            // Moves right by one slot width plus the gap, to x = 800 for the second slot in the
            // example above.
            start.x += (windowProperty.width+windowProperty.margin);
        }
        return colorsMap;

    }

    @Override
    public String getTag() {
        return TAG;
    }
}
