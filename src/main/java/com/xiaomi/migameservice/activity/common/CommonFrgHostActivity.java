/*
 * Hosts one of a fixed set of screens chosen by a string extra. onCreate reads the extra named by
 * MODULE_FRAGMENT_FLAG. When the value exactly matches one of five fully qualified fragment class
 * names, it places a new instance of that fragment into the activity's root content view.
 */
package com.xiaomi.migameservice.activity.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.migameservice.activity.fragment.DebugOptions;
import com.xiaomi.migameservice.activity.fragment.FloatWindowDebug;
import com.xiaomi.migameservice.activity.fragment.ImageClassifierFrag;
import com.xiaomi.migameservice.activity.fragment.SharkTimeTest;

public class CommonFrgHostActivity extends AppCompatActivity {
    /**
     * Intent extra key. Its value must be the full class name of a supported fragment, and it is
     * compared as an exact string.
     */
    public static final String MODULE_FRAGMENT_FLAG = "targetFrgClass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String flag = getIntent().getStringExtra(MODULE_FRAGMENT_FLAG);
        // Without the extra, the activity opens but shows nothing. An unknown class name reaches
        // the default branch and gives the same empty result.
        if (flag == null) return;

        switch (flag) {
            case "com.xiaomi.migameservice.activity.fragment.FloatWindowDebug":
                // replace on android.R.id.content swaps out any fragment already in the root view,
                // so only one hosted screen is shown at a time.
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FloatWindowDebug())
                        .commit();
                break;
            case "com.xiaomi.migameservice.activity.fragment.ImageClassifierFrag":
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ImageClassifierFrag())
                        .commit();
                break;
            case "com.xiaomi.migameservice.activity.fragment.SharkTimeTest":
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SharkTimeTest())
                        .commit();
                break;
            case "com.xiaomi.migameservice.activity.common.CommonPrefsFragment":
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CommonPrefsFragment())
                        .commit();
                break;
            case "com.xiaomi.migameservice.activity.fragment.DebugOptions":
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DebugOptions())
                        .commit();
                break;
            default:
                break;
        }

    }


}
