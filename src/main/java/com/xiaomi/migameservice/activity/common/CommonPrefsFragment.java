/*
 * Builds a preference screen from one of three XML resources. The choice comes from the configXml
 * string extra on the hosting activity's intent; a missing or unlisted value leaves the screen
 * empty.
 */
package com.xiaomi.migameservice.activity.common;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.xiaomi.migameservice.R;

public class CommonPrefsFragment extends PreferenceFragmentCompat {
    /**
     * Extra key whose value names the XML resource to load, such as "kpl_content".
     */
    protected static final String CONFIG_XML = "configXml";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The key is read from the activity's intent, not from fragment arguments. It must
        // therefore be put on the intent that starts the host activity.
        String configXml = getActivity().getIntent().getExtras().getString(CONFIG_XML);
        if (configXml == null) return;

        switch (configXml) {
            case "pubg_content":
                setPreferencesFromResource(R.xml.pubg_content, rootKey);
                break;
            case "frxy_content":
                setPreferencesFromResource(R.xml.frxy_content, rootKey);
                break;
            case "kpl_content":
                setPreferencesFromResource(R.xml.kpl_content, rootKey);
                break;
            default:
                break;
        }
    }


}
