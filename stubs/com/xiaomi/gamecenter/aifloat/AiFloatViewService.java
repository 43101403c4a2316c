/*
 * Stand-in for the game center app's web-float service (package com.xiaomi.gamecenter). It shows
 * nothing: it keeps, per game package, the page it was asked to show and the scripts run in it,
 * so a run can read them back.
 */
package com.xiaomi.gamecenter.aifloat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiFloatViewService extends Service {

    private final Map<String, String> mShownUrls = new HashMap<>();
    private final List<String> mExecutedJs = new ArrayList<>();

    private final IAiFloatViewInterface.Stub mBinder = new IAiFloatViewInterface.Stub() {
        @Override
        public void showWebFloat(String packageName, String url) {
            synchronized (mShownUrls) {
                mShownUrls.put(packageName, url);
            }
        }

        @Override
        public void executeJs(String packageName, String js) {
            synchronized (mShownUrls) {
                if (mShownUrls.containsKey(packageName)) {
                    mExecutedJs.add(js);
                }
            }
        }

        @Override
        public void dismissWebFloat(String packageName) {
            dismiss(packageName);
        }

        @Override
        public void dismiss(String packageName) {
            synchronized (mShownUrls) {
                mShownUrls.remove(packageName);
            }
        }

        @Override
        public void dismissAll() {
            synchronized (mShownUrls) {
                mShownUrls.clear();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The page shown for a game, or null when none is shown. */
    public String getShownUrl(String packageName) {
        synchronized (mShownUrls) {
            return mShownUrls.get(packageName);
        }
    }

    public List<String> getExecutedJs() {
        synchronized (mShownUrls) {
            return new ArrayList<>(mExecutedJs);
        }
    }
}
