package com.braterio.app.main.webfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.braterio.app.R;
import com.braterio.app.js.FJ;

/**
 * A web page in a WebView with the FBDownloader bridge. Each subclass names its url and the script
 * run when a page finishes; a page's full-screen video is reported through FullScreenListener.
 */
public abstract class WebBaseFragment extends Fragment {
    protected String jscode, url;
    protected FrameLayout flWeb;
    protected WebView webView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullScreenListener fullScreenListener;

    protected abstract void initJscode();

    protected abstract void initUrl();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initJscode();
        initUrl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        flWeb = view.findViewById(R.id.fl_web);
        webView = view.findViewById(R.id.web_view);
        initWebView();
        webView.loadUrl(url);
        return view;
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts call window.FBDownloader.processVideo / processImg.
        webView.addJavascriptInterface(new FJ(getActivity()), "FBDownloader");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(jscode)) {
                    view.loadUrl(jscode);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Also called for pages that change their address without a new load.
                onUrlChanged(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The page's full-screen video covers the page until it is hidden again.
                customView = view;
                customViewCallback = callback;
                flWeb.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fullScreenListener.onFullScreen(0);
            }

            @Override
            public void onHideCustomView() {
                if (customView == null) {
                    return;
                }
                flWeb.removeView(customView);
                customView = null;
                customViewCallback.onCustomViewHidden();
                fullScreenListener.onFullScreen(1);
            }
        });
    }

    /**
     * The address shown in the WebView changed. Subclasses that care about the page override it.
     */
    protected void onUrlChanged(String url) {
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * Loads the fragment's start page again. A fragment restored with its activity has no view yet;
     * onCreateView loads the page then.
     */
    public void startLoading() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void goback() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public interface FullScreenListener {
        void onFullScreen(int tag);
    }
}
