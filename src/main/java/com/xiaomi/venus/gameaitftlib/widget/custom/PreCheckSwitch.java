package com.xiaomi.venus.gameaitftlib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

@SuppressLint("AppCompatCustomView")
public class PreCheckSwitch extends Switch {

    private PreCheckSwitchCallBack preCheckSwitchCallBack;

    public PreCheckSwitch(Context context) {
        super(context);
    }

    public PreCheckSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreCheckSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreCheckSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // When a callback is set, this listener calls it with !isChecked() and does not toggle,
        // leaving the state change to the callback. Without a callback it calls toggle().
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preCheckSwitchCallBack != null) {
                    preCheckSwitchCallBack.preCheckSwitchCallBack(!isChecked());
                } else {
                    toggle();
                }
            }
        });
    }

    public void setPreCheckSwitchCallBack(PreCheckSwitchCallBack preCheckSwitchCallBack) {
        this.preCheckSwitchCallBack = preCheckSwitchCallBack;
    }

    public interface PreCheckSwitchCallBack {
        void preCheckSwitchCallBack(Boolean checked);
    }
}
