/*
 * Debounces a hand-side value: setHandSide buffers readings that differ from the current value and
 * switches only once the last ten buffered readings agree. Any reading equal to the current value
 * empties the buffer.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

import java.util.ArrayList;
import java.util.List;

public class GameHandSideEngin {
    private final List<Integer> handSideList = new ArrayList<>();
    private int handSide = 0;

    private static final int CHECK_COUNT = 10;

    public GameHandSideEngin() {

    }

    public int getHandSide() {
        return handSide;
    }

    public void setHandSide(int handSide) {
        if (this.handSide == handSide) {
            handSideList.clear();
            return;
        }

        handSideList.add(handSide);

        // only switch once the last CHECK_COUNT readings all agree
        if (handSideList.size() > CHECK_COUNT) {
            handSideList.remove(0);

            int firstValue = handSideList.get(0);
            for (Integer item : handSideList) {
                if (firstValue != item)
                    return;
            }

            this.handSide = firstValue;
        }
    }

    public synchronized void release() {
        // Resets only the value; buffered readings stay.
        handSide = 0;
    }
}
