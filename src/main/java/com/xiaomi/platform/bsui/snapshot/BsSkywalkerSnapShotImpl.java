package com.xiaomi.platform.bsui.snapshot;

import com.xiaomi.platform.base.ScreenSnapShotBaseImpl;

/**
 * Screen snapshot of the skywalker products: the base implementation as it is.
 */
public class BsSkywalkerSnapShotImpl extends ScreenSnapShotBaseImpl {
}
