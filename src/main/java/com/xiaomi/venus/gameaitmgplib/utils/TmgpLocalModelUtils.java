/*
 * Wraps the game model and OCR engines so screenshots can be classified at several game stages:
 * the in-game view, the BP screen, the loading screen and the ending screen. Each public method
 * follows the same steps: it starts a timer and prints an in/out debug pair only on its first
 * call, via one volatile flag per method. It then calls a singleton control object and logs the
 * elapsed time with the raw result. Most methods then parse the returned JSON with Gson into a
 * LocalModelResponse, turning a null parse into code -997 and any caught exception into code -999.
 * The loading-screen OCR path instead looks up a fixed list of ten screen regions keyed by the
 * bitmap's resolution string, which the static initializer fills before any method can run.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpFinalClassify;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalBpModelDetail;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalRouterDiscriminateDetail;
import com.xiaomi.venus.gameaitmgpsolib.TmgpAiModelStaticControl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 本地模型解析文件
 */
public class TmgpLocalModelUtils {

    private static final String TAG = "LocalAiManager";

    /**
     * 图片可以打印的频率标识
     */
    private static volatile boolean onceLogIdentifyTMGPLoading;
    /**
     * Each of these private flags starts false and is set to true on the first call of its method,
     * and nothing in this class resets it, so that method's in/out debug pair prints at most once
     * per process while the timing log prints on every call.
     */
    private static volatile boolean onceLogIdentifyTMGPEnding;
    private static volatile boolean onceLogIdentifyTMGPBp;
    private static volatile boolean onceLogIdentifyTMGPGamingWithStrategy;
    private static volatile boolean onceLogIdentifyTMGPLoadingOCR;
    private static volatile boolean onceLogIdentifyTMGPEndingOCR;


    /**
     * ================================= 转轮识别结果OCR解析（区域） ====================================
     */
    private static final String RESOLUTION_2146_964 = "2146*964";
    /**
     * The key is matched by exact string equality against BitmapData.getResolution(), so a
     * screenshot whose size differs by even one pixel finds no regions. The ten fields below are
     * added to this list in order 1 to 10; the first five share second and fourth values (281,
     * 320) and the last five share another pair (815, 851), giving two groups of five.
     */
    private static final List<OcrRegional> ocrResolution2146_964_Loading = new ArrayList<>();
    private static final OcrRegional ocrResolution2146_964_Loading_1 = new OcrRegional(428, 281, 648, 320);
    private static final OcrRegional ocrResolution2146_964_Loading_2 = new OcrRegional(695, 281, 917, 320);
    private static final OcrRegional ocrResolution2146_964_Loading_3 = new OcrRegional(963, 281, 1185, 320);
    private static final OcrRegional ocrResolution2146_964_Loading_4 = new OcrRegional(1238, 281, 1446, 320);
    private static final OcrRegional ocrResolution2146_964_Loading_5 = new OcrRegional(1505, 281, 1713, 320);
    private static final OcrRegional ocrResolution2146_964_Loading_6 = new OcrRegional(428, 815, 648, 851);
    private static final OcrRegional ocrResolution2146_964_Loading_7 = new OcrRegional(695, 815, 917, 851);
    private static final OcrRegional ocrResolution2146_964_Loading_8 = new OcrRegional(963, 815, 1185, 851);
    private static final OcrRegional ocrResolution2146_964_Loading_9 = new OcrRegional(1233, 815, 1451, 851);
    private static final OcrRegional ocrResolution2146_964_Loading_10 = new OcrRegional(1505, 815, 1713, 851);

