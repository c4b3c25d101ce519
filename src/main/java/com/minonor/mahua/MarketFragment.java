/*
 * Hosts one web page whose URL arrives through newInstance's arguments. onCreateView wires the
 * bridge client and forwards progress to the MarketWebView. onPause and onResume decide when to
 * reload, and onKeyDown walks the page history. onActivityResult turns a camera, gallery or scan
 * result into a javascript callback. It reads the callback name, token and temp file fields held
 * on the MarketWebView.
 */
package com.minonor.mahua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.client.android.Intents;
import com.minonor.mahua.jsscope.MarketJsScope;
import com.minonor.mahua.jsscope.bean.CallbackBean;
import com.minonor.mahua.jsscope.method.Webview;
import com.minonor.mahua.jsscope.util.InjectedChromeClient;
import com.minonor.mahua.widget.MarketWebView;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The shop page: a MarketWebView carrying the android_obj bridge. Coming back to the screen
 * reloads the page, unless needRefresh was set false for an activity started for a result.
 */
public class MarketFragment extends RxFragment {
    /**
     * onResume resets it to true, so setting it false skips a single reload only.
     */
    public boolean needRefresh = true;

    private MarketWebView mMwv;
    /**
     * Set on the first pause and never cleared, so the onResume right after creation does not
     * reload.
     */
    private boolean mPaused;

    public static MarketFragment newInstance(String url) {
        MarketFragment fragment = new MarketFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMwv = (MarketWebView) inflater.inflate(R.layout.fragment_market, container, false);
        // The web view keeps a back reference to this fragment.
        mMwv.mFragment = this;
        mMwv.getSettings().setJavaScriptEnabled(true);
        mMwv.getSettings().setDomStorageEnabled(true);
        mMwv.setWebViewClient(new WebViewClient());
        // The anonymous subclass keeps the script injection done in super.onProgressChanged and
        // also hands progress to the MarketWebView.
        mMwv.setWebChromeClient(new InjectedChromeClient("android_obj", MarketJsScope.class) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mMwv.onProgressChanged(newProgress);
            }
        });
        mMwv.loadUrl(getArguments().getString("url"));
        return mMwv;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPaused && needRefresh) {
            mMwv.reload();
        }
        needRefresh = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    /**
     * Fragment has no such callback, so the host activity has to forward key presses here. True
     * means a back step in page history consumed the key; false leaves it to the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mMwv.canGoBack()) {
            mMwv.goBack();
            return true;
        }
        return false;
    }

    /**
     * Answers the page on the MarketWebView's callBackFuncName: the picture of selectPhoto
     * (Base64, with its token and filename) or the text of codeScan; status fail when cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes get no page callback at all.
        if (requestCode != Webview.CAMERA_CODE && requestCode != Webview.GALLERY_CODE
                && requestCode != Webview.REQUEST_CODE_SCAN) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Starts as fail, so a cancel, a missing intent or an IOException all reach the page as
        // fail.
        params.put("status", "fail");
        // The camera case is accepted with null data because its picture is read from
        // tempFilePath, not from the intent.
        if (resultCode == Activity.RESULT_OK && (data != null || requestCode == Webview.CAMERA_CODE)) {
            try {
                if (requestCode == Webview.REQUEST_CODE_SCAN) {
                    params.put("result", data.getStringExtra(Intents.Scan.RESULT));
                } else {
                    // readAll closes either stream. For example, a 3-byte file becomes a
                    // 4-character NO_WRAP Base64 string with no line breaks.
                    InputStream in = requestCode == Webview.CAMERA_CODE
                            ? new FileInputStream(mMwv.tempFilePath)
                            : getActivity().getContentResolver().openInputStream(data.getData());
                    params.put("token", mMwv.token);
                    params.put("filename", mMwv.tempFileName);
                    params.put("data", Base64.encodeToString(readAll(in), Base64.NO_WRAP));
                }
                params.put("status", "success");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        CallbackBean bean = new CallbackBean();
        bean.callBackName = mMwv.callBackFuncName;
        bean.callBackParams = JsonUtils.objectToJson(params);
        // params is serialized to a JSON string and then nested inside the bean's JSON. The page
        // therefore receives callBackParams as a string it must parse again.
        mMwv.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The finally block closes the stream even when
     * reading throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
