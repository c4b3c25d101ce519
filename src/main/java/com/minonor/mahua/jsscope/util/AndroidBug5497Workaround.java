package com.minonor.mahua.jsscope.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.minonor.mahua.jsscope.method.Webview;

/**
 * In full screen the window does not resize for the soft keyboard. While isEffected, the content
 * moves up by the keyboard's height when it shows; it comes back when the keyboard hides or
 * isEffected is switched off.
 */
public class AndroidBug5497Workaround {
    public static boolean isEffected = false;

    private final Activity mActivity;
    private final View mChildOfContent;
    private boolean mMoved;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        mActivity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                int fullHeight = mChildOfContent.getRootView().getHeight();
                // a difference of over a quarter of the screen is the keyboard
                boolean keyboardShown = fullHeight - (r.bottom - r.top) > fullHeight / 4;
                boolean move = isEffected && keyboardShown;
                if (move != mMoved) {
                    mMoved = move;
                    Webview.possiblyResizeChildOfContent(mActivity, move);
                }
            }
        });
    }
}
