package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitmgplib.R;
import com.xiaomi.venus.gameaitmgplib.TmgpMatch;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100001View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100002View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100003Style1001View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100004View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TmgpGameBpStepAdapterTest {
    private static final String PATH = "/gpt-agent/gameTurbo/wangzherongyao/";

    @Rule
    public final GameDevice device = new GameDevice();

    /** Hero select: each BP scene the model sees asks the server and shows its tip, closed by the player. */
    @Test
    public void banRoutePickAndConfirmTipsFromTheServer() throws Exception {
        TmgpMatch.prepare(device, 1, 1, "9");
        device.show(TmgpMatch.frame(Collections.emptyMap()));
        device.serve(PATH + "banHero", GameDevice.ok("{\"tipMsg\":\"建议禁用\",\"banRateHero\":[{\"heroId\":\"105\",\"icon\":\"\",\"banRate\":\"45%\"}]}"));
        device.serve(PATH + "routesWinHero", GameDevice.ok("{\"tipMsg\":\"本路高胜率\",\"winRateHero\":[{\"icon\":\"\",\"winRate\":\"56%\"}]}"));
        device.serve(PATH + "pickHero", GameDevice.ok("{\"tipMsg\":\"克制对手\",\"styleId\":\"s1001\",\"playHero\":{\"icon\":\"\"},"
                + "\"restrainHero\":[{\"icon\":\"\",\"remark\":\"控制强\"}]}"));
        device.serve(PATH + "heroConfirm", GameDevice.ok("{\"url\":\"https://127.0.0.1/detail\",\"keyWord\":[\"前期强势\",\"抓边\"]}"));
        device.model("tgpaailib.aiBpHandle", bp("100001"));
        TmgpMatch.start(device);

        View ban = waitTip(TmgpBpStepScene100001View.class, "45%");
        RecordedRequest request = device.request(PATH + "banHero");
        assertTrue(request.getBody().readUtf8().contains("\"scene\":\"100001\""));
        close(ban, bp("100002"));
        close(waitTip(TmgpBpStepScene100002View.class, "56%"), bp("100003"));
        close(waitTip(TmgpBpStepScene100003Style1001View.class, "控制强"), bp("100004"));
        View confirm = waitTip(TmgpBpStepScene100004View.class, "抓边");
        assertNotNull(confirm.findViewById(R.id.ll_more));
    }

    /** A pick answer in a style with no tip view leaves the next scene its tip. */
    @Test
    public void pickAnswerOfAnotherStyleDoesNotHoldBackTheConfirmTip() throws Exception {
        TmgpMatch.prepare(device, 1, 1, "9");
        device.show(TmgpMatch.frame(Collections.emptyMap()));
        device.serve(PATH + "pickHero", GameDevice.ok("{\"tipMsg\":\"克制对手\",\"styleId\":\"s2001\",\"playHero\":{\"icon\":\"\"},"
                + "\"restrainHero\":[]}"));
        device.serve(PATH + "heroConfirm", GameDevice.ok("{\"url\":\"https://127.0.0.1/detail\",\"keyWord\":[\"前期强势\",\"抓边\"]}"));
        device.model("tgpaailib.aiBpHandle", bp("100003"));
        TmgpMatch.start(device);

        GameDevice.await(() -> device.request(PATH + "pickHero") != null);
        device.model("tgpaailib.aiBpHandle", bp("100004"));
        waitTip(TmgpBpStepScene100004View.class, "抓边");
    }

    private static String bp(String scene) {
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"rank\",\"scene\":\"" + scene
                + "\",\"playRoute\":\"MID\",\"playHero\":\"106\"}}";
    }

    private View waitTip(Class<? extends View> type, String text) {
        GameDevice.await(() -> device.shown(type) != null);
        View view = device.shown(type);
        assertTrue(GameDevice.texts(view), GameDevice.texts(view).contains(text));
        return view;
    }

    private void close(View tip, String nextScene) throws Exception {
        device.model("tgpaailib.aiBpHandle", nextScene);
        tip.findViewById(R.id.iv_tip_close).performClick();
    }
}
