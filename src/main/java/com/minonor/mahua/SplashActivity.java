/*
 * Launch screen that initialises the toast and preference helpers, asks for location and audio
 * permissions when any of them is missing, starts crash reporting and a location lookup, and after
 * three seconds opens the web home screen and finishes itself. The timer subscription is the state
 * shared across callbacks: doOnCreate creates it and onDestroy cancels it, so a splash destroyed
 * early never jumps.
 */
package com.minonor.mahua;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.minonor.mahua.jsscope.BDLocationHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SplashActivity extends BaseActivity {
    private final int GOTO_GUIDANCE = 0;
    private final int GOTO_MAIN_ACTIVITY = 1;

    /**
     * Stays -1 until doOnCreate sets it; jump only acts on GOTO_MAIN_ACTIVITY, so any other value
     * makes the timer do nothing.
     */
    private int target = -1;
    private Subscription mTimer;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void doOnCreate() {
        AppToast.init(getApplication());
        SPUtils.init(this);
        if (ContextCompat.checkSelfPermission(mApplication,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mApplication,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mApplication,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so startup continues below without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(SplashActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.RECORD_AUDIO},
                    1);
            // True when fine location was refused before without "don't ask again", so the toast
            // explains a repeated prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(SplashActivity.this, "程序需要获取这些权限！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Permits every operation on the main thread, such as network and disk access, from here
        // on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        BDLocationHelper.getLocation(mApplication);
        target = GOTO_MAIN_ACTIVITY;
        // Observable.timer emits once after 3000 ms on RxJava's computation scheduler by default,
        // so jump runs off the main thread.
        mTimer = Observable.timer(3000, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                jump();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mTimer.unsubscribe();
        super.onDestroy();
    }

    private void gotoHomeActivity() {
        Intent intent = new Intent(getBaseContext(), WebFragmentActivity.class);
        // Latitude and longitude are read when the timer fires, so the URL carries whatever the
        // application object holds three seconds after the lookup began.
        intent.putExtra("AccessUrl", "http://app.shop.example/mobile.html?from=android&lx=" + mApplication.latitude + "&ly=" + mApplication.longitude);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IsRootActivity", true);
        startActivity(intent);
        overridePendingTransition(com.minonor.mahua.R.anim.slide_in_right, com.minonor.mahua.R.anim.slide_out_left);
        finish();
    }

    private void jump() {
        switch (target) {
            case GOTO_MAIN_ACTIVITY:
                gotoHomeActivity();
                break;
        }
    }

    @Override
    protected boolean needFullscreen() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
