/*
 * Applies optional page styling to a WebView from the stored settings. onStart runs when a page
 * starts loading and hides the view if dark mode is on. onFinish then injects the dark theme,
 * shows the view again 300 ms later, and finally adds one style element built from fixed rules
 * plus optional ones. The single GET instance holds no state, so both calls read the settings each
 * time.
 */
package com.nordedex.facebooklite.helper

import android.os.Handler
import android.view.View
import android.webkit.WebView
import com.nordedex.facebooklite.R
import com.nordedex.facebooklite.setting.Setting

enum class Help {
    GET;

    /**
     * With dark mode on, the page stays hidden until onFinish has injected the dark theme and the
     * delay has passed, so the unthemed page is never shown.
     */
    fun onStart(webView: WebView) {
        val toDark = Setting.get.get(webView.context, Setting.Value.DARK_MODE)
        if (toDark) {
            webView.visibility = View.GONE
        }
    }

    fun onFinish(webView: WebView) {
        val toDark = Setting.get.get(webView.context, Setting.Value.DARK_MODE)
        if (toDark) {
            val url = webView.context.getString(R.string.editCss)
                    .replace("\$css", webView.context.getString(R.string.blackTheme))
            webView.loadUrl(url)
            // Handler() with no Looper argument binds to the calling thread's looper, so onFinish
            // must run on a thread that has one, such as the UI thread.
            Handler().postDelayed({ webView.visibility = View.VISIBLE }, 300)
        }
        // Every fragment stays percent-encoded because the whole string is placed inside a
        // javascript: URL; the fixed rules always come first, and the string resources are always
        // appended last.
        var css = HIDE_ORANGE_FOCUS + HIDE_COMPOSER_CSS
        if (Setting.get.get(webView.context, Setting.Value.HIDE_SPONSORED)) {
            css += HIDE_SPONSORED
        }
        if (Setting.get.get(webView.context, Setting.Value.HIDE_BIRTHDAY)) {
            css += HIDE_BIRTHDAYS
        }
        css += HIDE_TOP_STORIES_BUTTON
        css += webView.context.getString(R.string.removeMessengerDownload)
        css += webView.context.getString(R.string.hideAdsAndPeopleYouMayKnow)

        loadCSS(webView, css)

    }

    private fun loadCSS(view: WebView, css: String) {
        // css must already be percent-encoded and contain no single quote, since it is placed
        // inside a single-quoted JS string; the script calls android.loadingCompleted(), so a
        // JavaScript interface named android must be registered on the view.
        view.loadUrl("javascript:(function()%7Bvar%20styles%3Ddocument.createElement('style')%3Bstyles.innerHTML%3D'$css'%2Cstyles.onload%3Dandroid.loadingCompleted()%2Cdocument.getElementsByTagName('head')%5B0%5D.appendChild(styles)%7D)()")
    }

    companion object {

        private const val HIDE_COMPOSER_CSS = "%23mbasic_inline_feed_composer%7Bdisplay%3Anone%7D"
        private const val HIDE_SPONSORED = "article%5Bdata-ft*%3Dei%5D%7Bdisplay%3Anone%7D"
        private const val HIDE_TOP_STORIES_BUTTON = "._59e9._55wr._4g33._400s%7Bdisplay%3Anone%7D"
        private const val HIDE_ORANGE_FOCUS = "*%7B-webkit-tap-highlight-color%3Atransparent%3Boutline%3A0%7D"
        private const val HIDE_BIRTHDAYS = "article%23u_1j_4%7Bdisplay%3Anone%3B%7D"
    }


}
