/*
 * Debug screen with one button that shows or hides a FloatView overlay. Showing inflates the
 * overlay and hands it the window manager, fresh layout params and the MachineLearningManager
 * singleton. It then starts a loop on the main-thread Handler that calls updateUI every two
 * seconds while bFloatedWindowShow stays true. Hiding the overlay, or destroying the fragment's
 * view, clears that flag to end the loop and removes the overlay from the window manager.
 */
package com.xiaomi.migameservice.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.floatview.FloatView;
import com.xiaomi.migameservice.ml.MachineLearningManager;

public class FloatWindowDebug extends PreferenceFragmentCompat {

    /**
     * Shared by the button, the refresh runnable and onDestroyView. Clearing it is what stops the
     * refresh loop.
     */
    private boolean bFloatedWindowShow = false;
    private Handler mH;

    public FloatWindowDebug() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_floatwindow_info, null);
        initKeepServiceConfig(v);

        // The window manager and handler are set up here, so createFloatView and destoryFloatView
        // rely on onCreateView having run first. new Handler() binds to the current (main)
        // thread's looper, so refreshes run on the UI thread.
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mH = new Handler();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen with the overlay shown would otherwise leave it attached to the
        // window manager. Clearing the flag first makes the next pending refresh do nothing.
        if (bFloatedWindowShow) {
            bFloatedWindowShow = false;
            destoryFloatView();
        }
    }

    private void initKeepServiceConfig(View v) {
        Button button = (Button) v.findViewById(R.id.hidden_show);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // The flag and the button label flip together, so the label always names the next
                // action ("Hide" while shown).
                if (!bFloatedWindowShow) {
                    bFloatedWindowShow = true;
                    button.setText("Hide");
                    createFloatView();
                } else {
                    bFloatedWindowShow = false;
                    button.setText("Show");
                    destoryFloatView();
                }
            }
        });
    }

    private FloatView mFloatView;
    private WindowManager mWindowManager;

    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (bFloatedWindowShow) {
                // Reposts itself before updating, giving one update every two seconds while the
                // flag is true. If the flag is false when it runs, it returns without reposting,
                // which ends the loop.
                mH.postDelayed(mRunnable, 2000);
                if (mFloatView != null) {
                    mFloatView.updateUI(bFloatedWindowShow);
                }
            }
        }
    }

    private Runnable mRunnable = new RefreshRunnable();

    private void createFloatView() {
        // Prevents a second overlay and a second refresh loop if called while an overlay already
        // exists.
        if (mFloatView != null) {
            return;
        }
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        mFloatView = (FloatView) LayoutInflater.from(getActivity()).inflate(R.layout.floatwindow, null);
        MachineLearningManager manager = MachineLearningManager.getInstance(getActivity().getApplication());
        mFloatView.initFloatWindow(mWindowManager, wmParams, manager);
        mH.postDelayed(mRunnable, 2000);
    }

    private void destoryFloatView() {
        if (mFloatView != null) {
            // removeView is called only for an existing overlay. The field is cleared either way,
            // so the next createFloatView builds a new overlay.
            mWindowManager.removeView(mFloatView);
        }
        mFloatView = null;
    }

}