    /**
     * Same layout as the 2146*964 set, scaled: the first five regions share 234/267 and the last
     * five share 681/714.
     */
    private static final String RESOLUTION_1788_804 = "1788*804";
    private static final List<OcrRegional> ocrResolution1788_804_Loading = new ArrayList<>();
    private static final OcrRegional ocrResolution1788_804_Loading_1 = new OcrRegional(357, 234, 537, 267);
    private static final OcrRegional ocrResolution1788_804_Loading_2 = new OcrRegional(580, 234, 760, 267);
    private static final OcrRegional ocrResolution1788_804_Loading_3 = new OcrRegional(804, 234, 984, 267);
    private static final OcrRegional ocrResolution1788_804_Loading_4 = new OcrRegional(1027, 234, 1207, 267);
    private static final OcrRegional ocrResolution1788_804_Loading_5 = new OcrRegional(1250, 234, 1430, 267);
    private static final OcrRegional ocrResolution1788_804_Loading_6 = new OcrRegional(356, 681, 537, 714);
    private static final OcrRegional ocrResolution1788_804_Loading_7 = new OcrRegional(579, 681, 760, 714);
    private static final OcrRegional ocrResolution1788_804_Loading_8 = new OcrRegional(804, 681, 984, 714);
    private static final OcrRegional ocrResolution1788_804_Loading_9 = new OcrRegional(1027, 681, 1207, 714);
    private static final OcrRegional ocrResolution1788_804_Loading_10 = new OcrRegional(1250, 681, 1430, 714);

    /**
     * Ten regions for this resolution, in two groups of five sharing 235/262 and 676/703, listed
     * in the order the OCR results are returned.
     */
    private static final String RESOLUTION_1731_798 = "1731*798";
    private static final List<OcrRegional> ocrResolution1731_798_Loading = new ArrayList<>();
    private static final OcrRegional ocrResolution1731_798_Loading_1 = new OcrRegional(336, 235, 509, 262);
    private static final OcrRegional ocrResolution1731_798_Loading_2 = new OcrRegional(556, 235, 731, 262);
    private static final OcrRegional ocrResolution1731_798_Loading_3 = new OcrRegional(782, 235, 953, 262);
    private static final OcrRegional ocrResolution1731_798_Loading_4 = new OcrRegional(1001, 235, 1173, 262);
    private static final OcrRegional ocrResolution1731_798_Loading_5 = new OcrRegional(1224, 235, 1394, 262);
    private static final OcrRegional ocrResolution1731_798_Loading_6 = new OcrRegional(336, 676, 509, 703);
    private static final OcrRegional ocrResolution1731_798_Loading_7 = new OcrRegional(556, 676, 731, 703);
    private static final OcrRegional ocrResolution1731_798_Loading_8 = new OcrRegional(782, 676, 953, 703);
    private static final OcrRegional ocrResolution1731_798_Loading_9 = new OcrRegional(1001, 676, 1173, 703);
    private static final OcrRegional ocrResolution1731_798_Loading_10 = new OcrRegional(1224, 676, 1394, 703);

    /**
     * Ten regions for this resolution, in two groups of five sharing 239/270 and 690/719.
     */
    private static final String RESOLUTION_1764_814 = "1764*814";
    private static final List<OcrRegional> ocrResolution1764_814_Loading = new ArrayList<>();
    private static final OcrRegional ocrResolution1764_814_Loading_1 = new OcrRegional(336, 239, 523, 270);
    private static final OcrRegional ocrResolution1764_814_Loading_2 = new OcrRegional(563, 239, 749, 270);
    private static final OcrRegional ocrResolution1764_814_Loading_3 = new OcrRegional(787, 239, 976, 270);
    private static final OcrRegional ocrResolution1764_814_Loading_4 = new OcrRegional(1013, 239, 1200, 270);
    private static final OcrRegional ocrResolution1764_814_Loading_5 = new OcrRegional(1241, 239, 1425, 270);
    private static final OcrRegional ocrResolution1764_814_Loading_6 = new OcrRegional(336, 690, 523, 719);
    private static final OcrRegional ocrResolution1764_814_Loading_7 = new OcrRegional(563, 690, 749, 719);
    private static final OcrRegional ocrResolution1764_814_Loading_8 = new OcrRegional(787, 690, 976, 719);
    private static final OcrRegional ocrResolution1764_814_Loading_9 = new OcrRegional(1013, 690, 1200, 719);
    private static final OcrRegional ocrResolution1764_814_Loading_10 = new OcrRegional(1241, 690, 1425, 719);

