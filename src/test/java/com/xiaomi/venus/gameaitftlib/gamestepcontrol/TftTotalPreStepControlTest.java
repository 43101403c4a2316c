package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.TftTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TftTotalPreStepControlTest {
    private TftTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TftTestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void modeNameOnTheModeScreenChoosesTheMode() throws Exception {
        host.enable("total", TftTestHost.MODES);
        host.status.put("sceneId", "4");
        TftTotalPreStepControl pre = new TftTotalPreStepControl(host.context, TftTestHost.PKG, host.floatManager, host);
        TftTotalStepControl total = new TftTotalStepControl(host.context, TftTestHost.PKG, host.floatManager, host);
        // The adapter's order: the mode step waits until the total step publishes the modes.
        pre.gameRun();
        total.gameRun();

        // Only the mode screen is read.
        host.scene();
        host.show(171, 30, 630, 80, "DOUBLE UP");
        host.feed(pre);
        assertNull(TftTempDataManager.getInstance().getTftModelLiveData().getValue());

        host.scene("301001");
        host.show(171, 30, 630, 80, "DOUBLE UP");
        host.feed(pre);
        assertEquals("m2", TftTempDataManager.getInstance().getTftModelLiveData().getValue().getModel_id());
    }
}
