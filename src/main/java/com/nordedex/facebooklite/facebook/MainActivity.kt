/*
 * Shows the touch version of Facebook inside a WebView and wraps it with a bottom app bar,
 * pull-to-refresh and a settings sheet. onCreate applies the saved theme, builds the layout,
 * configures the WebView, refresh and bottom buttons, then loads either an http(s) link from the
 * launching intent or the home page. Each bottom-bar button except the settings button goes
 * through App.showAds and acts only inside the callback it passes. Scroll events from the WebView
 * toggle pull-to-refresh and slide the bar away or back, and message-read URLs are handed off to
 * MessageActivity.
 */
package com.nordedex.facebooklite.facebook

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.nordedex.facebooklite.App
import com.nordedex.facebooklite.R
import com.nordedex.facebooklite.ads.Callback
import com.nordedex.facebooklite.ads.MyAdmobController
import com.nordedex.facebooklite.helper.FbWebChromeClient
import com.nordedex.facebooklite.helper.FbWebView
import com.nordedex.facebooklite.helper.FbWebViewListen
import com.nordedex.facebooklite.helper.LoadingInterface
import com.nordedex.facebooklite.setting.Setting
import com.nordedex.facebooklite.setting.SettingBottomFragment
import com.nordedex.facebooklite.videocall.MessageActivity
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.greysonparrelli.permiso.Permiso

class MainActivity : AppCompatActivity() {
    companion object {
        private const val FACEBOOK_URL_ENCODED = "https%3A%2F%2Ftouch.facebook.com%2F"
        private val TAG = MainActivity::class.java.simpleName
        /**
         * Start page used when the launching intent carries no http or https link.
         */
        const val FACEBOOK_COM = "https://touch.facebook.com/"
    }

    /**
     * The lookup runs once, on first access, and the result is cached, so this must not be read
     * before setContentView in onCreate.
     */
    private val webView by lazy { findViewById<FbWebView>(R.id.webView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Some devices reject a fixed orientation, so a failure here is swallowed and the activity
        // keeps whatever orientation it gets.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            // some devices refuse a fixed orientation; keep going without it
        }
        // setTheme has to run before setContentView so the layout is inflated with the dark style.
        val mode = Setting.get.get(this, Setting.Value.DARK_MODE)
        if (mode) {
            setTheme(R.style.DarkTime)
        }
        setContentView(R.layout.activity_main)
        // The bottom app bar doubles as the support action bar.
        setSupportActionBar(findViewById(R.id.bottom_app_bar))


        // The WebView is configured and its listeners attached before the first loadUrl below, so
        // the first page load already goes through them.
        setupWebView()
        setupRefresh()
        setupBottom()
        // Permiso is given this activity before any permission request can be made through it.
        Permiso.getInstance().setActivity(this)

        val data = intent.data
        if (data != null && (data.scheme.equals("https", ignoreCase = true) || data.scheme.equals("http", ignoreCase = true))) {
            webView.loadUrl(data.toString())
        } else {
            webView.loadUrl(FACEBOOK_COM)
        }
        App.get().sendTracker(javaClass)


    }

