package com.xiaomi.i19tsdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.i19tsdk.base.ServiceManagerNative;
import com.xiaomi.migameservice.remote.RegionRecognizerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client SDK reaches the app's services through BinderProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class I19tCoreTest {

    @Test
    public void startupFetchesTheServiceFetcherFromTheBinderProvider() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        I19tCore.getCore().startup(app);
        assertTrue(I19tCore.getCore().isI19tReady());
        assertSame(RegionRecognizerService.getService(), ServiceManagerNative.getService("region"));
    }
}
