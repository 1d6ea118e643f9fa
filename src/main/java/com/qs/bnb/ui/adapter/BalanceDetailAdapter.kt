/*
 * Turns one BalanceDetail into a flat list of rows and shows them in a RecyclerView as three kinds
 * of row: name/value, remark, and remark picture. setData builds the rows through
 * buildDetailItems, which reads the map filled by setCategory, so setCategory must run before
 * setData or the category row is left out. Each row object reports a view type (0, 2 or 1), and
 * both onCreateViewHolder and onBindViewHolder choose their branch by it. Picture rows load
 * through Fresco. Once an image loads, its URL is kept in currentPicUrl, which the long-press save
 * dialog uses to write the image under DCIM/photo after the storage permission is granted.
 */
package com.qs.bnb.ui.adapter

import android.Manifest
import android.app.Activity
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.imagepipeline.image.ImageInfo
import com.qs.bnb.R
import com.qs.bnb.bean.BalanceDetail
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.permission.PermissionListener
import com.qs.bnb.permission.PermissionManager
import com.qs.bnb.ui.activity.BalanceDetailPicActivity
import com.qs.bnb.ui.custom.SavePhotoDialog
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.logD
import com.qs.bnb.util.showToast
import kotlinx.android.synthetic.main.balance_detail_item.view.*
import kotlinx.android.synthetic.main.balance_detail_item_pic.view.*
import java.util.ArrayList
import java.util.HashMap

