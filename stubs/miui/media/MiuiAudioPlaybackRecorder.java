/*
 * Stand-in for the phone OS's system playback capture (miui.media.MiuiAudioPlaybackRecorder),
 * a device feature: it hands out a plain microphone AudioRecord of the asked format, ignoring the
 * game's uid and route flags. releaseRecorder leaves stop() and release() to the caller.
 */
package miui.media;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MiuiAudioPlaybackRecorder {

    public MiuiAudioPlaybackRecorder(Context context) {
    }

    public AudioRecord createRecorder(int sampleRate, int channelConfig, int audioFormat, int uid, int routeFlags) {
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minSize <= 0) {
            return null;
        }
        return new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, 2 * minSize);
    }

    public boolean releaseRecorder(AudioRecord record) {
        return record != null;
    }
}
