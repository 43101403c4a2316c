/*
 * Adapts the KPL status board to frxy scenes. Begin, defeat and victory scenes are reported at
 * once, while playing and basic scenes are reported only after they fill every slot of the
 * inherited five-slot scene queue. Snapshots carry kill and death counts with no hero role.
 */
package com.xiaomi.migameservice.statusboard;

import android.app.Application;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;

public class FrxyStatusBoard extends KPLStatusBoard {

    public FrxyStatusBoard(Application app, GameKeys keys) {
        super(app, keys);
    }

    @Override
    public boolean needToUpdateScene(String scene, int frameNo) {
        // frameNo % 5 picks a slot in the inherited five-slot queue. The two-slot key-scene queue
        // is never written here, so victory and defeat need no repeated frames.
        mSceneQueue[frameNo % 5] = scene;
        if (scene.equals("frxy_begin") || scene.equals("frxy_defeat") || scene.equals("frxy_victory")) {
            return true;
        }
        if (scene.equals("frxy_playing") || scene.equals("frxy_basic")) {
            boolean bStable = isSceneStable(scene, mSceneQueue);
            if (bStable) {
                clearSceneQueue(mSceneQueue);
            }
            return bStable;
        }
        return false;
    }

    @Override
    protected StatusBoardSnapShoot generateSnapShoot() {
        StatusBoardSnapShoot sn = new StatusBoardSnapShoot();
        sn.match_md5 = getOrCreateMatchInfo().md5;
        sn.game_type = getOrCreateMatchInfo().gameType;
        sn.total_number = getIntRecord("k_num");
        // A negative record such as -1 is clamped to 0, so the snapshot's counts stay
        // non-negative.
        if (sn.total_number < 0) {
            sn.total_number = 0;
        }
        sn.dead_number = getIntRecord("death_num");
        if (sn.dead_number < 0) {
            sn.dead_number = 0;
        }
        sn.video_type = "normal";
        return sn;
    }

    @Override
    public void dump() {
    }
}
