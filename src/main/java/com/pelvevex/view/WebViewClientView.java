/*
 * Decides for each navigation whether the WebView loads it. Redirects return ViewUtils.notWeb with
 * true. Other links that notWeb flags open in another browser and are consumed; the rest take the
 * default handling.
 */
package com.pelvevex.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.utils.ViewUtils;

public class WebViewClientView extends WebViewClient {
    private final Context context;

    public WebViewClientView(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (request.isRedirect()) {
            return ViewUtils.notWeb(context, url.toString(), true);
        }
        if (ViewUtils.notWeb(context, url.toString(), false)) {
            ReplaceTo.openOtherBrowser(context, url.toString(), false);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
