package com.xiaomi.migameservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.xiaomi.entity.MatchInfo;
import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.contentprovider.CRHelperMi;
import com.xiaomi.migameservice.contentprovider.GameTimeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Match and video rows go through GameTimeProvider, the app's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryHelperTest {

    @Test
    public void latestMatchOfTheGameIsReadBackWithItsUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(DiscoveryHelper.getLatestMatchInfo(app, "kpl"));
        MatchInfo first = new MatchInfo("md5a", "fpa", "kpl", "com.tencent.tmgp.sgame", "proc");
        first.startTimestamp = 1000;
        MatchInfo second = new MatchInfo("md5b", "fpb", "kpl", "com.tencent.tmgp.sgame", "proc");
        second.startTimestamp = 2000;
        MatchInfo other = new MatchInfo("md5c", "fpc", "pubg", "com.tencent.tmgp.pubgmhd", "proc");
        other.startTimestamp = 3000;
        DiscoveryHelper.insertMatchInfo(app, second);
        DiscoveryHelper.insertMatchInfo(app, first);
        DiscoveryHelper.insertMatchInfo(app, other);

        second.kill = 7;
        second.gameScore = "3:1";
        DiscoveryHelper.updateMatchInfo(app, second);

        MatchInfo latest = DiscoveryHelper.getLatestMatchInfo(app, "kpl");
        assertEquals("md5b", latest.md5);
        assertEquals(7, latest.kill);
        assertEquals("3:1", latest.gameScore);

        VideoInfoEntity video = new VideoInfoEntity();
        video.setMatch_md5("md5b");
        video.setGame_type("kpl");
        video.setFile_name("clip.mp4");
        video.setTrigger_type(1);
        DiscoveryHelper.insertVideoInfo(app, video);
        try (Cursor cursor = CRHelperMi.queryByGameType(app, GameTimeProvider.TABLE_GAME_INFO_VIDEO_CODE, "kpl")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("md5b", cursor.getString(cursor.getColumnIndexOrThrow("match_md5")));
            assertEquals("ai", cursor.getString(cursor.getColumnIndexOrThrow("record_type")));
        }
    }
}
