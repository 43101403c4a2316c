/*
 * Holds one team-side int behind synchronized accessors, starting at 0 and reset to 0 by release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

public class GameTeamSideEngin {
    private int teamSide = 0;

    public synchronized int getTeamSide() {
        return teamSide;
    }

    public synchronized void setTeamSide(int teamSide) {
        this.teamSide = teamSide;
    }

    public synchronized void release() {
        teamSide = 0;
    }
}
