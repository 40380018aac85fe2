package com.nordedex.facebooklite.helper

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * The page's "android" object. Help's styling script calls loadingCompleted once the page's styles
 * are in, which shows the page again after Help.onStart hid it in dark mode.
 */
class LoadingInterface(private val webView: WebView) {

    // Scripts call this on the page's thread, so the view is shown on the UI thread.
    @JavascriptInterface
    fun loadingCompleted() {
        webView.post { webView.visibility = View.VISIBLE }
    }

    companion object {
        @JvmStatic
        fun attach(webView: WebView) = webView.addJavascriptInterface(LoadingInterface(webView), "android")
    }
}
