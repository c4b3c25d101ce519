package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.minonor.mahua.jsscope.bean.CallbackBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The page's side of the bridge: what the injected android_obj script sends through prompt. */
final class Page {
    static final String URL = "http://app.shop.example/mobile.html?from=android";
    static final String ANY_VERSION = "{\"android\":\"1\",\"iOS\":\"1\"}";

    /** Opens the shop screen on URL, as openNewView (root false) or the splash (root true) does. */
    static ActivityController<WebFragmentActivity> open(boolean root) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebFragmentActivity.class)
                .putExtra("AccessUrl", URL).putExtra("IsRootActivity", root);
        return Robolectric.buildActivity(WebFragmentActivity.class, intent).setup();
    }

    /** android_obj.func(args...); returns what the prompt answers, null when cancelled. */
    static String call(WebView webView, String func, String... args) {
        String call = new Gson().toJson(Map.of("obj", "android_obj", "func", func, "args", args));
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "http://app.shop.example/", call, "", result));
        return answer[0];
    }

    /** android_obj.execute("Webview", method, params, callBackName, any version). */
    static String execute(WebView webView, String method, String params, String callBackName) {
        return call(webView, "execute", "Webview", method, params, callBackName, ANY_VERSION);
    }

    /** The params of the last javascript:minonor.callBack(...) the page got, for callBackName. */
    static Map<String, String> lastCallback(WebView webView, String callBackName) {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:minonor.callBack(";
        assertTrue(url, url.startsWith(prefix));
        CallbackBean bean = new Gson().fromJson(url.substring(prefix.length(), url.length() - 1), CallbackBean.class);
        assertEquals(callBackName, bean.callBackName);
        return JsonUtils.jsonToMap(bean.callBackParams);
    }
}
