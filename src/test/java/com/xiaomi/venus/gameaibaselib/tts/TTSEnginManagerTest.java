package com.xiaomi.venus.gameaibaselib.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TTSEnginManagerTest {

    @Test
    public void speakPlaysSpeechOfTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TTSEnginManager manager = TTSEnginManager.getInstance();
        final String[] state = {null};
        manager.initTTS(context, new BaseTTSEnginAdapter.OnBindTTSCallback() {
            @Override
            public void success() {
                state[0] = "ready";
            }

            @Override
            public void fail() {
                state[0] = "fail";
            }
        });
        for (int i = 0; i < 1000 && state[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ready", state[0]);

        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            manager.speak(context, "敌方打野出现在下路，注意安全");
            assertTrue(manager.isSpeaking());
            for (int i = 0; i < 1000 && manager.isSpeaking(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertFalse(manager.isSpeaking());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // 16-bit mono at 16 kHz: over a second of speech, and not silence.
        byte[] pcm = played.toByteArray();
        assertTrue(pcm.length > 32000);
        int loudest = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        assertTrue(loudest > 1000);
    }
}
