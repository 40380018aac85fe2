/*
 * Extends WebView with a long-press context menu for images and links, and reports scroll
 * direction to a listener. onCreateContextMenu reads the hit-test result and adds items by element
 * type. Its shared click listener dispatches on the item id to save through DownloadManager, share
 * through Glide and MediaStore, or send or copy the URL. activity must be set before any item is
 * used, because every action goes through it. onScrollChanged flips the up flag, so each change of
 * direction is reported once rather than on every scroll step.
 */
package com.nordedex.facebooklite.helper

import android.Manifest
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
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.nordedex.facebooklite.R
import com.nordedex.facebooklite.videocall.PermissionUtil
import java.io.File

class MessageWebView : WebView {
    /**
     * Used for system services, chooser and share intents, and permission requests; assign it
     * before the context menu can be used.
     */
    var activity: AppCompatActivity? = null
    private var onScrollListen: OnScrollListen? = null
    var up = true
    /**
     * The first scroll event with rising t after construction only sets this flag, so onScrollUp
     * fires starting from the second such event.
     */
    var first = false
    /**
     * A value of 0 means not yet computed; the field is private and only written in
     * getContentHeight.
     */
    private var contentHeight = 0
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getContentHeight(): Int {
        // Once nonzero, the cached range is reused for the life of the view, even if later pages
        // are taller or shorter.
        if (contentHeight == 0) contentHeight = computeVerticalScrollRange()
        return contentHeight
    }

    override fun onCreateContextMenu(menu: ContextMenu?) {
        super.onCreateContextMenu(menu)
        // Captured when the menu opens, so the listener acts on the element that was pressed
        // rather than on a later hit test.
        val result: HitTestResult = hitTestResult
        val listener: MenuItem.OnMenuItemClickListener = object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // result.extra holds the image URL or the link URL, depending on the hit type.
                when (item.itemId) {
                    SAVE_IMAGE -> saveImage(result)
                    SHARE_IMAGE -> shareImage(result)
                    SHARE_LINK -> {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, result.extra)
                        activity?.startActivity(Intent.createChooser(intent, context.getString(R.string.context_share_link)))
                    }
                    COPY_LINK -> {
                        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newUri(activity?.contentResolver, "URI", Uri.parse(result.extra))
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, R.string.content_copy_link_done, Toast.LENGTH_SHORT).show()
                    }
                    // Copies the image URL as a URI clip in the same way as COPY_LINK, and reuses
                    // the same confirmation toast.
                    COPY_IMAGE -> {
                        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newUri(activity?.contentResolver, "URI", Uri.parse(result.extra))
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, R.string.content_copy_link_done, Toast.LENGTH_SHORT).show()
                    }
                }
                return true
            }
        }
        // An image inside a link (SRC_IMAGE_ANCHOR_TYPE) matches both checks and gets all five
        // items.
        if (result.type == HitTestResult.IMAGE_TYPE || result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu?.add(0, SAVE_IMAGE, 0, R.string.context_save_image)?.setOnMenuItemClickListener(listener)
            menu?.add(0, SHARE_IMAGE, 0, R.string.context_share_image)?.setOnMenuItemClickListener(listener)
            menu?.add(0, COPY_IMAGE, 0, R.string.context_copy_image_link)?.setOnMenuItemClickListener(listener)
        }
        if (result.type == HitTestResult.SRC_ANCHOR_TYPE || result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu?.add(0, SHARE_LINK, 0, R.string.context_share_link)?.setOnMenuItemClickListener(listener)
            menu?.add(0, COPY_LINK, 0, R.string.context_copy_link)?.setOnMenuItemClickListener(listener)
        }
    }

    private fun saveImage(result: HitTestResult) {
        // Without the permission, it asks with request code 101 and stops; the user must choose
        // the item again after granting it.
        if (!PermissionUtil.isWriteStorePermissionsGranted(activity)) {
            PermissionUtil.askPermissions(activity, hashSetOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
            Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show()
            return
        }
        val uri: Uri = Uri.parse(result.extra)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        val path: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // If the Downloads directory is missing and cannot be created, it returns without any
        // message.
        if (!path.exists() && !path.mkdirs()) return
        val filename: String? = uri.lastPathSegment
        request.setDestinationUri(Uri.fromFile(File(path, filename)))
        request.setVisibleInDownloadsUi(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        val downloadManager: DownloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
        Log.e(TAG, uri.toString())
    }

    private fun shareImage(result: HitTestResult) {
        if (!PermissionUtil.isWriteStorePermissionsGranted(activity)) {
            PermissionUtil.askPermissions(activity, hashSetOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
            Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show()
            return
        }
        val uri: Uri = Uri.parse(result.extra)
        // Glide loads the bitmap asynchronously; the share intent starts only once the bitmap is
        // ready.
        Glide.with(context.applicationContext).asBitmap().load(uri).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Inserting into MediaStore yields a content URI to share, or null when it fails and
                // nothing is shared. title is this WebView's page title.
                val path = MediaStore.Images.Media.insertImage(activity?.contentResolver, resource, title, "Image of $title") ?: return
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                activity?.startActivity(share)
            }
        })
        Log.e(TAG, uri.toString())
        // This toast appears right away, before the image has finished loading.
        Toast.makeText(activity, R.string.context_share_image_progress, Toast.LENGTH_SHORT).show()
    }


    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Rising t means the content moved up. For example, with up true and first true, t going
        // from 100 to 140 fires onScrollUp and sets up false; further rises do nothing until t
        // falls, which fires onScrollDown once.
        if (t > oldt && up) {
            if (first) {
                onScrollListen?.onScrollUp()
                up = false
            }
            first = true
        } else if (t < oldt && !up) {
            onScrollListen?.onScrollDown()
            up = true
        }
        // Called on every scroll event, and reports true only when the top edge is at 0.
        onScrollListen?.onTop(t == 0)
    }

    fun setOnScrollListen(onScrollListen: OnScrollListen) {
        this.onScrollListen = onScrollListen
    }

    interface OnScrollListen {
        fun onScrollUp()
        fun onScrollDown()
        fun onTop(bol: Boolean)
    }

    companion object {
        private val TAG: String? = MessageWebView::class.java.simpleName
        /**
         * Used as the item ids in group 0, order 0; the listener's when block relies on them being
         * distinct.
         */
        private const val SAVE_IMAGE = 0
        private const val SHARE_IMAGE = 1
        private const val COPY_IMAGE = 2
        private const val SHARE_LINK = 3
        private const val COPY_LINK = 4
    }
}