    /**
     * Ten regions for this resolution, in two groups of five sharing 288/325 and 828/864.
     */
    private static final String RESOLUTION_2118_978 = "2118*978";
    private static final List<OcrRegional> ocrResolution2118_978_Loading = new ArrayList<>();
    private static final OcrRegional ocrResolution2118_978_Loading_1 = new OcrRegional(399, 288, 628, 325);
    private static final OcrRegional ocrResolution2118_978_Loading_2 = new OcrRegional(679, 288, 900, 325);
    private static final OcrRegional ocrResolution2118_978_Loading_3 = new OcrRegional(959, 288, 1167, 325);
    private static final OcrRegional ocrResolution2118_978_Loading_4 = new OcrRegional(1223, 288, 1441, 325);
    private static final OcrRegional ocrResolution2118_978_Loading_5 = new OcrRegional(1498, 288, 1712, 325);
    private static final OcrRegional ocrResolution2118_978_Loading_6 = new OcrRegional(399, 828, 628, 864);
    private static final OcrRegional ocrResolution2118_978_Loading_7 = new OcrRegional(679, 828, 900, 864);
    private static final OcrRegional ocrResolution2118_978_Loading_8 = new OcrRegional(959, 828, 1167, 864);
    private static final OcrRegional ocrResolution2118_978_Loading_9 = new OcrRegional(1223, 828, 1441, 864);
    private static final OcrRegional ocrResolution2118_978_Loading_10 = new OcrRegional(1498, 828, 1712, 864);

    /**
     * These two resolutions have no field lists; their regions are built inline in
     * initLoadingResolution.
     */
    private static final String RESOLUTION_1516_948 = "1516*948";
    private static final String RESOLUTION_1820_1138 = "1820*1138";
    /**
     * Resolution string to ordered region list; after static initialization it holds seven keys,
     * each mapped to exactly ten regions. It is public and mutable, so entries added or replaced
     * elsewhere change which screenshots identifyTmgpRouterDiscriminateOcr can read.
     */
    public static final Map<String, List<OcrRegional>> ocrResolutions_loading = new HashMap<>();

    static {
        // Runs once when the class is initialized, so the map is already filled when any static
        // method below first reads it.
        initLoadingResolution();
    }

