/*
 * Stand-in for the system's game input service, which only a system app can use: it injects
 * touch events into the game (modes 2 macro, 3 inject, 4 game, as InputMode) and reports the
 * touches the user makes anywhere on screen. Here nothing reaches a game: every injected event
 * is recorded so a run can read it back, and the run passes the user's touches in through
 * dispatchUserTouch. Whether the framework supports injection is the device's state: off until
 * the run sets it, as a phone with that framework would report it.
 */
package com.xiaomi.venus.gameaicommonlib.input;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class GameInputInjector {

    public interface TouchMonitor {
        void onTouch(MotionEvent event);
    }

    /** One injected event: its action, position and input mode. */
    public static final class InjectedEvent {
        public final int action;
        public final float x;
        public final float y;
        public final int mode;

        InjectedEvent(int action, float x, float y, int mode) {
            this.action = action;
            this.x = x;
            this.y = y;
            this.mode = mode;
        }

        @Override
        public String toString() {
            return MotionEvent.actionToString(action) + "(" + x + "," + y + ") mode=" + mode;
        }
    }

    private static final GameInputInjector sInstance = new GameInputInjector();

    private final List<InjectedEvent> mInjected = new ArrayList<>();
    private final List<TouchMonitor> mMonitors = new ArrayList<>();
    private volatile boolean mSupported;

    private GameInputInjector() {
    }

    public static GameInputInjector getInstance() {
        return sInstance;
    }

    public boolean isSupported() {
        return mSupported;
    }

    /** Set by the run: whether this device's framework supports injection. */
    public void setSupported(boolean supported) {
        mSupported = supported;
    }

    public boolean injectMotionEvent(MotionEvent event, int mode) {
        if (!mSupported) {
            return false;
        }
        synchronized (mInjected) {
            mInjected.add(new InjectedEvent(event.getActionMasked(), event.getX(), event.getY(), mode));
        }
        return true;
    }

    public void registerTouchMonitor(TouchMonitor monitor) {
        synchronized (mMonitors) {
            if (!mMonitors.contains(monitor)) {
                mMonitors.add(monitor);
            }
        }
    }

    public void unregisterTouchMonitor(TouchMonitor monitor) {
        synchronized (mMonitors) {
            mMonitors.remove(monitor);
        }
    }

    /** The user touched the screen: every monitor sees the event. */
    public void dispatchUserTouch(MotionEvent event) {
        List<TouchMonitor> monitors;
        synchronized (mMonitors) {
            monitors = new ArrayList<>(mMonitors);
        }
        for (TouchMonitor monitor : monitors) {
            monitor.onTouch(event);
        }
    }

    public List<InjectedEvent> getInjectedEvents() {
        synchronized (mInjected) {
            return new ArrayList<>(mInjected);
        }
    }

    public void clearInjectedEvents() {
        synchronized (mInjected) {
            mInjected.clear();
        }
    }
}
