package com.ellelor.apimonitor.bean;

/**
 * Network the device was on when a monitored call ran.
 */
public enum NetState {
    NOT_CONNECTED,
    UNKNOWN,
    ETHERNET,
    WIFI,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    MOBILE_5G
}
