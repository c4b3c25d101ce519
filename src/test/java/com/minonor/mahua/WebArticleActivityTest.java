/*
 * Checks WebArticleActivity, which shows a titled page with a back button and loads the url extra
 * in its web view. Tests cover the title and settings, and which links stay in the web view and
 * which go to a browser. They also cover the offline page after a load error, and Back going
 * through history before closing. setUp inits AppToast because the error test reads a toast.
 */
package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonor.mahua.widget.MarketWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebArticleActivityTest {
    /**
     * The page the activity is opened with; a link to it with a query stays in the web view.
     */
    private static final String URL = "http://app.shop.example/audit.html";
    /**
     * The bundled offline page; it is loaded after a load error, and links to it are not handed to
     * a browser.
     */
    private static final String NO_WIFI = "file:///android_asset/nowifi.html";

    private WebArticleActivity activity;
    private MarketWebView webView;

    @Before
    public void setUp() {
        AppToast.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebArticleActivity.class).putExtra("url", URL);
        activity = Robolectric.buildActivity(WebArticleActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.mwv);
    }

    @Test
    public void showsTheTitleAndLoadsTheUrlWithTheBridge() {
        assertEquals("账号审核中", ((TextView) activity.findViewById(R.id.tv_activity_title)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_back)).getDrawable());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // alert through this activity's bridge returns an empty string.
        assertEquals("", Page.call(webView, "alert", "审核中"));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsSiteLinksAndOpensOthersInTheBrowser() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the web view handles the link itself, and the client has also loaded it.
        assertFalse(client.shouldOverrideUrlLoading(webView, URL + "?step=2"));
        assertEquals(URL + "?step=2", shadowOf(webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, NO_WIFI));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link elsewhere returns true and is opened with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://news.example/a.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://news.example/a.html"), browser.getData());
    }

    @Test
    public void aLoadErrorShowsTheOfflinePage() throws IOException {
        // the activity reads neither the request nor the error
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> false);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, null);

        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(NO_WIFI, shadowOf(webView).getLastLoadedUrl());
        // The first byte read is positive, so the asset exists and is not empty.
        assertTrue(activity.getAssets().open("nowifi.html").read() > 0);
    }

    @Test
    public void backGoesBackInTheHistoryThenCloses() {
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "?step=2");
        // onKeyDown is called directly; with two history entries it goes back once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second Back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
