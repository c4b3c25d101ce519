/*
 * WebView with a thin horizontal progress bar laid over its top edge and zoom controls enabled.
 * The bar is a child view placed with AbsoluteLayout parameters. onScrollChanged moves it to the
 * scroll offset so it stays at the top of the visible area, and onProgressChanged shows, updates
 * or hides it.
 */
package com.minonor.mahua.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.minonor.mahua.MarketFragment;
import com.minonor.mahua.R;

public class MarketWebView extends WebView{
    private ProgressBar progressbar;

    public MarketFragment mFragment;

    public String token;

    public String callBackFuncName;

    public String tempFilePath;
    public String tempFileName;

    public MarketWebView(Context context) {
        this(context,null);
    }

    public MarketWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 2 pixels high, placed at x 0 and y 0 inside the WebView's content.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,2,0,0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);

        WebSettings webViewSettings = getSettings();
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // LayoutParams here is the AbsoluteLayout type that WebView inherits, which matches the
        // params set in the constructor.
        LayoutParams ll = (LayoutParams) progressbar.getLayoutParams();
        ll.x = l;
        ll.y = t;
        progressbar.setLayoutParams(ll);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Expects a value from 0 to 100. A value of 100 hides the bar; any other value makes it
     * visible and sets that progress.
     */
    public void onProgressChanged(int newProgress) {
        if (newProgress == 100) {
            progressbar.setVisibility(GONE);
        }
        else {
            if (progressbar.getVisibility() == GONE)
                progressbar.setVisibility(VISIBLE);
            progressbar.setProgress(newProgress);
        }
    }
}
