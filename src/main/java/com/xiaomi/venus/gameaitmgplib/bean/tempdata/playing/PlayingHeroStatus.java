/*
 * Immutable per-hero status: an id, an ultimate flag that may be null, an alive flag, and a
 * countdown value.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing;

public class PlayingHeroStatus {

    private final String id;
    /**
     * Boxed, so null can be stored and getUltra returns it unchanged. Unboxing it into a boolean
     * would throw on null.
     */
    private final Boolean ultra;
    private final boolean survive;
    private final int surviveCountDown;

    public PlayingHeroStatus(String id, Boolean ultra, boolean survive, int surviveCountDown) {
        this.id = id;
        this.ultra = ultra;
        this.survive = survive;
        this.surviveCountDown = surviveCountDown;
    }

    public String getId() {
        return id;
    }

    public Boolean getUltra() {
        return this.ultra;
    }

    public boolean isSurvive() {
        return this.survive;
    }

    public int getSurviveCountDown() {
        return this.surviveCountDown;
    }

}
