/*
 * Every screen gets the same onCreate sequence and shapes it only through hooks. Only getLayoutRes
 * and initViews must be written; the others default to doing nothing.
 */
package com.minonor.mahua;

import android.os.Bundle;
import android.view.WindowManager;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: initVariables, full screen when asked, the layout, initViews, then
 * doOnCreate.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    protected MyApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class is
        // MyApplication.
        mApplication = (MyApplication) getApplication();
        initVariables();
        // initVariables has already run, so a subclass can decide on full screen from values it
        // set there.
        if (needFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutRes());
        initViews();
        // doOnCreate comes after initViews, so it can use the views found there.
        doOnCreate();
    }

    protected void initVariables() {
    }

    protected boolean needFullscreen() {
        return false;
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    protected void doOnCreate() {
    }
}
