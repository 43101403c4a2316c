/*
 * Presents switches that read and write static debug flags in I19tDebug. When the view is created,
 * each switch is set from its flag's current value. One shared listener writes each toggle back to
 * its flag, so a change applies to the whole process; nothing here saves it. Toggling the
 * object-detection model also asks WorkerFarm to reset its model set. onCreatePreferences is empty
 * because the screen comes from a plain layout, not from preference XML.
 */
package com.xiaomi.migameservice.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.preference.PreferenceFragmentCompat;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.utils.I19tDebug;

/**
 * user switches to choose different debug options.
 */
public class DebugOptions extends PreferenceFragmentCompat {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root of frag_debugoptions are not
        // resolved against the container.
        View v = inflater.inflate(R.layout.frag_debugoptions, null);
        initDebugSwitchButtons(v);

        return v;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * ids and bools are parallel arrays of eleven entries each, and entry i of one pairs with
     * entry i of the other. Adding a switch needs an entry at the same index in both arrays, plus
     * a case in the listener.
     */
    private void initDebugSwitchButtons(View root) {
        int[] ids = new int[]{R.id.save_result_gson, R.id.save_number_images,
                R.id.save_hero_images,
                R.id.save_object_detection_image, R.id.save_region_images,
                R.id.toast_audio_result,
                R.id.save_text_images,
                R.id.force_chicken_dinner,
                R.id.use_object_detection_model,
                R.id.log_sql,
                R.id.disable_hotupgrade};

        // Flag values are copied into this array when the view is built. The switches therefore
        // show the state at that moment, and later changes made elsewhere do not move them.
        boolean[] bools = new boolean[]{I19tDebug.DEBUG_SAVE_RESULT_NUMBER,
                I19tDebug.DEBUG_SAVE_NUMBER_IMAGES,
                I19tDebug.DEBUG_SAVE_HERO_NAME_IMAGES,
                I19tDebug.DEBUG_SAVE_OBJECT_DETECTION_IMAGES,
                I19tDebug.DEBUG_SAVE_REGION_IMAGES,
                I19tDebug.DEBUG_TOAST_AUDIO_RESULT,
                I19tDebug.DEBUG_SAVE_TEXT_IMAGES,
                I19tDebug.DEBUG_FORCE_CHICKEN_DINNER,
                I19tDebug.DEBUG_USE_OD_MODEL,
                I19tDebug.DEBUG_LOG_SQL,
                I19tDebug.DEBUG_DISABLE_HOTUPGRADE
        };
        for (int i = 0; i < ids.length; i++) {
            final Switch button = (Switch) root.findViewById(ids[i]);
            // setChecked runs before the listener is attached. Seeding the initial state therefore
            // writes nothing back and triggers no model reset.
            button.setChecked(bools[i]);
            button.setOnCheckedChangeListener(mDebugButtonListener);
        }
    }

    /**
     * One listener serves every switch and picks the flag to set by the view ID that fired.
     */
    private CompoundButton.OnCheckedChangeListener mDebugButtonListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.save_result_gson:
                    I19tDebug.DEBUG_SAVE_RESULT_NUMBER = isChecked;
                    break;
                case R.id.save_number_images:
                    I19tDebug.DEBUG_SAVE_NUMBER_IMAGES = isChecked;
                    break;
                case R.id.save_hero_images:
                    I19tDebug.DEBUG_SAVE_HERO_NAME_IMAGES = isChecked;
                    break;
                case R.id.save_object_detection_image:
                    I19tDebug.DEBUG_SAVE_OBJECT_DETECTION_IMAGES = isChecked;
                    break;
                case R.id.save_region_images:
                    I19tDebug.DEBUG_SAVE_REGION_IMAGES = isChecked;
                    break;
                case R.id.toast_audio_result:
                    I19tDebug.DEBUG_TOAST_AUDIO_RESULT = isChecked;
                    break;
                case R.id.save_text_images:
                    I19tDebug.DEBUG_SAVE_TEXT_IMAGES = isChecked;
                    break;
                case R.id.force_chicken_dinner:
                    I19tDebug.DEBUG_FORCE_CHICKEN_DINNER = isChecked;
                    break;
                case R.id.use_object_detection_model:
                    I19tDebug.DEBUG_USE_OD_MODEL = isChecked;
                    // Only this toggle has an effect beyond its own flag: WorkerFarm's model set
                    // is reset after the flag is written.
                    WorkerFarm.getInstance().resetModelSet();
                    break;
                case R.id.log_sql:
                    I19tDebug.DEBUG_LOG_SQL = isChecked;
                    break;
                case R.id.disable_hotupgrade:
                    I19tDebug.DEBUG_DISABLE_HOTUPGRADE = isChecked;
                    break;
                default:
                    break;
            }
        }
    };



}
