package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitmgplib.TmgpMatch;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpLocalModelUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TmgpGamePlayLoadingStepAdapterTest {
    private static final String PATH = "/gpt-agent/wangzherongyao/";
    private static final String[] NAMES = {"ALPHA", "BRAVO", "CHARLIE", "DELTA", "ECHO",
            "FOXTROT", "GOLF", "HOTEL", "INDIA", "JULIET"};

    @Rule
    public final GameDevice device = new GameDevice();

    /** Loading screen: lanes from the model, skin names by OCR, upload, then the route detail is polled. */
    @Test
    public void recognisesLanesUploadsAndPollsTheRouteDetail() throws Exception {
        TmgpMatch.prepare(device, 1, 1, "5");
        List<OcrRegional> boxes = TmgpLocalModelUtils.ocrResolutions_loading.get(TmgpMatch.WIDTH + "*" + TmgpMatch.HEIGHT);
        Map<OcrRegional, String> texts = new LinkedHashMap<>();
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            texts.put(boxes.get(i), NAMES[i]);
            slots.append(i == 0 ? "" : ",").append("{\"isPlayer\":").append(i == 2 ? 1 : 0)
                    .append(",\"position\":").append(i).append(",\"heroType\":\"1\",\"skill\":\"80115\"}");
        }
        device.show(TmgpMatch.frame(texts));
        device.model("tgpaailib.aiLoadingHandle", GameDevice.ok("[" + slots + "]"));
        device.serve(PATH + "playerRouterDiscriminate", GameDevice.ok("null"));
        device.serve(PATH + "playerRouterDiscriminateDetail", GameDevice.ok("{\"ourTeam\":[{\"heroId\":\"142\",\"name\":\"安琪拉\","
                + "\"playRouter\":\"MID\",\"score\":1,\"isPlayer\":1}],\"enemyTeam\":[{\"heroId\":\"112\",\"name\":\"鲁班七号\","
                + "\"playRouter\":\"FAM\",\"score\":-1}],\"suggestion\":[\"中路压制对手\"]}"));
        TmgpMatch.start(device);

        GameDevice.await(() -> device.request(PATH + "playerRouterDiscriminateDetail") != null
                && TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate() != null);

        RecordedRequest upload = device.request(PATH + "playerRouterDiscriminate");
        JsonArray heroes = JsonParser.parseString(upload.getBody().readUtf8()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("hero");
        assertEquals(10, heroes.size());
        assertEquals("ECHO", heroes.get(4).getAsJsonObject().get("skinName").getAsString());
        assertTrue(device.request(PATH + "playerRouterDiscriminateDetail").getBody().readUtf8().contains("clientSeqId"));
        TmgpNetRouterDiscriminate result = TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate();
        assertEquals("142", result.getOurTeam().get(0).getHeroId());
        assertEquals("中路压制对手", result.getSuggestion().get(0));
    }
}
