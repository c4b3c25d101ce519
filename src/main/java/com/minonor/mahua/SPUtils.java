/*
 * Opens the private "mahua" preferences through the application context, so any Context may be
 * passed to init.
 */
package com.minonor.mahua;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences("mahua", Context.MODE_PRIVATE);
    }
}
