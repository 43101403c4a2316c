/*
 * Asks the user for screen capture permission and passes the outcome back to its caller. A launch
 * whose recorder_request_type equals RECORDER_PERMISSION_REQUEST opens the system screen-capture
 * prompt, and onActivityResult copies the prompt's result code into this activity's result before
 * finishing. Any other launch finishes at once.
 */
package com.xiaomi.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;

public class RecorderHostActivity extends Activity {

    private final String TAG = "RecorderHostActivity";
    /**
     * 请求录制屏幕的使用权限
     */
    public static final int RECORDER_PERMISSION_REQUEST = 0xBBCD;
    private final String EXTRA_RECORDER_REQUEST_TYPE = "recorder_request_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = getIntent();
        // Without the request type extra the activity finishes and returns.
        if (intent == null || !intent.hasExtra(EXTRA_RECORDER_REQUEST_TYPE)) {
            finish();
            return;
        }
        // The request type is also used as the request code, so onActivityResult can match it
        // against RECORDER_PERMISSION_REQUEST.
        int recorderRequestType = getIntent().getIntExtra(EXTRA_RECORDER_REQUEST_TYPE, RECORDER_PERMISSION_REQUEST);
        if (RECORDER_PERMISSION_REQUEST == recorderRequestType) {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), recorderRequestType);
        } else {
            finish();
        }
        Log.i(TAG, "request permission of capture screen : " + Integer.toHexString(recorderRequestType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECORDER_PERMISSION_REQUEST) {
            // Only the result code is passed on; the returned data intent is not. For any other
            // request code the result stays unset, and the activity still finishes.
            setResult(resultCode);
        }
        Log.i(TAG, "result require permisson of resultCode : " + Integer.toHexString(resultCode));
        finish();
    }
}
