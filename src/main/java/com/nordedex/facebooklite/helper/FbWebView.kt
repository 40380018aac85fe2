/*
 * Extends AdvancedWebView with a long-press menu for images and links, scroll-direction callbacks
 * and permission-gated downloads into the public Downloads folder. onCreateContextMenu reads the
 * hit test result and attaches one shared handler, whose item id picks the save, share or copy
 * action. Saving goes through download. onScrollChanged tracks direction in up and first and
 * reports it to the listener given to setOnScrollListen. The share, copy and download actions
 * reach system services and start activities through the activity field.
 */
package com.nordedex.facebooklite.helper

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.nordedex.facebooklite.R
import com.greysonparrelli.permiso.Permiso

import im.delight.android.webview.AdvancedWebView

import java.io.File

class FbWebView : AdvancedWebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * up stays true until a downward scroll has been reported and is set back by an upward one.
     * first notes that one downward scroll event has been seen and is never cleared.
     */
    var up = true
    var first = false
    public interface OnScrollListen {
        fun onScrollUp()
        fun onScrollDown()
        fun onTop(bol : Boolean)
    }

    private var onScrollListen: OnScrollListen? = null
    /**
     * 0 means not measured yet.
     */
    private var contentHeight = 0
    var activity: AppCompatActivity? = null


    override fun getContentHeight(): Int {
        // The first nonzero measurement is kept and returned from then on, so later growth of the
        // page does not change it. A zero result is measured again on the next call.
        if (contentHeight == 0) contentHeight = computeVerticalScrollRange()
        return contentHeight
    }

    /**
     * Used as the menu item ids when items are added, and matched against item.itemId in the
     * handler.
     */
    private val SAVE_IMAGE = 0
    private val SHARE_IMAGE = 1
    private val COPY_IMAGE = 2
    private val SHARE_LINK = 3
    private val COPY_LINK = 4

    override fun onCreateContextMenu(menu: ContextMenu?) {
        super.onCreateContextMenu(menu)
        // Captured once when the menu is built. Every item's action uses its extra, the image or
        // link URL under the press.
        val result = this.getHitTestResult()
        val handler: MenuItem.OnMenuItemClickListener = object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    SAVE_IMAGE -> download(result.extra, null)
                    SHARE_IMAGE -> {
                        val uri = Uri.parse(result.extra)
                        // Glide loads the image into a Bitmap asynchronously, so the toast below
                        // shows before the share intent starts.
                        Glide.with(context.applicationContext).asBitmap().load(uri).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The bitmap is stored in the media store, and the returned
                                // content URI string becomes the shared stream. A failed insert
                                // returns null, and nothing is shared.
                                val s = MediaStore.Images.Media.insertImage(activity?.contentResolver, resource, this@FbWebView.title, "Image of " + this@FbWebView.title) ?: return
                                val share = Intent(Intent.ACTION_SEND)
                                share.type = "image/*"
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(s))
                                activity?.startActivity(share)
                            }
                        })
                        Log.e(TAG, uri.toString())
                        Toast.makeText(activity, R.string.context_share_image_progress, Toast.LENGTH_SHORT).show()
                    }
                    COPY_IMAGE -> {
                        // Copying an image copies its URL as a URI clip, the same as copying a
                        // link.
                        val cm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newUri(activity?.contentResolver, "URI", Uri.parse(result.extra))
                        cm.setPrimaryClip(clip)
                        Toast.makeText(activity, R.string.content_copy_link_done, Toast.LENGTH_SHORT).show()
                    }
                    SHARE_LINK -> {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, result.extra)
                        activity?.startActivity(Intent.createChooser(intent, context.getString(R.string.context_share_link)))
                    }
                    COPY_LINK -> {
                        val cm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newUri(activity?.contentResolver, "URI", Uri.parse(result.extra))
                        cm.setPrimaryClip(clip)
                        Toast.makeText(activity, R.string.content_copy_link_done, Toast.LENGTH_SHORT).show()
                    }
                }
                return true
            }
        }

        // SRC_IMAGE_ANCHOR_TYPE, an image inside a link, matches both checks and gets all five
        // items. A plain image gets three items and a plain link gets two.
        if (result.type == HitTestResult.IMAGE_TYPE || result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu?.add(0, SAVE_IMAGE, 0, R.string.context_save_image)?.setOnMenuItemClickListener(handler)
            menu?.add(0, SHARE_IMAGE, 0, R.string.context_share_image)?.setOnMenuItemClickListener(handler)
            menu?.add(0, COPY_IMAGE, 0, R.string.context_copy_image_link)?.setOnMenuItemClickListener(handler)
        }

        if (result.type == HitTestResult.SRC_ANCHOR_TYPE || result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu?.add(0, SHARE_LINK, 0, R.string.context_share_link)?.setOnMenuItemClickListener(handler)
            menu?.add(0, COPY_LINK, 0, R.string.context_copy_link)?.setOnMenuItemClickListener(handler)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Example from rest: 100→120 only sets first; 120→140 calls onScrollUp and clears up;
        // 140→130 calls onScrollDown and sets up. Each direction is reported once per change of
        // direction, and an equal t reports neither.
        if (t > oldt) {
            if (up) {
                // the first downward scroll only arms the listener
                if (first) {
                    onScrollListen?.onScrollUp()
                    up = false
                }
                first = true
            }
        } else if (t < oldt) {
            if (!up) {
                onScrollListen?.onScrollDown()
                up = true
            }
        }
        // Sent on every scroll change, not only on a change of direction. It is true only at t ==
        // 0.
        onScrollListen?.onTop(t == 0)
    }


    /**
     * Queues url into Downloads with DownloadManager once the permission result allows it.
     */
    fun download(url: String?, fileName: String?) {
        // The whole download runs inside the result callback, after Permiso has finished the
        // request.
        Permiso.getInstance().requestPermissions(object : Permiso.IOnPermissionResult {
            override fun onPermissionResult(resultSet: Permiso.ResultSet) {
                if (resultSet.areAllPermissionsGranted()) {
                    val uri = Uri.parse(url)
                    val request = DownloadManager.Request(uri)
                    val direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    // If Downloads is missing and cannot be created, the download is dropped
                    // without any message.
                    if (!direct.exists()) {
                        if (!direct.mkdirs()) {
                            return
                        }
                    }
                    // Named fileName or, without one, after the URL's last path segment, so
                    // two URLs ending the same way map to the same file.
                    request.setDestinationUri(Uri.fromFile(File(direct, fileName ?: uri.getLastPathSegment())))
                    // The file is listed in the Downloads app, and a notification stays after it
                    // completes.
                    request.setVisibleInDownloadsUi(true)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    (activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                    Log.e(TAG, uri.toString())
                } else {
                    Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onRationaleRequested(callback: Permiso.IOnRationaleProvided, vararg permissions: String) {
                // The request goes on at once without any rationale being shown.
                callback.onRationaleProvided()
            }
        })
    }

    companion object {
        internal val TAG = FbWebView::class.java.simpleName
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnScrollListen(onScrollListen: OnScrollListen) {
        this.onScrollListen = onScrollListen
    }

}
