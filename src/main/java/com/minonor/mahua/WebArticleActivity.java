/*
 * Shows a fixed-title web page whose address comes from the url intent extra, with JavaScript and
 * DOM storage on and text zoom pinned at 100%. Its WebViewClient keeps links under that address
 * inside the view, sends other http links to an external viewer, and swaps failed loads for a
 * bundled offline page. A chrome client is given MarketJsScope under the name android_obj. The
 * back key walks page history before closing, while the back icon closes at once.
 */
package com.minonor.mahua;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonor.mahua.jsscope.MarketJsScope;
import com.minonor.mahua.jsscope.util.InjectedChromeClient;
import com.minonor.mahua.widget.MarketWebView;

public class WebArticleActivity extends BaseActivity {
    private MarketWebView mMwv;
    private String marketUrl;
    public String tempFilePath;
    public String tempFileName;
    public String token;
    public String callBackFuncName;
    private boolean isSetToken = false;

    @Override
    protected void initViews() {
        mMwv = findViewById(R.id.mwv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches consume the key, so back never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMwv.canGoBack()) {
                mMwv.goBack();
                return true;
            } else {
                finish();
                return true;
            }

        }
        return false;
    }

    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.tv_activity_title);
        title.setText("账号审核中");
        marketUrl = getIntent().getStringExtra("url");
        mMwv.getSettings().setTextZoom(100);
        mMwv.getSettings().setDomStorageEnabled(true);
        mMwv.getSettings().setJavaScriptEnabled(true);
        mMwv.loadUrl(marketUrl);
        mMwv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Prefix match: a link beginning with the starting address is loaded here, and
                // returning false lets the WebView continue with it.
                if (url.startsWith(marketUrl)) {
                    view.loadUrl(url);
                    return false;
                } else if (url.startsWith("file:///android_asset/nowifi.html")) {
                    return false;
                } else if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppToast.showToast(R.string.network_error);
                // The offline page is allowed by the check above, so this redirect is not itself
                // blocked.
                view.loadUrl("file:///android_asset/nowifi.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // InjectedChromeClient receives android_obj as the injected name and MarketJsScope as the
        // injected class, whose static methods include alert, relocation and execute.
        mMwv.setWebChromeClient(new MarketChromeClient("android_obj", MarketJsScope.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web_article;
    }

    public class MarketChromeClient extends InjectedChromeClient {

        public MarketChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }
    }
}
