/*
 * Feeds page-load progress into the optional progress bar and swaps the web view for a full-screen
 * custom view, such as a playing video, inside the container frame. onShowCustomView hides
 * fbWebView and puts the view in the container. onHideCustomView undoes this and reports back
 * through the saved callback. mLayoutView records whether a custom view is showing, so shows and
 * hides must alternate.
 */
package com.nordedex.facebooklite.helper

import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.nordedex.facebooklite.R

class FbWebChromeClient(private val main: AppCompatActivity, private val fbWebView: FbWebView, private val contain: FrameLayout?, private val process: ProgressBar?) : WebChromeClient() {
    private var mVideoView: View? = null
    private var mLayoutView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        process?.progress = newProgress
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        // While a custom view is already showing, a second one is turned down by hiding it at once
        // through its own callback.
        if (mLayoutView != null) {
            callback?.onCustomViewHidden()
            return
        }
        mLayoutView = view
        fbWebView.visibility = View.GONE
        contain?.visibility = View.VISIBLE
        contain?.addView(view)
        customViewCallback = callback
    }

    override fun getVideoLoadingProgressView(): View? {
        // Inflated once without attaching to fbWebView, then the same view is returned on every
        // later call.
        if (mVideoView == null) {
            mVideoView = LayoutInflater.from(main).inflate(R.layout.video_progress, fbWebView, false)
        }
        return mVideoView
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        // A hide with nothing showing does nothing, so repeated hides are harmless.
        if (mLayoutView == null) {
            return
        }
        fbWebView.visibility = View.VISIBLE
        contain?.visibility = View.GONE
        mLayoutView!!.visibility = View.GONE
        contain?.removeView(mLayoutView)
        customViewCallback?.onCustomViewHidden()
        mLayoutView = null
    }
}
