package com.minonor.mahua;

import android.app.Application;

/**
 * Holds the phone's last location, filled by BDLocationHelper.
 */
public class MyApplication extends Application {
    public double latitude;
    public double longitude;
    public String address = "";
}
