/*
 * Provides a debug screen whose buttons start and stop recording and overlay services through
 * intents. Other buttons feed placeholder match and video records into the status board and the
 * discovery store. onCreateView wires one shared click listener that dispatches on the view id. It
 * also hooks a separate button to the hot-upgrade manager's model check and creates the handler.
 * Each press builds its intent or record on the spot, and nothing is carried from one press to the
 * next.
 */
package com.xiaomi.migameservice.activity.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.service.KeepService;
import com.xiaomi.migameservice.statusboard.PUBGStatusBoard;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.recorder.RecorderService;

import java.io.IOException;

public class SharkTimeTest extends PreferenceFragmentCompat implements CompoundButton.OnCheckedChangeListener {

    private String TAG = "SharkTimeTest";

    /**
     * These are the extra keys read by the sharkball service intent built in showSharkBall.
     */
    public static final String EXTRA_GAME_PACKAGE_NAME = "package_name";
    public static final String EXTRA_CUSTOMER_RECORD_FORMER = "customer_sharktime_former";
    public static final String EXTRA_CUSTOMER_RECORD_NEXT = "customer_sharktime_next";

    /**
     * The explicit component that showSharkBall starts and hideSharkBall stops is given by this
     * package and class name pair.
     */
    public static final String CUSTOMER_SHARKTIME_PACKAGE = "com.xiaomi.migameservice";
    public static final String CUSTOMER_SHARKTIME_CLASS = "SharkBallService";

