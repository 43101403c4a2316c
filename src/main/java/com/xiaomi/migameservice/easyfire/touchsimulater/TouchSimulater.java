package com.xiaomi.migameservice.easyfire.touchsimulater;

interface TouchSimulater {
    void click(int x, int y);
    void swipe(int startX, int startY, int endX, int endY, int duration);
}
