/*
 * Makes a Switch whose click can be intercepted: when a callback is registered, the user's toggle
 * is reverted and the requested state is handed to the callback to accept or refuse. Without a
 * callback it behaves as a normal Switch.
 */
package com.xiaomi.venus.gameaitftlib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

@SuppressLint("AppCompatCustomView")
public class PreCheckSwitch extends Switch {

    /**
     * Read on every click, so it can be set or cleared at any time. Null gives plain switch
     * behaviour.
     */
    private PreCheckSwitchCallBack preCheckSwitchCallBack;

    public PreCheckSwitch(Context context) {
        super(context);
        initClickListener();
    }

    public PreCheckSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public PreCheckSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    public PreCheckSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initClickListener();
    }

    private void initClickListener() {
        // performClick has already toggled. When a callback is set, this listener undoes that
        // toggle and calls the callback with !isChecked(), leaving the state change to the
        // callback. Without a callback the toggle stands.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preCheckSwitchCallBack != null) {
                    toggle();
                    // Example: the switch is off and the user taps it. performClick turns it on,
                    // toggle turns it back off, and the callback receives true, the state the user
                    // asked for.
                    preCheckSwitchCallBack.preCheckSwitchCallBack(!isChecked());
                }
            }
        });
    }

    public void setPreCheckSwitchCallBack(PreCheckSwitchCallBack preCheckSwitchCallBack) {
        this.preCheckSwitchCallBack = preCheckSwitchCallBack;
    }

    /**
     * The callback gets a boxed Boolean, but the only call here always passes a non-null value.
     */
    public interface PreCheckSwitchCallBack {
        void preCheckSwitchCallBack(Boolean checked);
    }
}