    private Handler mH;
    private HotUpgradeManager mHotUpgradeManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_sharktime_test, null);
        intClickListener(v);
        initHotUpgrade(v);
        mH = new Handler();
        return v;
    }

    /**
     * Every id here must exist in frag_sharktime_test, or setOnClickListener throws on a null
     * view.
     */
    private void intClickListener(View v) {
        v.findViewById(R.id.startRecorder).setOnClickListener(mClickListener);
        v.findViewById(R.id.triggerRecord).setOnClickListener(mClickListener);
        v.findViewById(R.id.stopRecord).setOnClickListener(mClickListener);
        v.findViewById(R.id.rampage).setOnClickListener(mClickListener);
        v.findViewById(R.id.btn_show_float_view).setOnClickListener(mClickListener);
        v.findViewById(R.id.btn_hide_float_view).setOnClickListener(mClickListener);
        v.findViewById(R.id.test_matchInfo).setOnClickListener(mClickListener);
        v.findViewById(R.id.test_videoInfo).setOnClickListener(mClickListener);
        v.findViewById(R.id.test_show_sharkball).setOnClickListener(mClickListener);
        v.findViewById(R.id.test_hide_sharkball).setOnClickListener(mClickListener);
        Switch s = v.findViewById(R.id.svc_debug);
        s.setOnCheckedChangeListener(this);
    }

    private void initHotUpgrade(View v) {
        mHotUpgradeManager = HotUpgradeManager.getInstance(getActivity().getApplication());
        Button b = v.findViewById(R.id.hotUpgrade);
        // The manager is fetched once here, and each press of this button reruns the check over
        // all models.
        b.setOnClickListener(clickedView -> mHotUpgradeManager.checkAllModels());
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;

            switch (v.getId()) {
                case R.id.startRecorder:
                    // Starts KeepService with mask value 2 and game tag "kpl". stopRecord then
                    // stops the same service class, and stopService needs no extras.
                    intent = new Intent(getActivity(), KeepService.class);
                    intent.putExtra("i19t_enable_mask", 2);
                    intent.putExtra("i19t_game_tag", "kpl");
                    getActivity().startService(intent);
                    break;
                case R.id.stopRecord:
                    intent = new Intent(getActivity(), KeepService.class);
                    getActivity().stopService(intent);
                    break;
                case R.id.rampage:

                    break;

                case R.id.test_show_sharkball:
                    showSharkBall(5000, 0, "test");
                    break;
                case R.id.test_hide_sharkball:
                    hideSharkBall();
                    break;


                case R.id.triggerRecord:
                    // Sends command 1 to RecorderService with a snapshot extra. putExtra accepts
                    // an object only if it is Parcelable or Serializable, so StatusBoardSnapShoot
                    // must be one of these.
                    intent = new Intent(getActivity(), RecorderService.class);
                    intent.putExtra("command", 1);
                    StatusBoardSnapShoot snapshoot = new StatusBoardSnapShoot();
                    snapshoot.game_type = "kpl";
                    snapshoot.kill_number = 1;
                    // The total is derived from the kill count: 1 + 10 gives 11.
                    snapshoot.total_number = snapshoot.kill_number + 10;
                    snapshoot.video_type = "normal";
                    // 0xFF112233 is a negative int literal, so widening to long sign-extends it.
                    // The resulting hex string is ffffffffff112233.
                    snapshoot.match_md5 = Long.toHexString(0xFF112233);
                    intent.putExtra("statusboard_snapshot", snapshoot);
                    getActivity().startService(intent);

                    break;

                case R.id.test_matchInfo:
                    testMatchInfo();
                    break;

                case R.id.test_videoInfo:
                    testVideoInfo();
                    break;
            }
        }
    };

    /**
     * Builds an explicit intent to the sharkball component carrying the former value, the next
     * value and the name under the package-name key. The test button passes 5000, 0 and "test".
     */
    private void showSharkBall(long farmeMs, long nextSeek, String test) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(CUSTOMER_SHARKTIME_PACKAGE, CUSTOMER_SHARKTIME_CLASS));
        intent.putExtra(EXTRA_CUSTOMER_RECORD_FORMER, farmeMs);
        intent.putExtra(EXTRA_CUSTOMER_RECORD_NEXT, nextSeek);
        intent.putExtra(EXTRA_GAME_PACKAGE_NAME, test);
        getActivity().startService(intent);
    }

    /**
     * Stopping needs only the same explicit component, with no extras.
     */
    private void hideSharkBall(){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(CUSTOMER_SHARKTIME_PACKAGE, CUSTOMER_SHARKTIME_CLASS));
        getActivity().stopService(intent);
    }

    /**
     * Builds a status board for placeholder game keys and runs createMatchInfo then
     * settleMatchInfo, in that order, right away.
     */
    private void testMatchInfo(){
        GameKeys mGameKeys = new GameKeys("dummyPUBGGame",
                "dummyPUBGPkg",
                "dummyPUBGProc");
        PUBGStatusBoard pubgStatusBoard = new PUBGStatusBoard(getActivity().getApplication(), mGameKeys);

        pubgStatusBoard.createMatchInfo();
        pubgStatusBoard.settleMatchInfo();
    }

    /**
     * Inserts one placeholder video record through DiscoveryHelper. The trigger type is stored as
     * the ordinal of NORMAL_TRIGGER, so reordering that enum would change the stored number.
     */
    private void testVideoInfo() {
        VideoInfoEntity videoInfoEntity = new VideoInfoEntity();
        videoInfoEntity.setFile_name("dummy_filename");
        videoInfoEntity.setFile_path("dummy/path/to/file.mp4");
        videoInfoEntity.setMatch_md5("0xABCDEFGH");
        videoInfoEntity.setGame_type("dummy_gametype");
        videoInfoEntity.setKill_number(1);
        videoInfoEntity.setTotal_number(2);
        videoInfoEntity.setTrigger_type(TriggerParams.TriggerType.NORMAL_TRIGGER.ordinal());
        DiscoveryHelper.insertVideoInfo(getContext(), videoInfoEntity);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private static final int PROGRESS_BAR_MAX = 1000;

    private void onTranscodeFinished(boolean isSuccess, String filePath, ParcelFileDescriptor parcelFileDescriptor) {
        ProgressBar progressbar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
        progressbar.setIndeterminate(false);
        progressbar.setProgress(isSuccess ? PROGRESS_BAR_MAX : 0);
        Toast.makeText(getActivity(), filePath, Toast.LENGTH_LONG).show();
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Log.w("Error while closing", e);
        }
    }

}
