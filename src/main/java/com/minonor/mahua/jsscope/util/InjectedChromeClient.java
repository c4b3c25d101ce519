/*
 * At construction, reflection builds a map from method name plus argument count to Method, and the
 * same names go into a small script. mIsInjected ties injection to page progress, so each new page
 * gets the script once. onJsPrompt checks the message and turns each JSON argument into the Java
 * parameter type with Gson. It then invokes the static method with the WebView as the first
 * argument.
 */
package com.minonor.mahua.jsscope.util;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lets the page call injectedName.method(args...) for each public static method of injectedCls
 * whose first parameter is a WebView, without addJavascriptInterface: a script injected as the
 * page loads turns each call into prompt({"obj", "func", "args"}), answered in onJsPrompt with the
 * method's return value.
 */
public class InjectedChromeClient extends WebChromeClient {
    private static final String TAG = "InjectedChromeClient";
    private static final Gson GSON = new Gson();

    private final String mInjectedName;
    /**
     * Keyed by name, a colon and the page-side argument count. For example, m(WebView, String,
     * int) is stored as "m:2", so only one overload per argument count is kept.
     */
    private final Map<String, Method> mMethods = new HashMap<>();
    private final String mPreloadJs;
    private boolean mIsInjected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        Set<String> names = new LinkedHashSet<>();
        // getMethods returns only public methods, inherited ones included, so non-public statics
        // are never exposed.
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
                mMethods.put(method.getName() + ":" + (types.length - 1), method);
                names.add("'" + method.getName() + "'");
            }
        }
        // The script returns early when window already has the name, so a second load on one page
        // changes nothing. Each stub's arguments go through JSON.stringify, and prompt's answer
        // becomes the stub's return value.
        mPreloadJs = "javascript:(function(){if(window." + injectedName + ")return;var o={};["
                + String.join(",", names) + "].forEach(function(f){o[f]=function(){return prompt("
                + "JSON.stringify({obj:'" + injectedName + "',func:f,args:Array.prototype.slice.call(arguments)}));};});"
                + "window." + injectedName + "=o;})()";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // a new page starts low: inject once it has a document
        if (newProgress <= 25) {
            mIsInjected = false;
        } else if (!mIsInjected) {
            // For example: progress 10 resets the flag, 30 injects, 80 skips, and the next page at
            // 10 resets it again.
            view.loadUrl(mPreloadJs);
            mIsInjected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JsonObject call;
        try {
            // A prompt that isn't a JSON object, such as an ordinary page prompt, is left to the
            // default handling.
            call = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // A JSON object without obj, or naming another object, is left to the default handling
        // too.
        if (!call.has("obj") || !mInjectedName.equals(call.get("obj").getAsString())) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JsonArray args = call.getAsJsonArray("args");
        // The lookup uses the page's argument count, so too few or too many arguments find no
        // method.
        Method method = mMethods.get(call.get("func").getAsString() + ":" + args.size());
        if (method == null) {
            Log.w(TAG, "no such method: " + message);
            // cancel makes prompt return null in the page.
            result.cancel();
            return true;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        // The WebView takes slot 0 and page arguments fill from slot 1. The key matched
        // args.size(), so the array length fits.
        values[0] = view;
        try {
            for (int i = 0; i < args.size(); i++) {
                // A JSON value that Gson can't turn into the declared type throws and ends in
                // cancel.
                values[i + 1] = GSON.fromJson(args.get(i), types[i + 1]);
            }
            // The receiver is null because only static methods were registered.
            Object returned = method.invoke(null, values);
            // A void or null return gives the page an empty string. A null in the page therefore
            // means a missing method or a failed call.
            result.confirm(returned == null ? "" : String.valueOf(returned));
        } catch (Exception e) {
            Log.w(TAG, "call failed: " + message, e);
            result.cancel();
        }
        // Returning true marks the prompt as handled, so no dialog is shown.
        return true;
    }
}
