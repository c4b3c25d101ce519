/*
 * Keeps the Application given to init in a static field, so any code can show a short toast by
 * resource id or text; init must run first.
 */
package com.minonor.mahua;

import android.app.Application;
import android.widget.Toast;

public class AppToast {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void showToast(int resId) {
        Toast.makeText(sApplication, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String message) {
        Toast.makeText(sApplication, message, Toast.LENGTH_SHORT).show();
    }
}
