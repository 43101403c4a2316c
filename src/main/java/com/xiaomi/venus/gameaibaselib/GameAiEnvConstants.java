package com.xiaomi.venus.gameaibaselib;

/**
 * Network environment of the game-AI part. The server hosts are a setting: the system properties
 * venus.gameai.net.host and venus.gameai.gamecenter.host (scheme, host and port, no trailing
 * slash). Without them they point at the server stand-in on this machine.
 */
public class GameAiEnvConstants {

    public static final boolean NET_DEBUG_ENV = false;

    public static final String NET_HOST =
            System.getProperty("venus.gameai.net.host", "http://127.0.0.1:18400");

    public static final String NET_GAMECENTER_HOST =
            System.getProperty("venus.gameai.gamecenter.host", NET_HOST);
}
