package com.ellelor.apimonitor.bean;

/**
 * Request tag: a request tagged STOP_REPORT is monitored but not reported.
 */
public enum ApiMonitorTag {
    STOP_REPORT
}
