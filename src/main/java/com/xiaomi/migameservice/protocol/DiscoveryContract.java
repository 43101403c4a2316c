/*
 * Contract for a content provider that stores game match records. It gives the base URI and the
 * column names used to read or write one match.
 */
package com.xiaomi.migameservice.protocol;

import android.net.Uri;

/**
 * Provider Contract for SharkTime-Discovery
 */

public class DiscoveryContract {

    /**
     * Parsed once and shared by every user of the contract.
     */
    public static final Uri URI_BASE = Uri.parse("content://blackshark.discovery.sharktime.provider");

    /**
     * GAME CODE AND MATCH CODE
     */
    public interface GameColumns {
        String PACKAGE_NAME = "package_name";
        String PROCESS_NAME = "process_name";
        String GAME_TYPE = "game_type";

        String START_TIMESTAMP = "start_timestamp";
        String SUSPEND_TIMESTAMP = "suspend_timestamp";
        String END_TIMESTAMP = "end_timestamp";

        String PLAYER_ROLE = "player_role";

        String GAME_RESULT =  "game_result";
        String GAME_RANK = "game_rank";

        /**
         * The fingerprint string and the hash are stored in two separate columns.
         */
        String FINGERPRINT = "match_md5_string";
        String MATCH_MD5 = "match_md5";

        String GAME_SCORE = "game_score";

        String KILL = "kill";
        String DEATH = "death";
        String ASSIST = "assist";
        String ALIVE = "alive";

    }
}
