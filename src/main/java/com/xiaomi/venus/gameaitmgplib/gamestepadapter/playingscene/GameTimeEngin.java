/*
 * Derives an in-match clock from the time strings a recognition model reads, and ticks it once a
 * second once the readings look consistent. setModelTime parses each reading to seconds and keeps
 * the latest three; when they rise steadily, a Timer is seeded with the newest one. The Timer
 * thread bumps currentTime under the object lock and posts it to the main looper for the listener.
 * New readings are then ignored until release() stops the Timer and clears the state.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameTimeEngin {

    private static final String TAG = "GameTimeEngin";
    /* 主线程执行器,时钟通知主线程出去 */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /* 时钟实体 */
    private volatile Timer timer;
    /* 时钟任务 */
    private volatile TimerTask timerTask;
    /* 当下模型识别的时间戳集合 */
    private final List<Long> timeStamps = new ArrayList<>();
    /* 当前时间 */
    private volatile long currentTime;

    private final OnTimeListener timeListener;

    public interface OnTimeListener {
        void timeChange(long nowTime);
    }

    public GameTimeEngin(OnTimeListener timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * 更新模型识别的时间戳
     *
     * @param time 00:08:20 等
     */
    public synchronized void setModelTime(String time) {
        if (timer != null && timerTask != null) {
            // 当前计时器已存在
            return;
        }
        if (time == null) {
            return;
        }
        // Stays -1 for an empty string, "none" or a part that fails to parse; the -1 is still
        // queued, and any -1 in the window fails the start check.
        long modelTime = -1;
        try {
            if (!TextUtils.isEmpty(time) && !time.equalsIgnoreCase("none")) {
                // 时间戳可作为基准
                String[] parts = time.split(":");
                // 00:08:20 等
                if (parts.length > 0) {
                    long res = 0;
                    // Parts are weighted from the right by powers of 60: "00:08:20" gives 20 +
                    // 8*60 + 0*3600 = 500 seconds.
                    for (int i = parts.length - 1; i >= 0; i--) {
                        long unit = Long.parseLong(parts[i]);
                        res += (unit * (Math.pow(60, parts.length - 1 - i)));
                    }
                    modelTime = res;
                }
            }
        } catch (Exception e) {

        }
        timeStamps.add(modelTime);
        LogUtils.d(TAG, "局内时间引擎 塞入" + timeStamps);
        // Checks begin with the fourth reading; dropping the oldest leaves three, and each step
        // must rise by 1 to 4 seconds, so 500, 503, 506 starts the clock at 506.
        if (timeStamps.size() > 3) {
            // 需要满足连续递增，并且前后差值在控制在当前读取模型时间戳间隔之内
            timeStamps.remove(0);
            long time1 = timeStamps.get(0);
            long time2 = timeStamps.get(1);
            long time3 = timeStamps.get(2);
            if (time1 > 0 && time2 - time1 > 0 && time2 - time1 <= 1 * 4L
                    && time3 - time2 > 0 && time3 - time2 <= 1 * 4L) {
                // 启动计时器
                release();
                LogUtils.d(TAG, "局内时间引擎满足要求 启动游戏计时");
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (GameTimeEngin.this) {
                            currentTime++;
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                timeListener.timeChange(currentTime);
                            }
                        });
                    }
                };
                this.currentTime = time3;
                // With zero delay the first tick runs at once, so the first value posted to the
                // listener is time3 + 1.
                timer.schedule(timerTask, 0, 1000);
            }
        }
    }

    public synchronized long getCurrentTime() {
        return currentTime;
    }

    public synchronized void release() {
        if (this.timerTask != null) {
            try {
                this.timerTask.cancel();
            } catch (Exception e) {

            }
            this.timerTask = null;
        }
        if (this.timer != null) {
            try {
                this.timer.cancel();
            } catch (Exception e) {
            }
            this.timer = null;
        }
        this.uiHandler.removeCallbacksAndMessages(null);
        this.timeStamps.clear();
        this.currentTime = 0L;
    }
}
