/*
 * Shows the QR code of one order and lets the user save it as a JPEG into the DCIM folder. start
 * passes the order id, room, and check-in and check-out strings. onCreate enables the drawing
 * cache of the QR container, wires the back and save buttons, fetches the QR image by order id,
 * and fills in the room cover, title and date line. Saving first asks PermissionManager for
 * storage permission, whose answer comes back through onRequestPermissionsResult. It then copies
 * the cached view on the UI thread, writes the file on a worker thread, and reports the outcome
 * through the main-looper handler.
 */
package com.qs.bnb.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.qs.bnb.R
import com.qs.bnb.bean.OrderRoom
import com.qs.bnb.bean.QRBean
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.OrderApi
import com.qs.bnb.permission.PermissionListener
import com.qs.bnb.permission.PermissionManager
import com.qs.bnb.ui.custom.RoundBackGround
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.showToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderQRCodeActiivty : BaseActivity() {

    /**
     * Resolved once, to the external storage root followed by DCIM and a trailing slash;
     * saveQrToAlbum creates this directory if it does not exist.
     */
    private val mBasePath by lazy { Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/" }

    /**
     * Bound to the main looper so the worker thread in saveQrToAlbum can trigger toasts; what 1
     * shows the saved message, what 0 shows the error message, and any other value is ignored.
     */
    private val handler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (msg?.what == 1) {
                    showToast(this@OrderQRCodeActiivty, getString(R.string.save_qr_to_album))
                } else if (msg?.what == 0) {
                    showToast(this@OrderQRCodeActiivty, getString(R.string.save_order_qr_error))
                }
            }
        }
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_black)
    }

    companion object {
        fun start(context: Context, orderId: String, room: OrderRoom, checkin: String, checkout: String) {
            val intent = Intent(context, OrderQRCodeActiivty::class.java)
            intent.putExtra("order_id", orderId)
            intent.putExtra("room", room)
            intent.putExtra("checkin", checkin)
            intent.putExtra("checkout", checkout)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_qrcode)

        // saveQrToAlbum later copies this container's drawingCache, so the cache is enabled and
        // built here, before any save can be requested.
        findViewById<RelativeLayout>(R.id.layout_qr_content).isDrawingCacheEnabled=true
        findViewById<RelativeLayout>(R.id.layout_qr_content).buildDrawingCache()

        findViewById<ImageView>(R.id.iv_back_qr).setOnClickListener {
            finish()
        }
        findViewById<RoundBackGround>(R.id.tv_save_qr).setOnClickListener {
            // Requests WRITE_EXTERNAL_STORAGE with tip strings for rejection and for settings;
            // saving starts only when the listener's result equals the granted code, and any other
            // result does nothing.
            PermissionManager.instance.withTarget(this@OrderQRCodeActiivty).withTips(getString(R.string.img_permission_reject_tips)).withSettingsTips(getString(R.string.img_permission_setting_tips)).createBuilder().withShowDialog(false).withPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)).withListener(object : PermissionListener {
                override fun onPermissionResult(requestCode: Int, result: Int) {
                    if (result == PermissionManager.getGrantedCode()) {
                        saveQrToAlbum()
                    }
                }
            }).request()
        }

        // The order id, room and checkin/checkout extras are force-unwrapped, so opening this
        // screen without them throws; start always puts all four.
        val orderId = intent.getStringExtra("order_id")!!
        loadOrderQrCode(orderId)

        val orderRoom = intent.getParcelableExtra<OrderRoom?>("room")!!
        // The cover is loaded at 220 dp square, center-cropped, with 5 dp rounded corners.
        FrescoManager.load(orderRoom?.roomCover
                        ?: "").resize(DisplayUtils.dpToPx(this, 220f), DisplayUtils.dpToPx(this, 220f)).scaleType(ScalingUtils.ScaleType.CENTER_CROP).cornerRadius(DisplayUtils.dpToPx(this, 5f).toFloat()).into(findViewById(R.id.sdv_room_cover))

        findViewById<TextView>(R.id.tv_room_title).text = orderRoom?.title ?: ""

        // Expects a string split by '-' into at least three parts, year, month and day; parts
        // year, 05 and 03 give 05月03日, keeping leading zeros, while fewer than three parts throws.
        val checkIn = intent.getStringExtra("checkin")!!.split("-")
        val checkInString = checkIn[1] + "月" + checkIn[2] + "日"

        val checkOut = intent.getStringExtra("checkout")!!.split("-")
        val checkOutString = checkOut[1] + "月" + checkOut[2] + "日"

        val description = "入住退房日期: $checkInString-$checkOutString"
        val checkInOutText = SpannableString(description)
        // The label and its colon fill indexes 0 to 6, so from index 7 onward only the space and
        // the date range take color_22222B.
        checkInOutText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_22222B)), 7, checkInOutText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_check_in_out).text = checkInOutText
    }

    /**
     * Fetches the QR image URL for the order and shows it at 170 dp square without caching; a
     * failed call or an unsuccessful response leaves the QR view empty.
     */
    private fun loadOrderQrCode(orderId: String) {
        ApiService.create(OrderApi::class.java).getSecretQrCode(orderId).enqueue(object : Callback<HttpBaseModel<QRBean>> {
            override fun onFailure(call: Call<HttpBaseModel<QRBean>>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<HttpBaseModel<QRBean>>?, response: Response<HttpBaseModel<QRBean>>?) {
                if (response != null && response.isSuccessful) {
                    val qrBean = response.body()?.data
                    FrescoManager.load(qrBean?.qrUrl
                            ?: "").noCache(true).resize(DisplayUtils.dpToPx(this@OrderQRCodeActiivty, 170f), DisplayUtils.dpToPx(this@OrderQRCodeActiivty, 170f)).into(findViewById(R.id.sdv_order_qr))
                }
            }
        })
    }

    /**
     * Forwards the system's permission result to PermissionManager so that the listener set in
     * onCreate receives its answer.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults.toList())
    }

    /**
     * The view's cache is copied here on the UI thread, which is the one that draws the view; the
     * file is written on a worker thread, so results reach the user through the main-looper
     * handler: what 1 means saved, what 0 means failed.
     */
    private fun saveQrToAlbum() {
        // If the copy runs out of memory, copy stays null and the worker thread reports failure.
        var copy: Bitmap? = null
        try {
            copy = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.layout_qr_content).drawingCache)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        object : Thread() {
            override fun run() {
                var baos: ByteArrayOutputStream? = null
                var fos: FileOutputStream? = null
                var bitmap: Bitmap? = copy
                if (bitmap != null) {
                    baos = ByteArrayOutputStream()
                    try {
                        // Compresses to JPEG at quality 80 in memory before any file is opened.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                        val baseFile = File(mBasePath)
                        if (!baseFile.exists()) {
                            baseFile.mkdirs()
                        }
                        // The current millisecond time makes each file name distinct, as qr_
                        // followed by the time and .jpg.
                        val fileName = "qr_" + System.currentTimeMillis() + ".jpg"
                        val file = File(mBasePath, fileName)
                        fos = FileOutputStream(file)
                        fos.write(baos.toByteArray())
                        handler.sendEmptyMessage(1)
                        // On API 19 and above the single file is scanned; below that, a
                        // media-mounted broadcast is sent for it.
                        if (Build.VERSION.SDK_INT >= 19) {
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                        } else {
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)))
                        }
                    } catch (e: IOException) {
                        // Only IOException is caught, which covers failing to open or write the
                        // file.
                        handler.sendEmptyMessage(0)
                        e.printStackTrace()
                    } finally {
                        // success was reported above only once the file was written
                        if (null != fos) {
                            try {
                                fos?.flush()
                                fos?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        // Recycles the copy after the write attempt, whether it succeeded or not.
                        if (null != bitmap) {
                            bitmap.recycle()
                            bitmap = null
                        }
                    }
                } else {
                    // Reached when the copy above failed, so the user still gets the error toast.
                    handler.sendEmptyMessage(0)
                }
            }
        }.start()
    }

}