    /**
     * The order of put calls does not matter because the map is a HashMap, but the order of add
     * calls within each list does: it becomes the order of strings in the OCR result list. Calling
     * this a second time would append ten more regions to each field-backed list.
     */
    private static void initLoadingResolution() {
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_1);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_2);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_3);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_4);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_5);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_6);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_7);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_8);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_9);
        ocrResolution1731_798_Loading.add(ocrResolution1731_798_Loading_10);
        ocrResolutions_loading.put(RESOLUTION_1731_798, ocrResolution1731_798_Loading);

        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_1);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_2);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_3);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_4);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_5);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_6);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_7);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_8);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_9);
        ocrResolution1788_804_Loading.add(ocrResolution1788_804_Loading_10);
        ocrResolutions_loading.put(RESOLUTION_1788_804, ocrResolution1788_804_Loading);

        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_1);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_2);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_3);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_4);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_5);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_6);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_7);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_8);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_9);
        ocrResolution1764_814_Loading.add(ocrResolution1764_814_Loading_10);
        ocrResolutions_loading.put(RESOLUTION_1764_814, ocrResolution1764_814_Loading);

        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_1);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_2);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_3);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_4);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_5);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_6);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_7);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_8);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_9);
        ocrResolution2118_978_Loading.add(ocrResolution2118_978_Loading_10);
        ocrResolutions_loading.put(RESOLUTION_2118_978, ocrResolution2118_978_Loading);

        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_1);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_2);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_3);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_4);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_5);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_6);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_7);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_8);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_9);
        ocrResolution2146_964_Loading.add(ocrResolution2146_964_Loading_10);
        ocrResolutions_loading.put(RESOLUTION_2146_964, ocrResolution2146_964_Loading);

        // Unlike the field-backed sets, these regions do not share exact coordinates within a
        // group (for example 323, 321, 321, 323, 325 as second values), so each one is written out
        // directly.
        List<OcrRegional> ocrResolution1820_1138_Loading = new ArrayList<>();
        ocrResolution1820_1138_Loading.add(new OcrRegional(218, 323, 464, 365));
        ocrResolution1820_1138_Loading.add(new OcrRegional(501, 321, 750, 365));
        ocrResolution1820_1138_Loading.add(new OcrRegional(787, 321, 1033, 366));
        ocrResolution1820_1138_Loading.add(new OcrRegional(1072, 323, 1319, 366));
        ocrResolution1820_1138_Loading.add(new OcrRegional(1356, 325, 1605, 368));
        ocrResolution1820_1138_Loading.add(new OcrRegional(226, 950, 461, 995));
        ocrResolution1820_1138_Loading.add(new OcrRegional(512, 955, 742, 995));
        ocrResolution1820_1138_Loading.add(new OcrRegional(795, 953, 1030, 998));
        ocrResolution1820_1138_Loading.add(new OcrRegional(1081, 953, 1310, 997));
        ocrResolution1820_1138_Loading.add(new OcrRegional(1364, 948, 1597, 997));
        ocrResolutions_loading.put(RESOLUTION_1820_1138, ocrResolution1820_1138_Loading);

        // Ten regions for the 1516*948 screen, also built inline with per-region coordinates, the
        // first five near 270-305 and the last five near 793-832 in their second and fourth
        // values.
        List<OcrRegional> ocrResolution1516_948_Loading = new ArrayList<>();
        ocrResolution1516_948_Loading.add(new OcrRegional(187, 272, 384, 305));
        ocrResolution1516_948_Loading.add(new OcrRegional(425, 270, 619, 304));
        ocrResolution1516_948_Loading.add(new OcrRegional(664, 273, 855, 303));
        ocrResolution1516_948_Loading.add(new OcrRegional(899, 270, 1095, 305));
        ocrResolution1516_948_Loading.add(new OcrRegional(1139, 270, 1329, 304));
        ocrResolution1516_948_Loading.add(new OcrRegional(179, 794, 388, 826));
        ocrResolution1516_948_Loading.add(new OcrRegional(417, 794, 626, 829));
        ocrResolution1516_948_Loading.add(new OcrRegional(653, 795, 863, 829));
        ocrResolution1516_948_Loading.add(new OcrRegional(891, 794, 1097, 832));
        ocrResolution1516_948_Loading.add(new OcrRegional(1128, 793, 1335, 829));
        ocrResolutions_loading.put(RESOLUTION_1516_948, ocrResolution1516_948_Loading);
    }

    /**
     * 游戏中识别
     */
    public static LocalModelResponse<TmgpLocalGamingDetail> identifyTmgpPlaying(BitmapData bitmapData, int selectPlayer, long gameTime) {
        // Any Exception from building the filter, calling the model or parsing is caught below and
        // turned into a -999 response, so callers always get a non-null response object.
        try {
            long identifyStartTime = SystemClock.elapsedRealtime();
            // Pipeline name to on/off flag, serialized with Gson into a JSON object string and
            // passed to the model, so only the stages set to true need to run for this frame.
            Map<String, Boolean> pipelineFilter = new HashMap<>();
            // A zero or negative game time turns on all thirteen stages, so a frame taken before
            // the time is known is fully analysed.
            if (gameTime <= 0) {
                pipelineFilter.put("die_cd", true);
                pipelineFilter.put("gaming_hero", true);
                pipelineFilter.put("kda_new", true);
                pipelineFilter.put("model", true);
                pipelineFilter.put("money", true);
                pipelineFilter.put("score", true);
                pipelineFilter.put("time", true);
                pipelineFilter.put("tower", true);
                pipelineFilter.put("buff", true);
                pipelineFilter.put("dragon", true);
                pipelineFilter.put("spirit", true);
                pipelineFilter.put("lane", true);
                pipelineFilter.put("hero_detect", true);
            } else {
                // Thresholds compare against gameTime directly. Example with gameTime = 250:
                // die_cd, kda_new, model, score, buff, hero_detect (>= 30), tower (>= 120), dragon
                // and lane (>= 240) and spirit (<= 360) are true, and money (>= 600) is false. At
                // gameTime = 400, spirit turns false; it is the only stage that switches off as
                // time grows.
                pipelineFilter.put("die_cd", gameTime >= 30);
                pipelineFilter.put("gaming_hero", true);
                pipelineFilter.put("kda_new", gameTime >= 30);
                pipelineFilter.put("model", gameTime >= 30);
                pipelineFilter.put("money", gameTime >= 600);
                pipelineFilter.put("score", gameTime >= 30);
                // gaming_hero and time stay on at every positive game time, as in the branch
                // above.
                pipelineFilter.put("time", true);
                pipelineFilter.put("tower", gameTime >= 120);
                pipelineFilter.put("buff", gameTime >= 30);
                pipelineFilter.put("dragon", gameTime >= 240);
                pipelineFilter.put("spirit", gameTime <= 360);
                pipelineFilter.put("lane", gameTime >= 240);
                pipelineFilter.put("hero_detect", gameTime >= 30);
            }

            // The flag is read before it is set, so this call knows whether it is the first one
            // and can print both the in and out lines around the model call.
            boolean firstLog = !onceLogIdentifyTMGPGamingWithStrategy;
            onceLogIdentifyTMGPGamingWithStrategy = true;
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPGamingWithStrategy in");
            }
            // selectPlayer is passed through unchanged; the filter is serialized fresh on every
            // call since the map is rebuilt from gameTime each time.
            String json = TmgpAiModelStaticControl.getInstance().identifyTMGPGamingWithStrategy(bitmapData, selectPlayer, new Gson().toJson(pipelineFilter));
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPGamingWithStrategy out");
            }

            // SystemClock.elapsedRealtime is monotonic, so the logged duration is not affected by
            // wall-clock changes during the model call.
            LogUtils.i("BITMAP", "identifyTMGPGamingWithStrategy 游戏时间=" + gameTime + " 耗时=" + (SystemClock.elapsedRealtime() - identifyStartTime) + " 图片本地模型解析结果=" + json, true);
            // The TypeToken keeps the generic argument so Gson builds TmgpLocalGamingDetail
            // objects for the data part instead of untyped maps. Gson returns null for a null or
            // empty JSON string rather than throwing.
            LocalModelResponse<TmgpLocalGamingDetail> classify = new Gson().fromJson(json,
                    new TypeToken<LocalModelResponse<TmgpLocalGamingDetail>>() {
                    }.getType());
            // A null parse becomes code -997 so callers can tell an empty model answer apart from
            // the -999 exception path.
            if (classify == null){
                return new  LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return classify;
        } catch (Exception e) {
            // Malformed JSON surfaces here as a Gson parse exception and is reported with its
            // message as code -999; Errors are not caught.
            LogUtils.d("BITMAP", "identifyTMGPGamingWithStrategy " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }


    /**
     * bp界面识别
     */
    public static LocalModelResponse<TmgpLocalBpModelDetail> identifyTMGPBp(BitmapData bitmapData) {
        // Same sequence as identifyTmgpPlaying but with no pipeline filter: the whole bitmap goes
        // to the BP model.
        try {
            long identifyStartTime = SystemClock.elapsedRealtime();
            boolean firstLog = !onceLogIdentifyTMGPBp;
            onceLogIdentifyTMGPBp = true;
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPBp in");
            }
            // The raw string is both logged and parsed, so the info log shows exactly what Gson
            // received.
            String json = TmgpAiModelStaticControl.getInstance().identifyTMGPBp(bitmapData);
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPBp out");
            }
            LogUtils.i("BITMAP", "identifyTMGPBp 耗时=" + (SystemClock.elapsedRealtime() - identifyStartTime) + " 图片本地模型解析结果=" + json, true);
            // Parsed into a single TmgpLocalBpModelDetail data object.
            LocalModelResponse<TmgpLocalBpModelDetail> classify = new Gson().fromJson(json,
                    new TypeToken<LocalModelResponse<TmgpLocalBpModelDetail>>() {
                    }.getType());
            // Null from Gson (null or empty model output) maps to -997 instead of being returned
            // to the caller.
            if (classify == null){
                return new  LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return classify;
        } catch (Exception e) {
            // Any exception, including a parse failure, is logged and returned as a -999 response
            // with the exception message.
            LogUtils.d("BITMAP", "identifyTMGPBp " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }

    /**
     * loading 判断模型识别
     */
    public static LocalModelResponse<List<TmgpLocalRouterDiscriminateDetail>> identifyTmgpRouterDiscriminate(BitmapData bitmapData) {
        // Calls the loading-screen model and expects its data part to be a JSON array, parsed into
        // a list of TmgpLocalRouterDiscriminateDetail.
        try {
            long identifyStartTime = SystemClock.elapsedRealtime();
            // Shares the pattern of one flag per method; this one guards only the loading-model
            // log lines, separate from the loading OCR flag.
            boolean firstLog = !onceLogIdentifyTMGPLoading;
            onceLogIdentifyTMGPLoading = true;
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPLoading in");
            }
            String json = TmgpAiModelStaticControl.getInstance().identifyTMGPLoading(bitmapData);
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPLoading out");
            }
            LogUtils.i("BITMAP", "identifyTMGPLoading 耗时=" + (SystemClock.elapsedRealtime() - identifyStartTime) + " 图片本地模型解析结果=" + json, true);
            // The nested TypeToken gives Gson the full LocalModelResponse of List type so each
            // array element becomes a typed detail object.
            LocalModelResponse<List<TmgpLocalRouterDiscriminateDetail>> classify = new Gson().fromJson(json,
                    new TypeToken<LocalModelResponse<List<TmgpLocalRouterDiscriminateDetail>>>() {
                    }.getType());
            // Same -997 mapping for a null parse as the other model methods.
            if (classify == null){
                return new  LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return classify;
        } catch (Exception e) {
            LogUtils.d("BITMAP", "identifyTMGPLoading " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }

    /**
     * 进入游戏召唤师OCR识别（按分辨率对应的区域顺序返回结果）
     */
    public static List<String> identifyTmgpRouterDiscriminateOcr(BitmapData bitmapData) {
        // Created before the try so that the method returns a non-null list in every path: empty
        // when the resolution is unknown, partly filled if an exception stops the loop, or one
        // entry per region otherwise.
        List<String> resultString = new ArrayList<>();
        try {
            long identifyStartTime = SystemClock.elapsedRealtime();
            boolean firstLog = !onceLogIdentifyTMGPLoadingOCR;
            onceLogIdentifyTMGPLoadingOCR = true;
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPLoadingOCR in");
            }
            // Exact string lookup in the static map. For example a bitmap reporting "1788*804"
            // gets ten regions, while any size not among the seven keys gets null.
            List<OcrRegional> ocrRegionals = ocrResolutions_loading.get(bitmapData.getResolution());
            // An unknown resolution returns the empty list before the OCR engine is called, and in
            // that case the out debug line is not printed.
            if (ocrRegionals == null) {
                // 分辨率不在识别区域内
                return resultString;
            }
            // The region list is handed over in its stored order, and the returned map is later
            // read back with those same region objects as keys.
            Map<OcrRegional, String> recognizeDetail = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, ocrRegionals);
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPLoadingOCR out");
            }
            // If the OCR call returns null, this toString throws, the catch logs it, and the
            // still-empty list is returned.
            LogUtils.i("BITMAP", "identifyTMGPLoadingOCR 耗时=" + (SystemClock.elapsedRealtime() - identifyStartTime) + " 图片本地模型解析结果=" + recognizeDetail.toString(), true);
            // Iterating the region list rather than the map keeps a fixed order: indexes 0 to 4
            // are the first group of regions and 5 to 9 the second. A region missing from the map
            // adds null at its index, so a full run always yields ten entries.
            for (OcrRegional key : ocrRegionals) {
                resultString.add(recognizeDetail.get(key));
            }
        } catch (Exception e) {
            // Exceptions are only logged here; there is no error code, so callers see only an
            // empty or shorter list.
            LogUtils.d("BITMAP", "identifyTMGPLoadingOCR " + e.getMessage(), true);
        }
        return resultString;
    }

    /**
     * 结束界面模型识别
     */
    public static LocalModelResponse<TmgpFinalClassify> identifyTMGPEnding(BitmapData bitmapData) {
        // Same model pattern as identifyTMGPBp, for the ending screen, with the result parsed into
        // TmgpFinalClassify.
        try {
            long identifyStartTime = SystemClock.elapsedRealtime();
            boolean firstLog = !onceLogIdentifyTMGPEnding;
            onceLogIdentifyTMGPEnding = true;
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPEnding in");
            }
            // The model is called with the bitmap alone; the other ending path below is the one
            // that takes a key and a time.
            String json = TmgpAiModelStaticControl.getInstance().identifyTMGPEnding(bitmapData);
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPEnding out");
            }
            LogUtils.i("BITMAP", "identifyTMGPEnding 耗时=" + (SystemClock.elapsedRealtime() - identifyStartTime) + " 图片本地模型解析结果=" + json, true);
            // The Type is built into a local first; parsing is the same as inlining the TypeToken
            // in the other methods.
            Type type = new TypeToken<LocalModelResponse<TmgpFinalClassify>>() {
            }.getType();
            LocalModelResponse<TmgpFinalClassify> result = new Gson().fromJson(json, type);
            // Null from Gson maps to -997, matching the other model wrappers.
            if (result == null) {
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return result;
        } catch (Exception e) {
            // Any exception during the model call or parsing becomes a -999 response carrying the
            // exception message.
            LogUtils.d("BITMAP", "identifyTMGPEnding " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }


    /**
     * 结束界面OCR识别
     */
    public static LocalModelResponse<List<String>> identifyTMGPEndingOCR(BitmapData bitmapData){
        // Delegates to the three-argument form with an empty key and a global time of 0, so both
        // overloads share one flag, one log tag and one error mapping.
        return identifyTMGPEndingOCR(bitmapData,"",0);
    }

    /**
     * 结束界面OCR识别
     */
    public static LocalModelResponse<List<String>> identifyTMGPEndingOCR(BitmapData bitmapData,String key,int globalTime) {
        // Unlike identifyTmgpRouterDiscriminateOcr, this OCR path goes through the model control
        // object and returns a LocalModelResponse, so failures surface as -997 or -999 codes
        // rather than an empty list.
        try {
            long identifyStartTime = SystemClock.elapsedRealtime();
            boolean firstLog = !onceLogIdentifyTMGPEndingOCR;
            onceLogIdentifyTMGPEndingOCR = true;
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPEndingOCR in");
            }
            // key and globalTime are passed to the model unchanged; this class does not check or
            // interpret them.
            String json = TmgpAiModelStaticControl.getInstance().identifyTMGPEndingOCR(bitmapData,key,globalTime);
            if (firstLog) {
                // 表示第一次打印
                LogUtils.d("BITMAP", "identifyTMGPEndingOCR out");
            }
            LogUtils.i("BITMAP", "identifyTMGPEndingOCR 耗时=" + (SystemClock.elapsedRealtime() - identifyStartTime) + " 图片本地模型解析结果=" + json, true);
            // The data part is expected to be a JSON array of strings.
            Type type = new TypeToken<LocalModelResponse<List<String>>>() {
            }.getType();
            LocalModelResponse<List<String>> result = new Gson().fromJson(json, type);
            // A null or empty model string yields null from Gson and is reported as -997.
            if (result == null) {
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return result;
        } catch (Exception e) {
            // Parse or call failures are logged with the method name and returned as -999 with the
            // exception message.
            LogUtils.d("BITMAP", "identifyTMGPEndingOCR " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }
}
