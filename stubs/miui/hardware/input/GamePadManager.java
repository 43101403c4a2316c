/*
 * Stand-in for the phone OS's hidden gamepad service (system service "gamepad", reached by
 * EasyFire through reflection): it injects MotionEvents into the game as gamepad touches. Here
 * nothing reaches a game: each injected event is recorded (a copy) so a run can read it back. A
 * run installs it as the "gamepad" system service, as the phone would provide it.
 */
package miui.hardware.input;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GamePadManager {
    private final List<MotionEvent> mInjectedEvents = new ArrayList<>();

    public synchronized void injectMotionEvent(MotionEvent event) {
        mInjectedEvents.add(MotionEvent.obtain(event));
    }

    public synchronized List<MotionEvent> getInjectedEvents() {
        return new ArrayList<>(mInjectedEvents);
    }
}
