/*
 * Returns the device OAID through IdentifierManager. When the device is unsupported or no value
 * comes back, it returns an empty string, so the result is never null.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.miui.deviceid.IdentifierManager;

public class IdentifierUtils {

    //当前Android系统中，MSA使用广告ID(OAID)以及应用临时ID(VAID)作为通用设备标识码
    //OAID:OAID改自GUID,替换了之前的硬件标识符IMEI、androidID,AAID标识依然保留。重置广告ID功能。开发者集成OAID后要支持这一功能。
    //VAID:同一个应用签名，应用保证提供给其包名下的所有客户端程序使用的标识一致
    public static String getOAID(Context context) {
        if (!IdentifierManager.isSupported()) {
            return "";
        }
        String oaid = IdentifierManager.getOAID(context);
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return "";
    }
}
