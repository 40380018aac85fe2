/*
 * Passes AdvancedWebView page events to the host activity. Only when the host is a MainActivity do
 * page start, finish and error update its progress state, and start and finish hand the web view
 * to Help.GET.onStart and onFinish. For any host, downloads go to FbWebView.download and external
 * pages open through an ACTION_VIEW intent.
 */
package com.nordedex.facebooklite.helper

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.nordedex.facebooklite.facebook.MainActivity

import im.delight.android.webview.AdvancedWebView

class FbWebViewListen(val main: AppCompatActivity, val webView: FbWebView) : AdvancedWebView.Listener {
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        Log.e(TAG, url)
        // Progress is turned on when a page starts, and finish or error below turns it off.
        if (main is MainActivity) {
            main.setLoading(false)
            main.setProgressEnable(true)
            Help.GET.onStart(webView)
        }
    }

    override fun onPageFinished(url: String?) {
        if (main is MainActivity) {
            main.setLoading(false)
            main.setProgressEnable(false)
            Help.GET.onFinish(webView)
        }
    }

    /**
     * An error clears the progress like a finished page does, but Help.GET.onFinish is not
     * called; the page that Help.GET.onStart hid in dark mode is shown again.
     */
    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        if (main is MainActivity) {
            main.setLoading(false)
            main.setProgressEnable(false)
            webView.visibility = View.VISIBLE
        }
    }

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
        // suggestedFilename becomes the saved file's name. When it is null, download names the
        // file after the URL's last path segment.
        webView.download(url, suggestedFilename)
    }

    override fun onExternalPageRequest(url: String?) {
        main.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    companion object {
        private val TAG = FbWebViewListen::class.java.simpleName
    }
}
