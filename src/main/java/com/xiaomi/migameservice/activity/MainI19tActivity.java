package com.xiaomi.migameservice.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.xiaomi.migameservice.activity.common.CommonFrgHostActivity;
import com.xiaomi.migameservice.activity.common.CommonPrefsFragment;
import com.xiaomi.migameservice.activity.fragment.DebugOptions;
import com.xiaomi.migameservice.activity.fragment.FloatWindowDebug;
import com.xiaomi.migameservice.activity.fragment.ImageClassifierFrag;
import com.xiaomi.migameservice.activity.fragment.KPLTest;
import com.xiaomi.migameservice.activity.fragment.LightApiTest;
import com.xiaomi.migameservice.activity.fragment.SharkTimeTest;

/**
 * The debug launcher opened by the secret code: one button per debug screen.
 */
public class MainI19tActivity extends Activity {
    public static final String TEST_IMAGES_FOLDER = "test_images";

    private LinearLayout mEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntries = new LinearLayout(this);
        mEntries.setOrientation(LinearLayout.VERTICAL);

        addScreen("Float window", FloatWindowDebug.class.getName(), new Bundle());
        Bundle classifier = new Bundle();
        classifier.putString("model", "region_classifier");
        classifier.putString("gameType", "kpl");
        classifier.putString("testFolder", TEST_IMAGES_FOLDER);
        classifier.putInt("imageSize", 224);
        addScreen("Image classifier", ImageClassifierFrag.class.getName(), classifier);
        addScreen("Shark time", SharkTimeTest.class.getName(), new Bundle());
        for (String config : new String[]{"kpl_content", "pubg_content", "frxy_content"}) {
            Bundle prefs = new Bundle();
            prefs.putString("configXml", config);
            addScreen("Settings " + config, CommonPrefsFragment.class.getName(), prefs);
        }
        addScreen("Debug options", DebugOptions.class.getName(), new Bundle());
        addFragment("KPL models", new KPLTest());
        addFragment("Light API", new LightApiTest());

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mEntries);
        setContentView(scrollView);
    }

    private void addScreen(String title, final String fragmentClass, final Bundle extras) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(v -> {
            Intent intent = new Intent(this, CommonFrgHostActivity.class);
            intent.putExtras(extras);
            intent.putExtra(CommonFrgHostActivity.MODULE_FRAGMENT_FLAG, fragmentClass);
            startActivity(intent);
        });
        mEntries.addView(button);
    }

    private void addFragment(String title, final Fragment fragment) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(v -> getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(null).commit());
        mEntries.addView(button);
    }
}
