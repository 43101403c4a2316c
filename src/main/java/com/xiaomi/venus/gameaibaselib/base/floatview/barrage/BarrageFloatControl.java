/*
 * Queues text items and shows them one at a time as floating barrage views spread over three fixed
 * rows. addBarrage enqueues an item and starts a self-rescheduling runnable on the main looper.
 * Each run takes one item, picks the next row, attaches a new view and schedules the next run, and
 * the chain stops when the queue is empty. Running views are tracked until their finish callback,
 * so release can stop the queue and remove whatever is still on screen.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.barrage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class BarrageFloatControl {

    private final boolean isLand;
    private final Context context;
    private final WindowManager windowManager;
    /**
     * Set while the runnable chain is scheduled or running; it stops addBarrage from posting a
     * second chain.
     */
    private boolean isTaskRunning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> waitTaskData = new ArrayList<>();
    private final List<BarrageFloatView> runningTaskView = new ArrayList<>();
    private final List<Integer> yList = new ArrayList<>();
    /**
     * Holds the rows not yet used in the current cycle; it is refilled from yList when empty.
     */
    private final List<Integer> tempYList = new ArrayList<>();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTaskRunning) {
                return;
            }
            if (waitTaskData.isEmpty()) {
                isTaskRunning = false;
                return;
            }
            String data = waitTaskData.remove(0);
            if (tempYList.isEmpty()) {
                tempYList.addAll(yList);
            }
            int y = tempYList.remove(0);
            // The next item follows 600 ms later, or 1800 ms later after the third row. With rows
            // 15, 365 and 715, items go out at 0, 600 and 1200 ms, then at 3000 ms back on row 15.
            long nextTime = 600;
            if (tempYList.isEmpty()) {
                nextTime = 1800;
            }
            BarrageFloatView view = new BarrageFloatView(context, isLand, y, data, new HolderViewAdapter() {
                @Override
                public void finish(BaseFloatView baseFloatView) {
                    runningTaskView.remove(baseFloatView);
                }
            });
            runningTaskView.add(view);
            view.startAttachToWindow();
            runTask(nextTime);
        }
    };

    public BarrageFloatControl(Context context, WindowManager windowManager, boolean isLand, int screenHeightPx) {
        this.context = context;
        this.windowManager = windowManager;
        this.isLand = isLand;

        // Splits the height minus a 15 px margin at each end into three rows. For example, 1080 px
        // gives itemHeight 350 and y values 15, 365 and 715.
        int itemHeight = (screenHeightPx - 30) / 3;
        for (int i = 0; i < 3; i++) {
            int y = 15 + (itemHeight * i);
            yList.add(y);
        }
    }

    public void addBarrage(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Items beyond 100 in the queue are dropped, but the chain is still started if it is idle.
        if (waitTaskData.size() < 100) {
            waitTaskData.add(data);
        }
        if (!isTaskRunning) {
            isTaskRunning = true;
            runTask(0);
        }
    }

    private void runTask(long time) {
        if (time <= 0) {
            handler.post(mRunnable);
        } else {
            handler.postDelayed(mRunnable, time);
        }
    }

    public void release() {
        isTaskRunning = false;
        handler.removeCallbacksAndMessages(null);
        waitTaskData.clear();

        if (runningTaskView.isEmpty()) {
            return;
        }
        // A copy is iterated, so the loop is unaffected if finish callbacks remove entries while
        // it runs.
        List<BarrageFloatView> list = new ArrayList<>();
        list.addAll(runningTaskView);
        for (BarrageFloatView view : list) {
            view.startRemoveFromWindow();
        }
        runningTaskView.clear();
    }
}
