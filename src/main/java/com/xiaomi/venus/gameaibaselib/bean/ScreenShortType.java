package com.xiaomi.venus.gameaibaselib.bean;

/**
 * What to capture of a game: the whole screen of the game's layer (package and window layer name).
 */
public class ScreenShortType {

    public enum Type {
        SCREEN,
        BUFF_SIZE
    }

    private final Type type;
    private final String packageName;
    private final String layerId;

    private ScreenShortType(Type type, String packageName, String layerId) {
        this.type = type;
        this.packageName = packageName;
        this.layerId = layerId;
    }

    public static ScreenShortType createScreenType(String packageName, String layerId) {
        return new ScreenShortType(Type.SCREEN, packageName, layerId);
    }

    public static ScreenShortType createBuffSizeType(String packageName) {
        return new ScreenShortType(Type.BUFF_SIZE, packageName, null);
    }

    public Type getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLayerId() {
        return layerId;
    }
}
