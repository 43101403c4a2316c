package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.base.floatview.KeywordsTipView;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.TmgpTestHost;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalRouterDiscriminateDetail;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.location.TmgpFinalOcrLocations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TmgpGameBattleSummarizeStepAdapterTest {
    private static final String PATH = "/gpt-agent/wangzherongyao/";
    private static final String RESOLUTION = TmgpTestHost.WIDTH + "*" + TmgpTestHost.HEIGHT;
    private static final String[] HEROES = {"LIBAI", "ARTHUR", "DAJI", "HOUYI", "ZHUANG"};

    private TmgpTestHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Match end: the result pages are read, uploaded, and the keywords polled for come up as a tip. */
    @Test
    public void summarisesTheMatchAtItsEnd() throws Exception {
        host = new TmgpTestHost();
        host.settings(1, 1);
        host.regularMatch("7");
        // The loading screen of this match found the player in the blue team's slots.
        List<TmgpLocalRouterDiscriminateDetail> slots = new Gson().fromJson("[{\"isPlayer\":1},{},{},{},{},{},{},{},{},{}]",
                new TypeToken<List<TmgpLocalRouterDiscriminateDetail>>() {}.getType());
        TmgpTempDataManager.getInstance().getPlayLoadingTempData().updateLocalRouterDiscriminate(slots);
        host.serve(PATH + "matchResultV2", "\"ok\"");
        host.serve(PATH + "gameData", "\"ok\"");
        GameAiTestServer.respond(PATH + "matchResultKeywordV2", 200, "{\"code\":-2,\"msg\":\"not ready\"}");
        host.startControl();

        host.model("aiEndingHandle", ending("1"));
        host.frame(personalPage());
        host.status("sceneId", "4");
        TmgpTestHost.idle(6000);
        host.model("aiEndingHandle", ending("3"));
        host.frame(globalPage());
        TmgpTestHost.idleUntil(() -> host.request(PATH + "matchResultKeywordV2") != null, 90000);
        host.serve(PATH + "matchResultKeywordV2", "{\"url\":\"https://127.0.0.1/summary\",\"keyword\":[\"稳健发育\",\"团战核心\"]}");
        TmgpTestHost.idleUntil(() -> host.shown(KeywordsTipView.class) != null, 20000);

        assertTrue(TmgpTestHost.texts(host.shown(KeywordsTipView.class)).contains("稳健发育、团战核心"));
        JsonObject upload = JsonParser.parseString(host.request(PATH + "matchResultV2").getBody().readUtf8()).getAsJsonObject();
        assertEquals("victory", upload.getAsJsonObject("data").get("result").getAsString());
        assertEquals("ARTHUR", upload.getAsJsonObject("data").get("hero").getAsString());
        String clientSeqId = upload.get("clientSeqId").getAsString();
        assertTrue(host.request(PATH + "matchResultKeywordV2").getBody().readUtf8().contains(clientSeqId));
        assertTrue(host.request(PATH + "gameData").getBody().readUtf8().contains("GOLD"));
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
