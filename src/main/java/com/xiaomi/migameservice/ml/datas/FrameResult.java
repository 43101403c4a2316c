/*
 * Mutable per-frame record that pairs a frame index and timestamp with a scene label, a list of
 * number recognition results and a flag saying whether numbers were recognized. scene starts as
 * "unknown", and numberList stays null until setNumberList is called.
 */
package com.xiaomi.migameservice.ml.datas;

import java.util.ArrayList;

public class FrameResult {
    long index;
    long timestamp;
    String scene = "unknown";
    ArrayList<SingleNumberResult> numberList;
    boolean numRecognized = false;
    public FrameResult(long index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;

    }

    public ArrayList<SingleNumberResult> getNumberList() {
        return numberList;
    }

    /**
     * Keeps the caller's list by reference, so later changes made through either reference are
     * seen by both.
     */
    public void setNumberList(ArrayList<SingleNumberResult> numberList) {
        this.numberList = numberList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public boolean isNumRecognized() {
        return numRecognized;
    }

    public void setNumRecognized(boolean numRecognized) {
        this.numRecognized = numRecognized;
    }
}
