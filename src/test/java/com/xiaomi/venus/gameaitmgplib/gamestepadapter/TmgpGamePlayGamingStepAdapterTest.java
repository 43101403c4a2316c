package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import static org.junit.Assert.assertTrue;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.venus.gameaibaselib.base.floatview.barrage.BarrageFloatView;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitmgplib.TmgpMatch;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TmgpGamePlayGamingStepAdapterTest {

    @Rule
    public final GameDevice device = new GameDevice();

    /** In game, the first kill seen by the model fires the first-blood rule, shown as a barrage. */
    @Test
    public void ruleTipReachesThePlayerAsBarrage() throws Exception {
        firstKill(1);
        GameDevice.await(() -> device.shown(BarrageFloatView.class) != null);
        assertTrue(GameDevice.texts(device.shown(BarrageFloatView.class)).matches(".*(开张|开门红).*"));
        assertTrue(notified("1"));
    }

    /** With speech chosen in the playing setting, the same tip is spoken. */
    @Test
    public void ruleTipReachesThePlayerAsSpeech() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            firstKill(2);
            GameDevice.await(() -> played.get() > 16000);
            assertTrue(notified("2"));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    private void firstKill(int playingOperate) throws Exception {
        TmgpMatch.prepare(device, 1, playingOperate, "7");
        device.show(TmgpMatch.frame(Collections.emptyMap()));
        device.model("tgpaailib.aiGamingHandle", gaming("0:0:0"));
        TmgpMatch.start(device);
        GameDevice.await(() -> TmgpTempDataManager.getInstance().getPlayGamingTempData().getKillCount() == 0);
        device.model("tgpaailib.aiGamingHandle", gaming("1:0:0"));
    }

    private static String gaming(String kda) {
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"time\":\"00:01:10\",\"camp\":1,\"kda\":\"" + kda
                + "\",\"our_score\":0,\"enemy_score\":0,\"money\":300,\"hero\":{\"teammate\":[],\"enemy\":[]}}}";
    }

    private static boolean notified(String notiType) {
        for (OneTrack.Event event : OneTrack.getTrackedEvents()) {
            if (event.params != null && "4000001".equals(event.params.get("stId"))
                    && notiType.equals(String.valueOf(event.params.get("notiType")))) {
                return true;
            }
        }
        return false;
    }
}
