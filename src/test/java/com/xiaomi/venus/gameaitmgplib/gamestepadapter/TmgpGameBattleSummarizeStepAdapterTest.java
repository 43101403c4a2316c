package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.KeywordsTipView;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitmgplib.TmgpMatch;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalRouterDiscriminateDetail;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.location.TmgpFinalOcrLocations;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TmgpGameBattleSummarizeStepAdapterTest {
    private static final String PATH = "/gpt-agent/wangzherongyao/";
    private static final String RESOLUTION = TmgpMatch.WIDTH + "*" + TmgpMatch.HEIGHT;
    private static final String[] HEROES = {"LIBAI", "ARTHUR", "DAJI", "HOUYI", "ZHUANG"};

    @Rule
    public final GameDevice device = new GameDevice();

    /** Match end: the result pages are read, uploaded, and the keywords polled for come up as a tip. */
    @Test
    public void summarisesTheMatchAtItsEnd() throws Exception {
        TmgpMatch.prepare(device, 1, 1, "7");
        // The loading screen of this match found the player in the blue team's slots.
        List<TmgpLocalRouterDiscriminateDetail> slots = new Gson().fromJson("[{\"isPlayer\":1},{},{},{},{},{},{},{},{},{}]",
                new TypeToken<List<TmgpLocalRouterDiscriminateDetail>>() {}.getType());
        TmgpTempDataManager.getInstance().getPlayLoadingTempData().updateLocalRouterDiscriminate(slots);
        device.serve(PATH + "matchResultV2", GameDevice.ok("\"ok\""));
        device.serve(PATH + "gameData", GameDevice.ok("\"ok\""));
        device.serve(PATH + "matchResultKeywordV2", "{\"code\":-2,\"msg\":\"not ready\"}");
        TmgpMatch.start(device);

        device.model("tgpaailib.aiEndingHandle", ending("1"));
        device.show(TmgpMatch.frame(personalPage()));
        device.gameStatus(TmgpMatch.PKG, "sceneId", "4");
        GameDevice.pass(6000);
        device.model("tgpaailib.aiEndingHandle", ending("3"));
        device.show(TmgpMatch.frame(globalPage()));
        GameDevice.await(() -> device.request(PATH + "matchResultKeywordV2") != null);
        device.serve(PATH + "matchResultKeywordV2", GameDevice.ok("{\"url\":\"https://127.0.0.1/summary\",\"keyword\":[\"稳健发育\",\"团战核心\"]}"));
        GameDevice.await(() -> device.shown(KeywordsTipView.class) != null);

        assertTrue(GameDevice.texts(device.shown(KeywordsTipView.class)).contains("稳健发育、团战核心"));
        JsonObject upload = JsonParser.parseString(device.request(PATH + "matchResultV2").getBody().readUtf8()).getAsJsonObject();
        assertEquals("victory", upload.getAsJsonObject("data").get("result").getAsString());
        assertEquals("ARTHUR", upload.getAsJsonObject("data").get("hero").getAsString());
        String clientSeqId = upload.get("clientSeqId").getAsString();
        assertTrue(device.request(PATH + "matchResultKeywordV2").getBody().readUtf8().contains(clientSeqId));
        assertTrue(device.request(PATH + "gameData").getBody().readUtf8().contains("GOLD"));
    }

    private static String ending(String sceneId) {
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"season\":\"S35\",\"result\":\"victory\",\"scene_id\":\"" + sceneId + "\"}}";
    }

    private static Map<OcrRegional, String> personalPage() {
        String[] texts = {"12.5", "GOLD", "CARRY", "MVP", "LANE85", "TEAM70", "FIGHT90", "ARTHUR"};
        return boxes(TmgpFinalOcrLocations.PERSONAL_SUMMARY_PAGE.get(RESOLUTION), texts);
    }

    private static Map<OcrRegional, String> globalPage() {
        String[] texts = new String[42];
        texts[0] = "25";
        texts[21] = "18";
        for (int i = 0; i < 10; i++) {
            int base = i < 5 ? 1 + i * 4 : 22 + (i - 5) * 4;
            texts[base] = HEROES[i % 5];
            texts[base + 1] = (i + 5) + ".5";
            texts[base + 2] = i + "/2/" + (i + 3);
            texts[base + 3] = String.valueOf(7000 + i * 100);
        }
        return boxes(TmgpFinalOcrLocations.GLOBAL_SUMMARY_PAGE.get(RESOLUTION), texts);
    }

    private static Map<OcrRegional, String> boxes(List<OcrRegional> boxes, String[] texts) {
        Map<OcrRegional, String> map = new LinkedHashMap<>();
        for (int i = 0; i < texts.length; i++) {
            map.put(boxes.get(i), texts[i]);
        }
        return map;
    }
}