    private fun setupBottom() {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val bottomSheetDialog = SettingBottomFragment()
            bottomSheetDialog.show(supportFragmentManager, bottomSheetDialog.tag)
        }
        findViewById<ImageView>(R.id.btnFeed).setOnClickListener {
            // Navigation happens inside the callback handed to showAds, not directly in the click
            // handler.
            App.get().showAds(object: Callback{
                override fun callBack(data: Any?, requestCode: Int) {
                    // A javascript: URL runs its script in the currently loaded page instead of
                    // starting a normal page load.
                    webView.loadUrl("javascript:(function()%7Btry%7Bdocument.querySelector('%23feed_jewel%20%3E%20a').click()%7Dcatch(_)%7Bwindow.location.href%3D'https%3A%2F%2Ftouch.facebook.com%2Fhome.php'%7D%7D)()")
                }

            })

        }
        findViewById<ImageView>(R.id.btnFriend).setOnClickListener {
            App.get().showAds(object: Callback{
                override fun callBack(data: Any?, requestCode: Int) {
                    webView.loadUrl("javascript:(function()%7Btry%7Bdocument.querySelector('%23requests_jewel%20%3E%20a').click()%7Dcatch(_)%7Bwindow.location.href%3D'https%3A%2F%2Ftouch.facebook.com%2Ffriends%2Fcenter%2Frequests%2F'%7D%7D)()")
                }

            })

        }
        findViewById<ImageView>(R.id.btnMessenger).setOnClickListener {
            App.get().showAds(object: Callback{
                override fun callBack(data: Any?, requestCode: Int) {
                    webView.loadUrl("https://touch.facebook.com/messages/")
                }

            })

        }
        findViewById<ImageView>(R.id.btnNotification).setOnClickListener {
            App.get().showAds(object: Callback{
                override fun callBack(data: Any?, requestCode: Int) {
                    webView.loadUrl("https://touch.facebook.com/notifications/")
                }

            })

        }
        findViewById<ImageView>(R.id.btnSearch).setOnClickListener {
            App.get().showAds(object: Callback{
                override fun callBack(data: Any?, requestCode: Int) {
                    webView.loadUrl("javascript:(function()%7Btry%7Bdocument.querySelector('%23search_jewel%20%3E%20a').click()%7Dcatch(_)%7Bwindow.location.href%3D'https%3A%2F%2Ftouch.facebook.com%2Fsearch%2F'%7D%7D)()")
                }

            })

        }
        findViewById<ImageView>(R.id.btnMenu).setOnClickListener {
            App.get().showAds(object: Callback{
                override fun callBack(data: Any?, requestCode: Int) {
                    // The menu button closes this activity once the ad callback runs.
                    finish()
                }

            })

        }
    }


    /**
     * GONE also removes the progress bar from layout, unlike INVISIBLE.
     */
    fun setProgressEnable(bol: Boolean) {
        if (bol) {
            findViewById<ProgressBar>(R.id.process).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.process).visibility = View.GONE
        }
    }

    /**
     * Public so helpers holding this activity can start or stop the pull-to-refresh spinner.
     */
    fun setLoading(loading: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = loading
    }

    private fun setupRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(R.color.colorPrimary)
        // A pull reloads whatever page is currently shown.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { webView.reload() }
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the banner is requested again after
        // returning to the app.
        MyAdmobController.showQCBanner(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val loadImage = Setting.get.get(this, Setting.Value.LOAD_IMAGE)
        // When the LOAD_IMAGE setting is true, automatic image loading is turned off; this lookup
        // and the webView property refer to the same view.
        if (loadImage) findViewById<FbWebView>(R.id.webView).settings.loadsImagesAutomatically = false
        webView.apply {
            settings.run {
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                loadWithOverviewMode = true
                useWideViewPort = true
                // Replaces the default WebView user agent with a fixed desktop-browser string, so
                // the server sees that agent on every request.
                userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
            }
            // The chrome client receives the activity, the WebView, the fullscreen container and
            // the progress bar.
            webChromeClient = FbWebChromeClient(this@MainActivity, this, this@MainActivity.findViewById(R.id.fullscreen_custom_content), this@MainActivity.findViewById(R.id.process))


            webViewClient = object : WebViewClient() {
                // Called for every history update, including reloads; any URL containing the
                // messages/read/ prefix is opened in MessageActivity with the URL in the "url"
                // extra.
                override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    if (url.contains("https://touch.facebook.com/messages/read/")) {
                        val intent = Intent(this@MainActivity, MessageActivity::class.java)
                        intent.putExtra("url", url)
                        startActivity(intent)
                        webView.onBackPressed()
                    }
                }
            }
        }

        webView.isLongClickable = true
        webView.activity = this
        LoadingInterface.attach(webView)
        webView.setListener(this, FbWebViewListen(this, webView))
        webView.setOnScrollListen(object : FbWebView.OnScrollListen {
            // Refresh is enabled only while the page is at the top, so a downward swipe mid-page
            // scrolls the page instead of reloading it.
            override fun onTop(bol: Boolean) {
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isEnabled = bol
            }

            override fun onScrollUp() {
                // Moving the bar down by its own height slides it fully off the bottom edge.
                findViewById<BottomAppBar>(R.id.bottom_app_bar).animate().translationY(findViewById<BottomAppBar>(R.id.bottom_app_bar).height.toFloat()).start()
                findViewById<FloatingActionButton>(R.id.fab).hide()
            }

            override fun onScrollDown() {
                findViewById<BottomAppBar>(R.id.bottom_app_bar).animate().translationY(
                    0f).start()
                findViewById<FloatingActionButton>(R.id.fab).show()
            }
        })
    }

    override fun onBackPressed() {
        // Back first walks the WebView history; the activity handles back only when there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
