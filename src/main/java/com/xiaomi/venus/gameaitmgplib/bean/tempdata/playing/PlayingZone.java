/*
 * Zone snapshot: a name, sets of our and enemy hero names, and a set of lane types parsed from
 * strings. The constructor copies the lists into its own sets, so duplicates collapse and a null
 * list leaves its set empty. The getters return these internal sets, so changes a caller makes to
 * them alter this object.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayingZone {
    public enum LaneType {
        MINE("mine"),
        ENEMY("enemy"),
        DRAGON("dragon"),
        SHADOW("shadow");

        private String data;

        LaneType(String data) {
            this.data = data;
        }

        public String getData() {
            return this.data;
        }

        /**
         * Unrecognized values, including null, map to SHADOW, so SHADOW also absorbs unknown lane
         * text.
         */
        public static LaneType parse(String data) {
            if(TextUtils.equals(data, MINE.getData())) {
                return MINE;
            }
            if(TextUtils.equals(data, ENEMY.getData())) {
                return ENEMY;
            }
            if(TextUtils.equals(data, DRAGON.getData())) {
                return DRAGON;
            }
            return SHADOW;
        }

    }

    private String name;
    private final Set<String> ourHeros = new HashSet<>();
    private final Set<String> enemyHeros = new HashSet<>();
    private final Set<LaneType> lanes = new HashSet<>();

    public PlayingZone(String name, List<String> ourHeros, List<String> enemyHeros, List<String> lanes) {
        this.name = name;
        if(ourHeros != null) {
            this.ourHeros.addAll(ourHeros);
        }
        if(enemyHeros != null) {
            this.enemyHeros.addAll(enemyHeros);
        }
        if(lanes != null) {
            for (String laneType : lanes) {
                // Example: ["mine", "top", null] yields {MINE, SHADOW}, and repeated values
                // collapse into one.
                this.lanes.add(LaneType.parse(laneType));
            }
        }
    }

    public String getName() {
        return this.name;
    }
    /**
     * Returns the live internal set, not a copy.
     */
    public Set<String>getOurHeros() {
        return this.ourHeros;
    }

    public Set<String>getEnemyHeros() {
        return this.enemyHeros;
    }

    public Set<LaneType>getLanes() {
        return this.lanes;
    }

}
