/*
 * Shows one image, given by URL, full-width in a single-item list, closes on tap and offers to
 * save it on long press. onCreate passes the "img_url" extra to ImageAdapter. The adapter loads
 * the image with Fresco and resizes the view to the screen width while keeping the image's
 * proportions. A long press opens a SavePhotoDialog, which the adapter builds once when it is
 * created. Its save button asks for WRITE_EXTERNAL_STORAGE and, if granted, saves through
 * FrescoManager into DCIM/photo under a millisecond-timestamp name. The saved URL is picUrl, which
 * is set only after the final image has been shown. Permission results go on to PermissionManager
 * so the pending request can finish.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.qs.bnb.R
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.permission.PermissionListener
import com.qs.bnb.permission.PermissionManager
import com.qs.bnb.ui.custom.SavePhotoDialog
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.showToast

class BalanceDetailPicActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Start launch
         */
        fun start(context: Context, url : String){
            val intent = Intent(context, BalanceDetailPicActivity::class.java)
            intent.putExtra("img_url", url)
            context.startActivity(intent);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_pic)
        setLightStatusBar()

        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = ImageAdapter(this, intent.getStringExtra("img_url"))
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_white)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults.toList())
    }

    /**
     * A single-item adapter. It owns the save dialog and records which URL finished loading, so
     * that saving can use it.
     */
    class ImageAdapter(var context : Activity, var url :String) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        /**
         * Stays null until onFinalImageSet runs. Saving before then makes picUrl!! throw inside
         * the try, which shows the failure toast.
         */
        var picUrl : String? = null
        private var savePhotoDialog : SavePhotoDialog? = null

        init {
            // Runs once per adapter, so every bind shares the same dialog and save listener.
            setupSaveDialog()
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return ImageHolder(LayoutInflater.from(context).inflate(R.layout.detail_pic_item, parent, false))
        }

        override fun getItemCount(): Int {
            // There is always exactly one row: the image.
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if(holder is ImageHolder){
                // The target width is the screen width; the height is worked out once the image
                // size is known.
                loadImage(holder.imageView, url, DisplayUtils.getScreenWidth(context))
                holder.imageView.setOnClickListener(
                        object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                context.finish()
                            }
                        }
                )
            }
        }

        /**
         * 加载图片
         */
        fun loadImage(simpleDraweeView: SimpleDraweeView, imageUrl: String, width: Int) {
            val layoutParams = simpleDraweeView.layoutParams
            var controllerListener = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    if (imageInfo == null) {
                        return
                    }
                    val quality = imageInfo.qualityInfo
                    Log.d("image", "width = " + imageInfo.width + " height = " + imageInfo.height + "quality = " + quality.quality + " is of good " + quality.isOfGoodEnoughQuality + " is of full " + quality.isOfFullQuality)
                    val imageWidth = imageInfo.width
                    val imageHeight = imageInfo.height
                    // The final image's size is only known here, so the view is resized after
                    // loading rather than at bind time.
                    layoutParams.width = width
                    // Scales the height by the same factor as the width. For example, an 800x600
                    // image on a 1080-pixel screen gives 600*1080/800 = 810 pixels.
                    layoutParams.height = (imageHeight * (width * 1.0f) / imageWidth).toInt() //按比例变化
                    simpleDraweeView.layoutParams = layoutParams
                    // The ratio is width over height, for example 800/600 ≈ 1.33.
                    simpleDraweeView.aspectRatio = (imageInfo.width * 1.0f / imageInfo.height)
                    picUrl = imageUrl

                }

                override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                    super.onIntermediateImageSet(id,imageInfo)
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    super.onFailure(id,throwable)
                }
            }
            // The URI comes from the adapter's url field, not from the imageUrl parameter;
            // onBindViewHolder passes the same value for both.
            val controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(url).build()
            simpleDraweeView.controller = controller

            //长按保存
            simpleDraweeView.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    if(savePhotoDialog != null) savePhotoDialog!!.show()
                    // Returning true consumes the long press, so the tap listener that closes the
                    // Activity does not also fire.
                    return true
                }
            })
        }

        /**
         * 设置dialog
         */
        fun setupSaveDialog() {
            savePhotoDialog = SavePhotoDialog(context)
            if(savePhotoDialog != null) savePhotoDialog!!.setOnSaveClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The folder path and file name are built at click time, so each save gets a
                    // new name of the form "<current millis>.jpg".
                    var camerPath = Environment.getExternalStorageDirectory().absolutePath +
                            "/" + Environment.DIRECTORY_DCIM + "/photo"
                    var camerName = System.currentTimeMillis().toString() + ".jpg"
                    PermissionManager.instance.withTarget(context)
                            .withTips(context.getString(R.string.img_permission_reject_tips))
                            .withSettingsTips(context.getString(R.string.img_permission_setting_tips))
                            .createBuilder()
                            .withShowDialog(false)
                            .withPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            .withListener(object : PermissionListener {
                                override fun onPermissionResult(requestCode: Int, resultCode: Int) {
                                    // Only a result equal to the granted code tries the save; any
                                    // other code goes to the failure branch.
                                    if (resultCode == PermissionManager.getGrantedCode()) {
                                        try{
                                            FrescoManager.saveImage(camerPath, camerName, picUrl!!, context)
                                            showToast(context, "保存成功")
                                        }catch (e: Exception){
                                            e.printStackTrace()
                                            // Any exception thrown by saveImage, or by a null
                                            // picUrl, is caught here, so a failed save shows a
                                            // toast instead of crashing.
                                            showToast(context, "保存失败")
                                        }
                                    } else {
                                        // A denied permission shows the same toast as a failed
                                        // save.
                                        showToast(context, "保存失败")
                                    }
                                }
                            }).request()
                }

            })
        }
    }

    class ImageHolder(view : View?) : RecyclerView.ViewHolder(view){
        /**
         * Throws if the view is null or the layout has no R.id.image, so detail_pic_item must
         * contain a SimpleDraweeView with that id.
         */
        val imageView : SimpleDraweeView = view?.findViewById<SimpleDraweeView>(R.id.image)!!
    }
}
