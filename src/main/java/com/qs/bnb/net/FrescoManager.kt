/*
 * Configures Fresco to fetch images through the shared OkHttp client, and loads images into drawee
 * views through a small builder. Every load variant only wraps a URI in a Request. Nothing happens
 * until into, which first styles the view's hierarchy and then swaps in a controller built from
 * the collected options. saveImage is separate: it hands a download to the system DownloadManager.
 */
package com.qs.bnb.net

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.support.annotation.DrawableRes
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.common.util.UriUtil
import java.io.File

/**
 * Sets Fresco up on the app's OkHttp client and loads images into drawee views:
 * `FrescoManager.load(url).size(w, h).placeholder(res).into(view)`.
 */
object FrescoManager {

    /**
     * Fresco must be initialised once, before any drawee view is used. Downsampling lets Fresco
     * decode large images at a reduced size when a resize is requested.
     */
    fun initFrescoWithOkHttpPieline(application: Application) {
        val config = OkHttpImagePipelineConfigFactory
                .newBuilder(application, OkHttpManager.getInstance().build())
                .setDownsampleEnabled(true)
                .build()
        Fresco.initialize(application, config)
    }

    /**
     * A null url is parsed as an empty string instead of throwing.
     */
    fun load(url: String?): Request = Request(Uri.parse(url ?: ""))

    /**
     * Resource images are wrapped in a res URI, so they follow the same request path as network
     * images.
     */
    fun load(@DrawableRes resId: Int): Request = Request(UriUtil.getUriForResourceId(resId))

    /**
     * loadUrl, loadRes, fromUrl and fromResource are plain aliases of the two load functions.
     */
    fun loadUrl(url: String): Request = load(url)

    fun loadRes(@DrawableRes resId: Int): Request = load(resId)

    fun fromUrl(url: String): Request = load(url)

    fun fromResource(@DrawableRes resId: Int): Request = load(resId)

    /**
     * Downloads the image at url to path/name through the system DownloadManager; when it is done,
     * the system broadcasts DOWNLOAD_COMPLETE.
     */
    fun saveImage(path: String, name: String, url: String, context: Context) {
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        val request = DownloadManager.Request(Uri.parse(url))
        request.setMimeType("image/*")
        request.setTitle(name)
        request.setDestinationUri(Uri.fromFile(File(dir, name)))
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    /**
     * Zero sizes, zero resource ids, a zero radius and a null scale type all mean "not set". Each
     * of them leaves the view's current setting alone at into, except for rounding.
     */
    class Request(private val uri: Uri) {
        private var width = 0
        private var height = 0
        private var placeholder = 0
        private var failure = 0
        private var scaleType: ScalingUtils.ScaleType? = null
        private var radius = 0f
        private var cache = true
        private var progressive = false

        fun size(width: Int, height: Int) = apply { this.width = width; this.height = height }
        fun resize(width: Int, height: Int) = size(width, height)
        fun placeholder(@DrawableRes resId: Int) = apply { placeholder = resId }
        fun error(@DrawableRes resId: Int) = apply { failure = resId }
        fun failure(@DrawableRes resId: Int) = error(resId)
        fun failureImage(@DrawableRes resId: Int) = error(resId)
        fun scaleType(scaleType: ScalingUtils.ScaleType) = apply { this.scaleType = scaleType }
        fun cornerRadius(radius: Float) = apply { this.radius = radius }
        fun radius(radius: Float) = cornerRadius(radius)
        fun roundedCorners(radius: Float) = cornerRadius(radius)
        /**
         * The flag is inverted: noCache(true) turns off the disk cache for this request.
         */
        fun noCache(noCache: Boolean) = apply { cache = !noCache }
        fun progressive(progressive: Boolean) = apply { this.progressive = progressive }

        fun into(view: GenericDraweeView) {
            view.hierarchy.apply {
                // Zero means no resource was chosen, so the hierarchy's existing placeholder is
                // kept.
                if (placeholder != 0) setPlaceholderImage(placeholder)
                if (failure != 0) setFailureImage(failure)
                scaleType?.let { actualImageScaleType = it }
                // Unlike the other options, rounding is always written. Without a positive radius
                // it is cleared, so a reused view loses the corners of an earlier rounded image.
                roundingParams = if (radius > 0) RoundingParams.fromCornersRadius(radius) else null
            }
            val builder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(progressive)
            // A resize applies only when both sides are set. For example, size(200, 0) decodes at
            // full size.
            if (width > 0 && height > 0) builder.resizeOptions = ResizeOptions(width, height)
            // Only the disk cache is skipped; Fresco's memory caches are still used.
            if (!cache) builder.disableDiskCache()
            // Passing the old controller lets Fresco reuse it instead of building a fresh one,
            // which matters for views that are rebound often, such as list rows.
            view.controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build())
                    .setOldController(view.controller)
                    .build()
        }
    }
}
