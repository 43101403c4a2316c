package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.TmgpTestHost;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpLocalModelUtils;

import org.junit.After;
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

    private TmgpTestHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Loading screen: lanes from the model, skin names by OCR, upload, then the route detail is polled. */
    @Test
    public void recognisesLanesUploadsAndPollsTheRouteDetail() throws Exception {
        host = new TmgpTestHost();
        host.settings(1, 1);
        host.regularMatch("5");
        List<OcrRegional> boxes = TmgpLocalModelUtils.ocrResolutions_loading.get(TmgpTestHost.WIDTH + "*" + TmgpTestHost.HEIGHT);
        Map<OcrRegional, String> texts = new LinkedHashMap<>();
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            texts.put(boxes.get(i), NAMES[i]);
            slots.append(i == 0 ? "" : ",").append("{\"isPlayer\":").append(i == 2 ? 1 : 0)
                    .append(",\"position\":").append(i).append(",\"heroType\":\"1\",\"skill\":\"80115\"}");
        }
        host.frame(texts);
        host.model("aiLoadingHandle", "{\"code\":0,\"msg\":\"\",\"data\":[" + slots + "]}");
        host.serve(PATH + "playerRouterDiscriminate", "null");
        host.serve(PATH + "playerRouterDiscriminateDetail", "{\"ourTeam\":[{\"heroId\":\"142\",\"name\":\"安琪拉\","
                + "\"playRouter\":\"MID\",\"score\":1,\"isPlayer\":1}],\"enemyTeam\":[{\"heroId\":\"112\",\"name\":\"鲁班七号\","
                + "\"playRouter\":\"FAM\",\"score\":-1}],\"suggestion\":[\"中路压制对手\"]}");
        host.startControl();

        TmgpTestHost.idleUntil(() -> host.request(PATH + "playerRouterDiscriminateDetail") != null
                && TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate() != null, 30000);

        RecordedRequest upload = host.request(PATH + "playerRouterDiscriminate");
        JsonArray heroes = JsonParser.parseString(upload.getBody().readUtf8()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("hero");
        assertEquals(10, heroes.size());
        assertEquals("ECHO", heroes.get(4).getAsJsonObject().get("skinName").getAsString());
        assertTrue(host.request(PATH + "playerRouterDiscriminateDetail").getBody().readUtf8().contains("clientSeqId"));
        TmgpNetRouterDiscriminate result = TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate();
        assertEquals("142", result.getOurTeam().get(0).getHeroId());
        assertEquals("中路压制对手", result.getSuggestion().get(0));
    }
}
