/*
 * Shows photos full screen in a swipeable pager with a page counter, and can save a photo to the
 * public DCIM folder. The photo list and the start index come from the Intent extras written by
 * start. A save takes three steps: showSave stores the URL and opens the dialog, the dialog's save
 * click asks for storage write permission, and only a granted result runs downloadPhoto, which
 * queues the file with DownloadManager.
 */
package com.qs.bnb.ui.activity

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.qs.bnb.R
import com.qs.bnb.bean.Photo
import com.qs.bnb.permission.PermissionListener
import com.qs.bnb.permission.PermissionManager
import com.qs.bnb.ui.custom.SavePhotoDialog
import com.qs.bnb.ui.fragment.LargePhotoFragment

import kotlinx.android.synthetic.main.activity_photo_large.*

import java.util.ArrayList

class LargePhotoActivity: BaseActivity() {
    private lateinit var downloadManager: DownloadManager
    /**
     * Only showSave sets this. downloadPhoto reads it, so showSave has to run first or the read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var downUrl: String
    private var saveDialog: SavePhotoDialog? = null
    companion object {
        fun start(context: Context, list: ArrayList<Photo>, position: Int) {
            val intent = Intent(context, LargePhotoActivity::class.java)
            intent.putParcelableArrayListExtra("photo", list)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_photo_large)
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        iv_close.setOnClickListener {
            finish()
        }
        val photos = intent.getParcelableArrayListExtra<Photo>("photo")
        // The counter is 1-based: position 0 in a list of 5 shows "1/5".
        tv_photo_page.text = "${intent.getIntExtra("position", 0)+1}/${photos.size}"
        vp_house_photo.adapter = LargePhotoAdapter(supportFragmentManager, photos)
        vp_house_photo.currentItem = intent.getIntExtra("position", 0)
        vp_house_photo.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Receives the new 0-based index after a swipe, so the text follows the same format as
            // in onCreate.
            override fun onPageSelected(position: Int) {
                tv_photo_page.text = "${position+1}/${photos.size}"
            }
        })
        saveDialog = SavePhotoDialog(this)
        saveDialog?.setOnSaveClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PermissionManager.instance.withTarget(this@LargePhotoActivity)
                    .withTips(getString(R.string.img_permission_reject_tips))
                        .withSettingsTips(getString(R.string.img_permission_setting_tips))
                        .createBuilder()
                        .withShowDialog(false)
                        .withPermissions(arrayOf(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ))
                        .withListener(object : PermissionListener {
                            override fun onPermissionResult(requestCode: Int, permissionResult: Int) {
                                when (permissionResult) {
                                    // Any other result is ignored, so a refused request queues no
                                    // download.
                                    PermissionManager.getGrantedCode() -> {
                                        downloadPhoto()
                                    }
                                }
                            }
                        }).request()
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system callback so PermissionManager can pass the result to the listener
        // set in the save click.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults.toList())
    }

    // Downloads the photo at downUrl into the public DCIM folder
    private fun downloadPhoto() {
        val uri = Uri.parse(downUrl)
        val request = DownloadManager.Request(uri)
        request.allowScanningByMediaScanner()
        request.setMimeType("image/*")
        // Takes the text after the last dot: a URL ending in "p.jpg" gives "jpg". With no dot,
        // lastIndexOf is -1 and the whole URL is used.
        val extension = downUrl.substring(downUrl.lastIndexOf(".")+1)
        // The file name comes from the current time in milliseconds, so separate saves normally
        // get distinct names.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "photo${System.currentTimeMillis()}.${extension}")
        request.setTitle("photo${System.currentTimeMillis()}.${extension}")
        downloadManager.enqueue(request)
    }

    /**
     * Stores the URL for a later save and opens the dialog. Its save button then reaches
     * downloadPhoto through the permission request.
     */
    fun showSave(url: String) {
        downUrl = url
        saveDialog?.show()
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that move out of the off-screen range and keeps
     * only their saved state.
     */
    inner class LargePhotoAdapter(manager: FragmentManager?, private var photos: ArrayList<Photo>): FragmentStatePagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            // Each page gets a new fragment built from the Photo at that index.
            return LargePhotoFragment.newInstance(photos[position])
        }

        override fun getCount(): Int {
            return photos.size
        }

    }

}
