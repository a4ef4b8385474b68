/*
 * Hands out one shared ApiAdapter, which saves SharedPreferences edits with apply: the change is
 * visible in memory at once and written to disk in the background.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.utils;

import android.content.SharedPreferences;

public class ApiAdapterFactory {

    private static final ApiAdapter API_ADAPTER = new ApiAdapter();

    public static ApiAdapter getApiAdapter() {
        return API_ADAPTER;
    }

    public static class ApiAdapter {

        /**
         * Writes the edit in the background.
         */
        public void applyPreferenceChanges(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}
