/*
 * Turns a URL into an Intent chosen by its scheme and launches it. handleWebViewIntent picks the
 * action; canResolveIntent and getResolveIntent ask the package manager for a matching activity.
 * jumpByUrl combines them: it adds task flags and optional launch options from
 * SmallWindowSecurityCenterUtils, then starts the activity. jumpByUrl returns true only when
 * startActivity returns without an exception.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class IntentUriHelper {

    private static final String TAG = "IntentUriHelper";

    /**
     * TEL and SMSTO are compared case-insensitively against Uri.getScheme(), which has no "://"
     * suffix.
     */
    public final class Scheme {
        public static final String HTTP = "http://";
        public static final String HTTPS = "https://";
        // smsto:
        public static final String SMSTO = "smsto";
        // tel:
        public static final String TEL = "tel";
    }

    /**
     * Mapping: tel gives a privileged call intent for the telecom package, and smsto gives
     * ACTION_SENDTO. calendar with host event gives ACTION_INSERT, while any other calendar host
     * gives null. Every other scheme gives a browsable ACTION_VIEW. For example, "smsto:123"
     * yields ACTION_SENDTO with that URI. An empty url gives null. "calendar" is matched
     * case-sensitively.
     */
    public static Intent handleWebViewIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        Intent intent;
        if (Scheme.TEL.equalsIgnoreCase(scheme)) {
            // 通话
            intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
            intent.setPackage("com.android.server.telecom");
        } else if (Scheme.SMSTO.equalsIgnoreCase(scheme)) {
            // 短信
            intent = new Intent(Intent.ACTION_SENDTO, uri);
        } else if (TextUtils.equals(scheme, "calendar")) {
            String host = uri.getHost();
            if (TextUtils.equals("event", host)) {
                // 添加日历事件
                intent = new Intent(Intent.ACTION_INSERT, uri);
            } else {
                intent = null;
            }
        } else if ("http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        return intent;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        // With flags 0 no extra match filter is applied. A null ResolveInfo means no activity
        // handles the intent.
        ResolveInfo resolveInfo = context.getApplicationContext().getPackageManager().
                resolveActivity(intent, 0);
        return resolveInfo != null;
    }

    public static ResolveInfo getResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        ResolveInfo resolveInfo = context.getApplicationContext().getPackageManager().
                resolveActivity(intent, 0);
        return resolveInfo;
    }

    public static boolean jumpByUrl(Context context, String url, boolean newTask, int type) {
        Intent intent = handleWebViewIntent(context, url);
        if (intent == null) {
            return false;
        }
        // Above API 29, newTask adds CLEAR_TOP to NEW_TASK. At 29 and below only NEW_TASK is added
        // and newTask has no effect. NEW_TASK is set in both cases, which starting from a
        // non-activity context requires.
        if (Build.VERSION.SDK_INT > 29) {
            int newTaskFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
            if (newTask) {
                newTaskFlag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
            intent.addFlags(newTaskFlag);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ResolveInfo resolveInfo = getResolveIntent(context, intent);
        if (resolveInfo != null) {
            try {
                ActivityOptions options = null;
                // A type of -1 selects the overload without a type argument. The package name
                // comes from activityInfo and falls back to resolvePackageName.
                if (type == -1) {
                    options = SmallWindowSecurityCenterUtils.getActivityOptions(context,
                            resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName :
                                    resolveInfo.resolvePackageName);
                }else{
                    options = SmallWindowSecurityCenterUtils.getActivityOptions(context,
                            resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName :
                                    resolveInfo.resolvePackageName,type);
                }
                // Without options the activity starts with default options. An exception from
                // either start is logged and the method falls through to false.
                if (options != null) {
                    context.startActivity(intent, options.toBundle());
                    return true;
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                LogUtils.d(TAG, e.toString());
            }
        }
        return false;
    }
}
