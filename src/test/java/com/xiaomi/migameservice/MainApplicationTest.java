package com.xiaomi.migameservice;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationIsCreatedFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    }
}
