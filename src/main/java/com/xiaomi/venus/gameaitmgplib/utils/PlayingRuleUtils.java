/*
 * Lookup and count helpers over playing-hero data: find a hero detail by route, a hero status by
 * id, and the number of surviving heroes in a team list.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;

import java.util.List;
import java.util.Map;

public class PlayingRuleUtils {

    public static PlayingHeroDetail findPlayingHeroDetailByplayRouter(Map<String, PlayingHeroDetail> allyMap, PlayingHeroDetail.Router router) {
        if (allyMap != null && !allyMap.isEmpty()) {
            for (Map.Entry<String, PlayingHeroDetail> entry : allyMap.entrySet()) {
                PlayingHeroDetail heroDetail = entry.getValue();
                // Routes are compared with ==, and the first match in the map's iteration order
                // wins; the result is null when the map is null, empty or has no match.
                if (heroDetail != null && router == heroDetail.getPlayRouter()) {
                    return heroDetail;
                }
            }
        }
        return null;
    }

    public static PlayingHeroStatus findPlayingHeroStatusByHeroID(List<PlayingHeroStatus> heroStatusList, String heroID) {
        if (heroStatusList != null) {
            for (PlayingHeroStatus heroStatus : heroStatusList) {
                // TextUtils.equals also matches two nulls, so a null heroID returns the first
                // status whose id is null.
                if (TextUtils.equals(heroStatus.getId(), heroID)) {
                    return heroStatus;
                }
            }
        }
        return null;
    }

    public static int getSurviveCount(List<PlayingHeroStatus> teamHeroStatuslist) {
        int count = 0;
        if (teamHeroStatuslist == null) {
            // -1 marks a null list so callers can tell it from 0, which means an empty list or no
            // survivors; e.g. three statuses with two surviving give 2.
            return -1;
        }
        for (PlayingHeroStatus status : teamHeroStatuslist) {
            if (status.isSurvive()) {
                count++;
            }
        }
        return count;
    }
}
