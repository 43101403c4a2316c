package com.xiaomi.venus.gameaitftlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalFloatView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TFT session: from the host's changeForegroundApp with the cloud switch on, the game-info app
 * reporting the scene, frames from the capture; the mode read on the mode screen only; and the
 * version gate of its game control.
 */
@RunWith(RobolectricTestRunner.class)
public class TftGameControlTest {
    @Rule
    public final GameDevice device = new GameDevice();

    @Before
    public void setUp() throws Exception {
        TftGame.enable(device, "total", TftGame.MODES);
    }

    @Test
    public void tooOldGameInfoAppKeepsTheSessionFromRunning() throws Exception {
        device.install("com.xiaomi.joyose", 99, null);
        device.start(TftGame.PKG);
        BaseGameAdapter<?> adapter = device.control().getGameAdapter();
        assertTrue(adapter.isReady());
        assertFalse(adapter.isRunning());
    }

    @Test
    public void sessionFromTheHostReadsTheModeOnTheModeScreenUntilTheSwitchGoesOff() throws Exception {
        device.start(TftGame.PKG);

        // The game-info app reports the mode screen.
        device.gameStatus(TftGame.PKG, "sceneId", "4");
        GameDevice.await(() -> device.shown(TftTotalFloatView.class) != null);
        // Only the mode screen is read.
        TftGame.scene(device);
        device.show(new GameDevice.Frame().box(171, 30, 630, 80, "DOUBLE UP"));
        GameDevice.pass(2000);
        assertNull(TftTempDataManager.getInstance().getTftModelLiveData().getValue());
        TftGame.scene(device, "301001");
        GameDevice.await(() -> TftTempDataManager.getInstance().getTftModelLiveData().getValue() != null);
        assertEquals("m2", TftTempDataManager.getInstance().getTftModelLiveData().getValue().getModel_id());

        TftGame.operate(device, "total", 0);
        GameDevice.idle();
        assertNull(device.shown(TftTotalFloatView.class));
    }
}