class BalanceDetailAdapter constructor(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order, rebuilt as a whole by setData.
     */
    private val items = ArrayList<DetailItemData>()

    /**
     * URL of the last picture whose final image was set. It stays null until a load finishes, and
     * while it is null a long press does nothing. buildDetailItems adds at most one picture row,
     * so this is that row's URL.
     */
    private var currentPicUrl: String? = null

    private var savePhotoDialog: SavePhotoDialog? = null

    /**
     * Compared with 3 only when the root row is bound. setHouseStatus does not notify the adapter,
     * so a new value shows only on the next bind.
     */
    private var houseStatus: Int = 0

    /**
     * Category id to display name. Keys are Long, so lookups use the costType or incomeType string
     * parsed to Long.
     */
    private val categories = HashMap<Long, String>()

    fun setHouseStatus(houseStatus: Int) {
        this.houseStatus = houseStatus
    }

    /**
     * Builds a new dialog on every call, and setData calls it each time. The save handler computes
     * the folder and a millisecond-timestamp file name at click time, so successive saves get
     * distinct names.
     */
    fun initSavePhotoDialog() {
        savePhotoDialog = SavePhotoDialog(context)
        savePhotoDialog?.setOnSaveClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val path = "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_DCIM}/photo"
                val nameJpg = "${System.currentTimeMillis()}.jpg"
                val rejectTips = context.getString(R.string.img_permission_reject_tips)
                val settingTips = context.getString(R.string.img_permission_setting_tips)

                // Asks for WRITE_EXTERNAL_STORAGE with the manager's own dialog turned off,
                // passing tips for the rejected and settings cases. Only the granted result code
                // saves; any other code shows the failure toast.
                PermissionManager.instance.withTarget(context)
                        .withTips(rejectTips)
                        .withSettingsTips(settingTips)
                        .createBuilder()
                        .withShowDialog(false)
                        .withPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        .withListener(object : PermissionListener {
                            override fun onPermissionResult(requestCode: Int, result: Int) {
                                if (result == PermissionManager.getGrantedCode()) {
                                    FrescoManager.saveImage(path, nameJpg, currentPicUrl!!, context)
                                    showToast(context, "保存成功")
                                } else {
                                    showToast(context, "保存失败")
                                }
                            }
                        })
                        .request()
            }
        })
    }

    /**
     * Rows are replaced before the dialog is rebuilt and the list is notified, so the rebind sees
     * the new rows.
     */
    fun setData(balanceDetail: BalanceDetail) {
        items.clear()
        items.addAll(buildDetailItems(balanceDetail))
        this.initSavePhotoDialog()
        notifyDataSetChanged()
    }

    fun setCategory(landlordCategory: HashMap<Long, String>) {
        categories.clear()
        categories.putAll(landlordCategory)
    }

    /**
     * Types 0 and 2 share DetailItemHolder but inflate different layouts. Any other type, in
     * practice 1 from picture rows, gets the picture layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val v = LayoutInflater.from(context).inflate(R.layout.balance_detail_item, parent, false)
                DetailItemHolder(v)
            }
            2 -> {
                val v = LayoutInflater.from(context).inflate(R.layout.balance_detail_item_remark, parent, false)
                DetailItemHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(context).inflate(R.layout.balance_detail_item_pic, parent, false)
                DetailItemPicHolder(v)
            }
        }
    }

    override fun getItemViewType(position: Int): Int = items[position].getItemType()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (this.getItemViewType(position)) {
            0 -> {
                // Only DetailItemDataCommen returns type 0, so this cast matches the row at this
                // position.
                val itemData = items[position] as DetailItemDataCommen
                val viewHolder = holder as DetailItemHolder
                viewHolder.itemView.itemName.text = itemData.itemName
                // An offline listing is shown in a muted color
                if (itemData.itemName == context.getString(R.string.detail_root)) {
                    if (houseStatus == 3) {
                        viewHolder.itemView.itemValue.setTextColor(ContextCompat.getColor(context, R.color.color_80474d53))
                        viewHolder.itemView.itemValue.text = "[已下线] ${itemData.itemValue}"
                    } else {
                        viewHolder.itemView.itemValue.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                        viewHolder.itemView.itemValue.text = itemData.itemValue
                    }
                } else {
                    // The color is set on every branch because holders are recycled. Without it, a
                    // muted color from an offline row would carry over to other rows.
                    viewHolder.itemView.itemValue.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                    viewHolder.itemView.itemValue.text = itemData.itemValue
                }
            }
            2 -> {
                val itemData = items[position] as DetailItemDataRemark
                val viewHolder = holder as DetailItemHolder
                viewHolder.itemView.itemName.text = itemData.itemName
                viewHolder.itemView.itemValue.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                viewHolder.itemView.itemValue.text = itemData.itemValue
            }
            else -> {

                val itemData = items[position] as DetailItemDataPic
                val viewHolder = holder as DetailItemPicHolder

                viewHolder.itemView.itemNamePic.text = itemData.itemName

                // The large image URL is loaded here, while the thumbnail URL only appears in the
                // log.
                val uri = Uri.parse(itemData.pic)

                // A local flag for each bind, shared by the load listener and the click handler.
                // It starts true, so a tap before loading ends still opens the viewer.
                var valid = true

                val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                val w = imageInfo!!.width
                                val h = imageInfo.height
                                logD("image", "w = $w , h = $h , url = ${itemData.thumbnailPic}")

                                // The picture fills the screen width less 40dp, and its height
                                // keeps the image ratio. For example, if 40dp is 120 px on a 1080
                                // px screen, the width is 960, and an 800x600 image gets a height
                                // of 960*600/800 = 720.
                                val maxWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 40f)

                                viewHolder.itemView.itemValuePic.layoutParams.width = maxWidth
                                viewHolder.itemView.itemValuePic.layoutParams.height = (maxWidth.toDouble() * h.toDouble() / w.toDouble()).toInt()
                                // Same ratio as the height above: 800/600 gives about 1.33.
                                viewHolder.itemView.itemValuePic.setAspectRatio(w * 1.0f / h)

                                // Stores the large image URL, which is what the save dialog later
                                // passes to FrescoManager.saveImage.
                                currentPicUrl = itemData.pic
                            }

                            override fun onFailure(id: String?, throwable: Throwable?) {
                                super.onFailure(id, throwable)
                                valid = false
                            }
                        })
                        .setUri(uri)
                        .build()

                viewHolder.itemView.itemValuePic.controller = controller

                viewHolder.itemView.itemValuePic.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the viewer only if the load has not failed and the URL is
                        // non-empty.
                        if (valid && !itemData.pic.isNullOrEmpty()) {
                            BalanceDetailPicActivity.start(context, itemData.pic)
                        } else {
                            showToast(context, "无效的图片地址")
                        }
                    }
                })

                viewHolder.itemView.itemValuePic.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        if (currentPicUrl.isNullOrEmpty()) {
                            // Returning false leaves the long press unconsumed, so no dialog
                            // opens.
                            return false
                        }
                        savePhotoDialog?.show()
                        return true
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Row order is expense type, category, item name, price, date, payer or payee, remark, then
     * picture. A non-empty costType marks a cost entry; otherwise the income fields are used.
     */
    fun buildDetailItems(balanceDetail: BalanceDetail): ArrayList<DetailItemData> {
        val list = ArrayList<DetailItemData>()

        addItem(list, context.getString(R.string.detail_expend_type), balanceDetail.expendType)

        // This stays null if both type strings are null. The map lookup then finds nothing, and
        // addItem drops the category row.
        var type: Long?

        if (!balanceDetail.costType.isNullOrEmpty()) {
            type = balanceDetail.costType?.toLong()
        } else {
            type = balanceDetail.incomeType?.toLong()
        }

        addItem(list, context.getString(R.string.detail_fenlei), categories[type])

        if (balanceDetail.costType.isNullOrEmpty()) {
            addItem(list, context.getString(R.string.detail_tiaomu), balanceDetail.incomeName)
        } else {
            addItem(list, context.getString(R.string.detail_tiaomu), balanceDetail.costName)
        }

        addItem(list, context.getString(R.string.detail_price), balanceDetail.price)

        addItem(list, context.getString(R.string.detail_pay_date), balanceDetail.date)

        // Income entries show the payee and cost entries show the payer, both under the
        // detail_payer label.
        if (balanceDetail.costType.isNullOrEmpty()) {
            balanceDetail.payee?.let {
                addItem(list, context.getString(R.string.detail_payer), it.realName)
            }
        } else {
            balanceDetail.payer?.let {
                addItem(list, context.getString(R.string.detail_payer), it.realName)
            }
        }

        // The remark row is always added, even when its text is empty, unlike the rows that go
        // through addItem.
        val remark = balanceDetail.remark ?: ""
        list.add(DetailItemDataRemark(context.getString(R.string.remark), remark))

        val thumbnailPic = balanceDetail.remark_image_url_s
        val pic = balanceDetail.remark_image_url_l
        // The picture row needs both the thumbnail and the large URL to be present.
        if (!thumbnailPic.isNullOrEmpty() && !pic.isNullOrEmpty()) {
            list.add(DetailItemDataPic(context.getString(R.string.detail_remark_pic), thumbnailPic!!, pic!!))
        }

        return list
    }

    /**
     * Skips null or empty values, so a missing field removes its row instead of showing a blank
     * value.
     */
    private fun addItem(list: ArrayList<DetailItemData>, name: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            list.add(DetailItemDataCommen(name, value!!))
        }
    }


    /**
     * Type codes are 0 for name/value, 1 for picture and 2 for remark. onCreateViewHolder and
     * onBindViewHolder switch on these codes.
     */
    interface DetailItemData {
        fun getItemType(): Int
    }

    inner class DetailItemDataCommen(var itemName: String, var itemValue: String) : DetailItemData {
        override fun getItemType(): Int = 0
    }

    inner class DetailItemDataRemark(var itemName: String, var itemValue: String) : DetailItemData {
        override fun getItemType(): Int = 2
    }

    inner class DetailItemDataPic(var itemName: String, var thumbnailPic: String, var pic: String) : DetailItemData {
        override fun getItemType(): Int  = 1
    }

    /**
     * Neither holder keeps view references. Binding reaches child views through the synthetic
     * properties on itemView.
     */
    inner class DetailItemHolder(view: View?) : RecyclerView.ViewHolder(view)

    inner class DetailItemPicHolder(view: View?) : RecyclerView.ViewHolder(view)
}
