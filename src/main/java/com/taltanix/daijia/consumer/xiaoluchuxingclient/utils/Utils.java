/*
 * Decides whether the app counts as backgrounded by finding its own process among the running
 * ones.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

    /**
     * True unless the app's process is the foreground one.
     */
    public static boolean isRunningInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)) {
                    // Any importance other than FOREGROUND, such as visible or cached, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no process list, or no entry named after the package, the app is treated as
        // backgrounded.
        return true;
    }
}
