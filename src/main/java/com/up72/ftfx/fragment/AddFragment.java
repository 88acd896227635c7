/*
 * Shows a server page in a WebView; its address is a fixed prefix followed by the logged-in user's
 * id, read from the file cache under "KEY_USER". The fragment registers itself with the page's
 * JavaScript as "android", so the page can call goBack, getWebAppBack and toWebViewActivity. Links
 * with the same scheme, host and port stay in this view, while any other URL opens a separate web
 * view through RouteManager. While the view has history, the back key is handed to the page's own
 * webBack().
 */
package com.up72.ftfx.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.up72.ftfx.R;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.utils.FileCache;

public class AddFragment extends BaseFragment {
    private static final String PAGE_URL = "http://service.example:9292/jsp/app/customer/do.jsp?method=add&salesMemberId=";

    private UserModel userModel;

    private WebView webview;

    @Override
    protected int getContentView() {
        return R.layout.fragment_add;
    }


    @SuppressLint("JavascriptInterface")
    @Override
    protected void init(View view) {
        webview = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // The cached user has to exist here, because its id completes the page address loaded at
        // the end of this method.
        userModel = (UserModel) FileCache.readObject(getActivity(), "KEY_USER");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        //参数2-为JS中全局对象，参数1-为全局对象所对相应的java对象
        webview.addJavascriptInterface(this, "android");

        //设置JS可用
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPageOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    RouteManager.getInstance().toWebView(getActivity(), "", url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading("正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cancelLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
            }
        });
        webview.loadUrl(PAGE_URL + userModel.getId());
    }

    /**
     * Compares scheme, host and port only, ignoring path and query. Uri.getPort returns -1 when a
     * URL has no explicit port, so a link to the same host without the base's port counts as
     * foreign and opens elsewhere. A null URL is also foreign.
     */
    private static boolean isPageOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(PAGE_URL);
        Uri target = Uri.parse(url);
        return base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Called by page script on the JavaScript bridge thread, so the WebView work is posted to the
     * UI thread. With no history left, it closes the whole Activity.
     */
    @JavascriptInterface
    public void goBack() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Only code "1" clears the history, after which canGoBack is false and the back key falls
     * through to the default handling.
     */
    @JavascriptInterface
    public void getWebAppBack(String code) {
        if (code.equals("1")) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.clearHistory();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoading();
        // Child views are removed and the WebView destroyed, so its resources go with the
        // fragment.
        webview.removeAllViews();
        webview.destroy();
    }

    @JavascriptInterface
    public void toWebViewActivity(String url) {
        RouteManager.getInstance().toWebView(getActivity(), "", url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back press first dismisses the loading dialog; the key is consumed only when the
        // WebView has history to go back through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLoading();
            if (webview != null) {
                if (webview.canGoBack()) {
                    // let the page handle its own back navigation
                    webview.loadUrl("javascript:webBack()");
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
