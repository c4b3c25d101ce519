/*
 * Hosts one MarketFragment for the address in the AccessUrl extra and routes the back key through
 * it first. When the fragment does not consume back, a non-root screen uses the default handling.
 * The root screen, flagged by the IsRootActivity extra, closes only on a second press within two
 * seconds, which also ends the process.
 */
package com.minonor.mahua;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.minonor.mahua.jsscope.util.AndroidBug5497Workaround;

import java.util.Timer;
import java.util.TimerTask;

public class WebFragmentActivity extends BaseActivity {
    boolean isRootActivity = false;
    String url;
    /**
     * Static, so the pending-exit state is shared by every instance; a Timer clears it 2000 ms
     * after the first press.
     */
    private static boolean isExit;

    @Override
    protected void initVariables() {
        url = getIntent().getStringExtra("AccessUrl");
        isRootActivity = getIntent().getBooleanExtra("IsRootActivity", false);
        super.initVariables();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web_fragment;
    }

    @Override
    protected void initViews() {
    }

    public void adjustWebviewTop(boolean isEffected) {
        // Writes a static field on AndroidBug5497Workaround, so the value is shared rather than
        // kept per activity.
        AndroidBug5497Workaround.isEffected = isEffected;
    }

    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        AndroidBug5497Workaround.assistActivity(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, MarketFragment.newInstance(url));
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MarketFragment marketFragment = (MarketFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            // When the fragment handled back, the activity does nothing further and returns false.
            if (marketFragment.onKeyDown(keyCode, event)) {
                return false;
            }
            if (!isRootActivity) {
                return super.onKeyDown(keyCode, event);
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            AppToast.showToast(com.minonor.mahua.R.string.double_click_exit);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // Second press inside the window: finish the screen, then System.exit(0) ends the
            // whole process.
            finish();
            System.exit(0);
        }
    }
}
