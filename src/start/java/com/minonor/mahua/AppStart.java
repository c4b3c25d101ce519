/*
 * Runs under Robolectric as a JUnit method, but works as a walkthrough. start resolves the
 * launcher intent and builds each screen. waitForNext drives the main looper until one of three
 * things happens: an explicit next intent appears, the activity finishes, or a web screen settles.
 * show then prints and pictures what it saw, and the loop ends when waitForNext returns null.
 */
package com.minonor.mahua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README), not part of the test run: MyApplication, then the manifest's
 * launcher activity, following each screen that starts the next, with the splash timer running
 * for real. Prints each screen and saves a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage reads the manifest's launcher entry. Null means there is no
        // launcher activity, and the loop never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        while (intent != null) {
            // Only intents with a component reach this line, since waitForNext skips those without
            // one.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so work scheduled in
            // onCreate is already pending.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = waitForNext(activity);
            show(activity, intent);
        }
    }

    /** Lets the screen run up to 10 s; the intent it started, or null. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // 100 rounds with a 100 ms sleep each give the 10 s limit.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are printed by their action and skipped.
            while (next != null && next.getComponent() == null) {
                System.out.println("  asks: " + next.getAction());
                next = shadowOf(activity).getNextStartedActivity();
            }
            // && binds tighter than ||, so a started intent returns at once. A finishing activity
            // ends the wait only after the first round has idled once.
            if (next != null || activity.isFinishing() && i > 0) {
                return next;
            }
            // A screen holding the mwv web view that has started nothing after one round counts as
            // the last screen.
            if (activity.findViewById(R.id.mwv) != null && i > 0) {
                return null;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity, Intent next) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        if (activity.getIntent().getExtras() != null) {
            for (String key : activity.getIntent().getExtras().keySet()) {
                System.out.println("  extra " + key + " = " + activity.getIntent().getExtras().get(key));
            }
        }
        WebView webView = activity.findViewById(R.id.mwv);
        if (webView != null) {
            System.out.println("  loaded: " + shadowOf(webView).getLastLoadedUrl());
        }
        if (next != null) {
            System.out.println("  starts: " + next.getComponent().getClassName());
        }
        View decor = activity.getWindow().getDecorView();
        // The decor can measure 0 before layout, and createBitmap rejects a 0 size, so each side
        // is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file name is the simple class name, so two visits to the same class keep only the
        // later picture.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
