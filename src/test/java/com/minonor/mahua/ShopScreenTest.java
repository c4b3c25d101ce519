/*
 * Checks the bridge calls and screen behaviour of WebFragmentActivity. It covers loading and
 * progress, opening and leaving screens, dialogs, dialing and location. It also covers moving
 * content above the keyboard, Back handling and reloading on return. Each test drives the page
 * with Page.execute or Page.call on the web view and reads effects through Robolectric shadows:
 * the last loaded URL, started intents, dialogs, toasts and the named callback. setUp inits
 * AppToast, because the Back test reads a toast, and then opens a root screen. The AddressBook
 * shadow makes Geocoder return the address set by SplashActivityTest.setLocation.
 */
package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minonor.mahua.widget.MarketWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashActivityTest.AddressBook.class)
public class ShopScreenTest {
    /**
     * Kept so tests can drive the lifecycle, as the reload test does with pause and resume.
     */
    private ActivityController<WebFragmentActivity> controller;
    private WebFragmentActivity activity;
    private MarketWebView webView;

    @Before
    public void setUp() {
        AppToast.init(RuntimeEnvironment.getApplication());
        open(true);
    }

    private void open(boolean root) {
        // root decides how Back behaves when the web view has no history: a root screen toasts an
        // exit hint, another screen finishes.
        controller = Page.open(root);
        activity = controller.get();
        webView = activity.findViewById(R.id.mwv);
    }

