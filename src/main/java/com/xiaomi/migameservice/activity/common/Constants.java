/*
 * Holds one shared string constant, TRANS_FLAG_1, for other classes to reference.
 */
package com.xiaomi.migameservice.activity.common;

public class Constants {
    public static final String TRANS_FLAG_1 = "trans_flag_1";

}
