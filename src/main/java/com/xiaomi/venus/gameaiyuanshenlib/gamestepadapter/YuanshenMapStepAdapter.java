/*
 * Adds a map button to the floating ability bar while the adapter runs; tapping it opens a web map
 * in a floating view, with the player's current scene id and the package name filled into the URL.
 * The scene id comes from the game status "E_PlayerSceneInfo". It is read once at start and then
 * updated on each status change. When it changes while the web map is open, a JavaScript call
 * moves the map to it. Screenshots go unused: there are no OCR regions, the interval is zero and
 * the frame handler is empty.
 */
package com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat.AbilityItemView;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiyuanshenlib.R;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原神 大地图交互；未使用图像识别结果
 */
public class YuanshenMapStepAdapter extends BaseGameStepAdapter<YuanshenFloatManagerAdapter> {
    public static final String TAG = "YuanshenMapStepAdapter";

    /**
     * Chosen once in the static block from the network environment flag. The first %s is the scene
     * id (empty when none is known) and the second is the package name.
     */
    public static String MAP_URL;
    private static final String MAP_DEBUG_URL = "http://map-staging.example/v2/genshin-bigmap/staging/dev/index.html?id=%s&gameId=%s#/map/2";
    private static final String MAP_RELEASE_URL = "https://static.example/game/game-tools/genshin-bigmap/index.html?id=%s&gameId=%s#/map/2";

    static {
        if (GameAiEnvConstants.NET_DEBUG_ENV) {
            MAP_URL = MAP_DEBUG_URL;
        } else {
            MAP_URL = MAP_RELEASE_URL;
        }
    }

    // 地图定位指令
    private final static String MAP_JS = "javascript:locateByUserPos('%s')";

    /**
     * Last mapId seen. It is kept even while the web map is closed so the next open starts there,
     * and changeMapScene compares against it to skip repeat updates.
     */
    private String currentSceneId;
    /**
     * True once the web map has opened during this run; it gates the JavaScript call and is
     * cleared on stop.
     */
    private boolean hasOpenWebView = false;

    /**
     * The URL is formatted on every tap so it carries the latest scene id. The web float opens
     * only while running, but the click is reported either way. reportMapExpose is handed to the
     * item view as its exposure callback.
     */
    private AbilityItemView mapFloatView = new AbilityItemView(R.drawable.icon_yuanshen_map, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = String.format(MAP_URL, TextUtils.isEmpty(currentSceneId) ? "" : currentSceneId, getPackageName());

            if (isRunning()) {
                try {
                    LogUtils.d(TAG, "打开原神大地图 url=" + url);
                    mFloatManagerAdapter.showWebFloat(url);
                    hasOpenWebView = true;
                } catch (Exception e) {
                    LogUtils.d(TAG, "打开原神大地图失败 e=" + e.toString());
                    e.printStackTrace();
                }
            }

            reportMapClick(url);
        }
    }, this::reportMapExpose);

    public YuanshenMapStepAdapter(Context context,
                                  String packageName,
                                  YuanshenFloatManagerAdapter floatManagerAdapter,
                                  OnActionListener listener) {
        super(context, packageName, floatManagerAdapter, listener);
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenShortW, int screenShortH, String resolution) {
        return null;
    }

    @Override
    protected long getScreenShortDuration() {
        return 0;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResultMap) {

    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // The button is added before the scene is read, so it appears even if the scene string is
        // missing or malformed.
        mFloatManagerAdapter.addAbilityItem(mapFloatView);
        //初次启动读取场景数据
        String sceneInfo = getJoyoseGameStatus("E_PlayerSceneInfo");
        // Parsed the same way as in onJoyoseGameStatusChange: only "Teyvat" strings with exactly
        // four comma-separated parts count, and a non-numeric part is swallowed, leaving no scene
        // id.
        if (!TextUtils.isEmpty(sceneInfo) && sceneInfo.startsWith("Teyvat")) {
            // Teyvat,大区,小区,地点
            String[] sceneData = sceneInfo.split(",");
            if (sceneData.length != 4) {
                return;
            }
            try {
                String mapId = (Long.parseLong(sceneData[1]) * 100000) + (Long.parseLong(sceneData[2]) * 10000) + Long.parseLong(sceneData[3]) + "";
                changeMapScene(mapId);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        // Closes the web map and removes the button so nothing stays on screen after the stop.
        // Resetting the flag keeps a later run from sending JavaScript to a closed view.
        mFloatManagerAdapter.dismissWebFloat();
        hasOpenWebView = false;
        mFloatManagerAdapter.removeAbilityItem(mapFloatView);
    }

    @Override
    public void onJoyoseGameStatusChange(String name, String status) {
        super.onJoyoseGameStatusChange(name, status);
        // Teyvat,大区,小区,地点
        if (!TextUtils.equals(name, "E_PlayerSceneInfo")) {
            return;
        }

        // Only strings starting with "Teyvat" are used; anything else leaves the current id
        // unchanged.
        if (!status.startsWith("Teyvat")) {
            return;
        }
        String[] sceneData = status.split(",");
        if (sceneData.length != 4) {
            return;
        }

        try {
            // For example, "Teyvat,1,2,345" gives 1*100000 + 2*10000 + 345 = 120345, passed on as
            // the string "120345".
            String mapId = (Long.parseLong(sceneData[1]) * 100000) + (Long.parseLong(sceneData[2]) * 10000) + Long.parseLong(sceneData[3]) + "";
            changeMapScene(mapId);
        } catch (Exception ignored) {
        }
    }

    /**
     * 大地图场景联动 mapId="大区"*100000+"小区"*10000+"地点"
     */
    private void changeMapScene(String mapId) {
        if (!isRunning()) {
            return;
        }

        // The ids are compared before overwriting so the JavaScript runs only when the id actually
        // changes; an exception from the web call is caught.
        boolean found = !TextUtils.equals(mapId, currentSceneId);
        currentSceneId = mapId;
        if (found) {
            if (hasOpenWebView) {
                // DO js
                try {
                    String jsStatement = String.format(MAP_JS, mapId);
                    mFloatManagerAdapter.executeWebFloatJs(jsStatement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }


    /**
     * mapId may be null if no scene has been parsed yet. clickUrl is added only when non-empty, so
     * exposure events, which pass a null URL, carry three keys.
     */
    private Map<String, Object> createReportData(String clickUrl) {
        Map<String, Object> reportData = new HashMap<>();
        reportData.put("item_pos", "item_ai_float_2");
        reportData.put("feature_key", "venus_gameai_yuanshen_map_operate");
        reportData.put("mapId", currentSceneId);

        if (!TextUtils.isEmpty(clickUrl)) {
            reportData.put("clickUrl", clickUrl);
        }

        return reportData;
    }

    public void reportMapExpose() {
        EventTrackManager.getInstance().trackExpose(createReportData(null));
    }

    public void reportMapClick(String clickUrl) {
        EventTrackManager.getInstance().trackClick(createReportData(clickUrl));
    }
}