    private void pressBack() {
        // Both down and up are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsThePageWithJavaScriptAndShowsProgress() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(Page.URL, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The progress bar is the web view's first child.
        View progressBar = webView.getChildAt(0);

        // Progress below 100 shows the bar and also loads a javascript: URL that starts with a
        // window.android_obj check and names execute; progress 100 hides the bar.
        shadow.getWebChromeClient().onProgressChanged(webView, 50);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:(function(){if(window.android_obj)"));
        assertTrue(shadow.getLastLoadedUrl().contains("'execute'"));
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void openNewViewAnswersTheCallbackAndOpensAScreen() {
        // Page.execute returns the bridge method's return value as a string; openNewView returns
        // true, answers cb1, and starts a new screen with the URL in the AccessUrl extra.
        String answer = Page.execute(webView, "openNewView", "{\"NewURL\":\"http://app.shop.example/cart.html\"}", "cb1");

        assertEquals("true", answer);
        assertEquals("success", Page.lastCallback(webView, "cb1").get("status"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.shop.example/cart.html", next.getStringExtra("AccessUrl"));
    }

    @Test
    public void executeRefusesAnOldAppAndAnUnknownClass() {
        // The last argument is a version map asking for Android 99, which treats this app as too
        // old. execute then returns false, loads LL.callBack with failure for cb2, and starts
        // nothing.
        String answer = Page.call(webView, "execute", "Webview", "openNewView", "{\"NewURL\":\"x\"}", "cb2",
                "{\"android\":\"99\",\"iOS\":\"1\"}");
        assertEquals("false", answer);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:LL.callBack(") && url.contains("failure") && url.contains("cb2"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown class name Other also returns false, and pop is not carried out, so the
        // activity stays open.
        assertEquals("false", Page.call(webView, "execute", "Other", "pop", "{}", "cb3", Page.ANY_VERSION));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void popGotoNewUrlAndRelocation() {
        Page.execute(webView, "gotoNewURL", "{\"newURL\":\"http://app.shop.example/b.html\"}", "cb");
        // gotoNewURL loads the new URL in this same web view.
        assertEquals("http://app.shop.example/b.html", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).pushEntryToHistory(Page.URL);
        shadowOf(webView).pushEntryToHistory("http://app.shop.example/b.html");
        // relocation goes back once when the history holds two entries.
        Page.call(webView, "relocation");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        assertEquals("true", Page.execute(webView, "pop", "{}", "cb4"));
        assertEquals("success", Page.lastCallback(webView, "cb4").get("status"));
        // pop answers success and then finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmAnswersOnlyOnItsPositiveButtonAndAlertShows() {
        // An empty bTitle gives the positive button its default text.
        Page.execute(webView, "confirm", "{\"message\":\"删除吗？\",\"bTitle\":\"\"}", "cb5");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除吗？", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After idling, the last URL is still the page URL, so the negative button loaded no
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Page.URL, shadowOf(webView).getLastLoadedUrl());

        Page.execute(webView, "confirm", "{\"message\":\"付款吗？\",\"bTitle\":\"付款\"}", "cb6");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("付款", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle the main looper so any posted work runs before the callback is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", Page.lastCallback(webView, "cb6").get("status"));

        // alert takes only the message and shows it in a dialog.
        Page.call(webView, "alert", "已保存");
        assertEquals("已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void phoneCallOpensTheDialer() {
        // PhoneNo becomes a tel: Uri for ACTION_DIAL, which opens the dialer without placing a
        // call.
        Page.execute(webView, "phoneCall", "{\"PhoneNo\":\"4008001234\"}", "cb7");

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
        assertEquals("success", Page.lastCallback(webView, "cb7").get("status"));
    }

    @Test
    public void getLocationAnswersTheFixOrThePreviousValues() {
        // Grants location permissions, simulates a GPS location and sets the address the Geocoder
        // shadow returns.
        SplashActivityTest.setLocation(39.9, 116.4, "北京市东城区");
        Page.execute(webView, "getLocation", "{}", "cb8");
        Map<String, String> answer = Page.lastCallback(webView, "cb8");
        assertEquals("success", answer.get("status"));
        assertEquals("39.9", answer.get("latitude"));
        // The answer's key is spelled longtitude, and the test must use that same key.
        assertEquals("116.4", answer.get("longtitude"));
        assertEquals("北京市东城区", answer.get("address"));

        // With both location permissions denied, getLocation answers with the values held on
        // MyApplication, here latitude 1.5 set directly.
        MyApplication app = (MyApplication) activity.getApplication();
        app.latitude = 1.5;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Page.execute(webView, "getLocation", "{}", "cb9");
        assertEquals("1.5", Page.lastCallback(webView, "cb9").get("latitude"));
    }

    @Test
    public void adjustViewTopMovesTheContentAboveTheKeyboard() {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The root view's height is taken as the full window height.
        int height = content.getRootView().getHeight();
        assertEquals("true", Page.execute(webView, "adjustViewTop", "{}", "cb10"));
        // Half the height stays visible, so the content moves up by the hidden half. For a height
        // of 800, the top margin becomes 400 - 800 = -400.
        keyboard(content, height / 2);
        assertEquals(height / 2 - height, ((FrameLayout.LayoutParams) content.getLayoutParams()).topMargin);

        // After recoverViewTop, the same layout leaves the margin at 0.
        Page.execute(webView, "recoverViewTop", "{}", "cb11");
        keyboard(content, height / 2);
        assertEquals(0, ((FrameLayout.LayoutParams) content.getLayoutParams()).topMargin);
    }

    /** The keyboard leaves visibleHeight of the window. */
    private static void keyboard(View content, int visibleHeight) {
        // The display height is set to what stays visible, and then a global layout is dispatched
        // so the activity's listener measures again.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void backGoesBackInTheHistoryThenAsksBeforeExiting() {
        shadowOf(webView).pushEntryToHistory(Page.URL);
        shadowOf(webView).pushEntryToHistory("http://app.shop.example/b.html");
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, the first Back only toasts the exit hint and keeps the activity
        // open.
        shadowOf(webView).setCanGoBack(false);
        pressBack();
        assertEquals(activity.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // a second Back within 2 s finishes and calls System.exit(0), which would end the test JVM
    }

    @Test
    public void backClosesAScreenThatIsNotTheRoot() {
        // A non-root screen finishes on Back once its web view cannot go back.
        open(false);
        shadowOf(webView).setCanGoBack(false);
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackReloadsUnlessAnActivityWasStartedForAResult() {
        // A plain pause and resume reloads the page once.
        controller.pause().resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // codeScan starts an activity for a result, so the next resume skips the reload; the
        // resume after that reloads again.
        Page.execute(webView, "codeScan", "{}", "cb12");
        controller.pause().resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        controller.pause().resume();
        assertEquals(2, shadowOf(webView).getReloadInvocations());
    }
}
