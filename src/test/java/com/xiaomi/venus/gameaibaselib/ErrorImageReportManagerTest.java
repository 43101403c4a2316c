package com.xiaomi.venus.gameaibaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.onetrack.OneTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ErrorImageReportManagerTest {
    private static final String SIGN_PATH = "/gpt-agent/online-except-pic/generateFileUploadURL";
    private static final String UPLOAD_PATH = "/fds/upload";

    @Before
    public void setUp() throws Exception {
        GameAiTestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        GameAiTestServer.stop();
    }

    @Test
    public void errorImageIsSavedUploadedDeletedAndTracked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !VenusAiCore.finishInit(); i++) {
            Thread.sleep(10);
        }
        String downloadUrl = GameAiTestServer.url("/fds/file/bp.png");
        GameAiTestServer.respond(SIGN_PATH, 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"upload_url\":\""
                + GameAiTestServer.url(UPLOAD_PATH) + "\",\"download_url\":\"" + downloadUrl + "\",\"object_name\":\"bp.png\"}}");
        GameAiTestServer.respond(UPLOAD_PATH, 200, "{}");

        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ErrorImageReportManager.getInstance().addTask(context, frame, "com.tencent.tmgp.sgame", "bp100004", "{\"hero\":1}");
        frame.recycle();

        OneTrack.Event report = null;
        for (int i = 0; i < 300 && report == null; i++) {
            Thread.sleep(10);
            for (OneTrack.Event event : OneTrack.getTrackedEvents()) {
                if ("EVENT_ERROR_REPORT".equals(event.name) && downloadUrl.equals(event.params.get("imgUrl"))) {
                    report = event;
                }
            }
        }
        assertEquals("62230288", report.params.get("game_id"));
        assertEquals("bp100004", report.params.get("excReport"));
        assertEquals("{\"hero\":1}", report.params.get("cvOutput"));

        RecordedRequest upload = GameAiTestServer.requests(UPLOAD_PATH).get(0);
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("PUBLIC_READ") && body.contains("bp.png") && body.contains("PNG"));
        File sceneDir = new File(context.getExternalCacheDir(), "error_images/com.tencent.tmgp.sgame/bp100004");
        assertEquals(0, sceneDir.list().length);
    }

    @Test
    public void failedSigningDropsTheImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameAiTestServer.respond(SIGN_PATH, 500, "");
        ErrorImageReportManager.getInstance().addTask(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                "com.tencent.tmgp.sgame", "loadingOCR", null);
        for (int i = 0; i < 300 && GameAiTestServer.requests(SIGN_PATH).isEmpty(); i++) {
            Thread.sleep(10);
        }
        File sceneDir = new File(context.getExternalCacheDir(), "error_images/com.tencent.tmgp.sgame/loadingOCR");
        for (int i = 0; i < 100 && sceneDir.list() != null && sceneDir.list().length > 0; i++) {
            Thread.sleep(10);
        }
        assertFalse(sceneDir.list() != null && sceneDir.list().length > 0);
    }
}
