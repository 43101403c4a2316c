/*
 * A status board whose snapshot takes its kill total from the k_num record instead of kill, and
 * whose match-completion callback only drops the current match without reporting it.
 */
package com.xiaomi.migameservice.statusboard;

import android.app.Application;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.protocol.Pipeline;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;

public class PipelineStatusBoard extends StatusBoard {

    public boolean mShowingRampage = false;
    public Pipeline.RecordType mRecordType = Pipeline.RecordType.NO_RECORD;
    boolean mWin = false;

    public PipelineStatusBoard(Application context, GameKeys keys) {
        super(context, keys);
    }

    @Override
    public void matchCompletedCallback() {
        if (mMatchInfo != null) {
            // Clearing the match makes the next getOrCreateMatchInfo call resume a stored match or
            // create a new one.
            mMatchInfo = null;
        }
    }

    @Override
    public StatusBoardSnapShoot generateSnapShoot() {
        // Missing or negative counts are clamped to 0, and reading the md5 may create or resume a
        // match through getOrCreateMatchInfo.
        StatusBoardSnapShoot snapshoot = new StatusBoardSnapShoot();
        snapshoot.match_md5 = getOrCreateMatchInfo().md5;
        snapshoot.game_type = getOrCreateMatchInfo().gameType;
        snapshoot.total_number = getIntRecord("k_num");
        if(snapshoot.total_number < 0) {
            snapshoot.total_number = 0;
        }
        snapshoot.dead_number = getIntRecord("death_num");
        if(snapshoot.dead_number < 0) {
            snapshoot.dead_number = 0;
        }
        snapshoot.video_type = "normal";
        snapshoot.role = getStringRecord("heroName");
        return snapshoot;
    }
}
