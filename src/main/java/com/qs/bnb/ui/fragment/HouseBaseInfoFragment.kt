/*
 * Shows one room's basic details and lets the user change its door password. The room id goes into
 * the arguments through newInstance; loadData reads it back and calls loadRoomInfo, and a non-null
 * answer goes to bindRoomInfo, which fills every label, the cover image, the platform tags, the
 * map preview and the bed list. Ids in the answer become names through lazy tables read from the
 * local database operators, and each table is built on its first use. The map view's lifecycle
 * calls are forwarded by this fragment, and aMap lives only as long as the view. Click listeners
 * set in onViewCreated toggle the expandable sections and open the contact dialog, the password
 * dialog or the listing page, using fields that bindRoomInfo has filled.
 */
package com.qs.bnb.ui.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.UiSettings
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.facebook.drawee.drawable.ScalingUtils
import com.qs.bnb.R
import com.qs.bnb.bean.ChangePwdResult
import com.qs.bnb.bean.RoomBaseInfo
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.db.table.BedCategoryOperator
import com.qs.bnb.db.table.BusinessRegionOperator
import com.qs.bnb.db.table.ContractTypeOperator
import com.qs.bnb.db.table.LockTypeOperator
import com.qs.bnb.db.table.PlatFormOperator
import com.qs.bnb.db.table.RentCategoryOperator
import com.qs.bnb.db.table.RoomCategoryOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.activity.HouseMapActivity
import com.qs.bnb.ui.custom.DialDialog
import com.qs.bnb.ui.custom.DialogChagePwd
import com.qs.bnb.ui.custom.flow.FlowLayout
import com.qs.bnb.ui.custom.flow.TagAdapter
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.screenWidth
import com.qs.bnb.util.showToast
import kotlinx.android.synthetic.main.fragment_house_base_info.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HouseBaseInfoFragment : LazyBaseFragment() {

    /**
     * Each flag records whether its section is open, and its click listener in onViewCreated picks
     * expand or collapse from the old value. All start false, so the first tap on any section
     * expands it.
     */
    private var bedExpanded = false
    private var lockExpanded = false
    private var livePayExpanded = false
    private var wifiExpanded = false
    private var cleanExpanded = false
    private var estateExpanded = false


    /**
     * Taken from map_house_address in onViewCreated; markerOptions holds the marker that
     * showLocation built last.
     */
    private var aMap: AMap? = null
    private var markerOptions: MarkerOptions? = null
    private var uiSettings: UiSettings? = null

    /**
     * Set by bindRoomInfo only when both coordinates are above zero, otherwise it keeps any
     * earlier value.
     */
    private var latLng: LatLng? = null

    /**
     * Built once, on the first read, from the rent category rows. A null query result leaves the
     * map empty, and when two rows share an id the later row's name wins. The lookups in
     * bindRoomInfo then return null for unknown ids.
     */
    private val categoryMap: HashMap<Int, String> by lazy {
        val map: HashMap<Int, String> = HashMap()
        val fields = RentCategoryOperator.getInstance().queryAll()
        fields?.forEach {
            map[it.id] = it.name
        }
        map
    }

    /**
     * Same pattern as categoryMap, for the room category ids that bindRoomInfo reads from
     * info.category.
     */
    private val roomCategoryMap by lazy {
        val map: HashMap<Int, String> = HashMap()
        val fields = RoomCategoryOperator.instance.queryAll()
        fields?.forEach {
            map[it.id] = it.name
        }
        map
    }

    /**
     * Bed category names used in each bed row and in the collapsed bed preview.
     */
    private val bedCategoryMap by lazy {
        val map: HashMap<Int, String> = HashMap()
        val fields = BedCategoryOperator.instance.queryAll()
        fields?.forEach {
            map[it.id] = it.name
        }
        map
    }

    /**
     * Keyed by Long, so bindRoomInfo converts each business region id with toLong before the
     * lookup.
     */
    private val regionMap by lazy {
        val map = HashMap<Long, String>()
        BusinessRegionOperator.instance
            .queryAll()
            ?.forEach {
                map[it.id] = it.name
            }
        map
    }

    /**
     * Copied from the landlord record in bindRoomInfo. The contact listener does nothing while
     * landlordPhone is still null, so taps before the data arrives are ignored.
     */
    private var landlordPhone: String? = null
    private var landlordName: String? = null

    /**
     * Evaluated once, from the stored user, the first time it is read. A role change later in the
     * fragment's life is not picked up.
     */
    private val isLandlord by lazy {
        IsLandlordInit()
    }

    /**
     * Platform names read by PlatformTagAdapter for each tag value.
     */
    private val platformMap by lazy {
        val fields = PlatFormOperator.getInstance().queryAll()
        val map = HashMap<Int, String>()
        fields?.forEach {
            map[it.id] = it.name
        }
        map
    }

    /**
     * Contract type names; bindRoomInfo treats a missing name as an unbound contract.
     */
    private val contractTypeMap by lazy {
        val fields = ContractTypeOperator.instance.queryAll()
        val map = HashMap<Int, String>()
        fields?.forEach {
            map[it.id] = it.name
        }
        map
    }

    /**
     * Lock type names, used both by bindRoomInfo and by the password dialog.
     */
    private val lockTypeMap by lazy {
        val fields = LockTypeOperator.getInstance().queryAll()
        val map = HashMap<Int, String>()
        fields?.forEach {
            map[it.id] = it.name
        }
        map
    }

    /**
     * Holds the last bound room's lock type. The password listener opens nothing until this is
     * non-null.
     */
    private var lockType: Int? = null

    /**
     * Set only when the password row is shown, and overwritten after a successful change so the
     * next dialog starts from the new value.
     */
    private var doorPassword: String? = null

    companion object {
        /**
         * The "roomid" key here must match the reads in loadData and in the password listener.
         */
        fun newInstance(id: String): HouseBaseInfoFragment {
            val fragment = HouseBaseInfoFragment()
            val bundle = Bundle()
            bundle.putString("roomid", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Builds a fixed marker from the house drawable, adds it, centers the camera on the point and
     * then zooms. Zoom comes after the move, so the zoom keeps the new center.
     */
    private fun showLocation(latLng: LatLng) {
        markerOptions = MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.img_house_mark)))
                .position(latLng)
                .draggable(false)

        aMap?.addMarker(markerOptions)
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(14.0953f))

        // The tapped point is ignored: latLng here is this method's parameter, so every tap opens
        // HouseMapActivity at the house position with the address text built in bindRoomInfo.
        aMap?.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(latlng: LatLng?) {
                HouseMapActivity.start(context, latLng, mRoomAddress)
            }
        })
    }

    /**
     * Turns off zoom controls, the location button and the scroll and zoom gestures, which leaves
     * the map as a fixed preview.
     */
    private fun configureUiSettings() {
        uiSettings?.setZoomInByScreenCenter(false)
        uiSettings?.setZoomControlsEnabled(false)
        uiSettings?.setMyLocationButtonEnabled(false)
        uiSettings?.setScrollGesturesEnabled(false)
        uiSettings?.setZoomGesturesEnabled(false)
    }

    /**
     * The map view needs the host's resume and pause forwarded to it.
     */
    override fun onResume() {
        super.onResume()
        map_house_address.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_house_address.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Without a view, as on the back stack, there is no map state to save.
        map_house_address?.onSaveInstanceState(outState)
    }

    /**
     * The map view must be created from the saved state before the map is fetched. aMap is
     * cleared with the view, so a recreated view fetches and configures its own map.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map_house_address.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = map_house_address.map
            uiSettings = aMap?.uiSettings
            configureUiSettings()
        }

        // Expanding hides the one-line bed preview and collapsing shows it again, so only one of
        // the two is visible at a time.
        layout_bed_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (bedExpanded) {
                    bedExpanded = false
                    layout_expand_bed_type.collapse(false)
                    iv_expand_bed.setImageResource(R.drawable.img_collapsed_arrow)
                    tv_bed_preInfo.visibility = View.VISIBLE
                } else {
                    bedExpanded = true
                    layout_expand_bed_type.expand()
                    iv_expand_bed.setImageResource(R.drawable.img_expand_arrow)
                    tv_bed_preInfo.visibility = View.GONE
                }
            }
        })

        // Same toggle as the bed section, with tv_lock_preInfo as the preview.
        layout_lock_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (lockExpanded) {
                    lockExpanded = false
                    tv_lock_preInfo.visibility = View.VISIBLE
                    layout_expand_lock_type.collapse(false)
                    iv_expand_lock.setImageResource(R.drawable.img_collapsed_arrow)
                } else {
                    lockExpanded = true
                    tv_lock_preInfo.visibility = View.GONE
                    layout_expand_lock_type.expand()
                    iv_expand_lock.setImageResource(R.drawable.img_expand_arrow)
                }
            }
        })

        // This section has no preview text; only the arrow and the body change.
        layout_live_pay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (livePayExpanded) {
                    livePayExpanded = false
                    layout_expand_live_pay.collapse(false)
                    iv_expand_live.setImageResource(R.drawable.img_collapsed_arrow)
                } else {
                    livePayExpanded = true
                    layout_expand_live_pay.expand()
                    iv_expand_live.setImageResource(R.drawable.img_expand_arrow)
                }
            }
        })

        // Same toggle as the bed section, with the supplier preview text.
        layout_wifi_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (wifiExpanded) {
                    wifiExpanded = false
                    tv_wifi_preInfo.visibility = View.VISIBLE
                    layout_expand_wifi.collapse(false)
                    iv_expand_wifi.setImageResource(R.drawable.img_collapsed_arrow)
                } else {
                    wifiExpanded = true
                    tv_wifi_preInfo.visibility = View.GONE
                    layout_expand_wifi.expand()
                    iv_expand_wifi.setImageResource(R.drawable.img_expand_arrow)
                }
            }
        })

        // Same toggle, with the fixed or non-fixed cleaning preview.
        layout_clean_service.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (cleanExpanded) {
                    cleanExpanded = false
                    tv_clean_preInfo.visibility = View.VISIBLE
                    layout_expand_clean_type.collapse(false)
                    iv_expand_clean.setImageResource(R.drawable.img_collapsed_arrow)
                } else {
                    cleanExpanded = true
                    tv_clean_preInfo.visibility = View.GONE
                    layout_expand_clean_type.expand()
                    iv_expand_clean.setImageResource(R.drawable.img_expand_arrow)
                }
            }
        })

        // Like the live pay section, this one has no preview line.
        layout_estate_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (estateExpanded) {
                    estateExpanded = false
                    layout_expand_estate_type.collapse(false)
                    iv_expand_estate.setImageResource(R.drawable.img_collapsed_arrow)
                } else {
                    estateExpanded = true
                    layout_expand_estate_type.expand()
                    iv_expand_estate.setImageResource(R.drawable.img_expand_arrow)
                }
            }
        })

        tv_contact_landlord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (landlordPhone != null) {
                    // The dialog is built on the first tap and reused after that, so it keeps the
                    // name and phone that were held at that moment.
                    if (contactDialog == null) {
                        contactDialog = DialDialog(context, landlordName!!, landlordPhone!!)
                    }
                    contactDialog?.show()
                }
            }
        })

        tv_door_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Works only after bindRoomInfo has stored a lock type. The dialog gets the type's
                // name, the current password and the room id, and on confirm it sends the new
                // password through changeDoorPassword.
                lockType?.let {
                    val id = arguments.getString("roomid")
                    val lockTypeName = lockTypeMap?.get(lockType ?: "")
                    DialogChagePwd(context, lockTypeName, doorPassword, id, object : DialogChagePwd.OnChageListener {
                        override fun onConfirm(roomId: String, pwd: String) {
                            changeDoorPassword(roomId, pwd)
                        }
                    }).show()
                }
            }
        })

        tv_airbnb_url.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent()
                intent.action = "android.intent.action.VIEW"
                // The prefixed value is stored back into airbnbUrl, so later taps don't add it
                // twice. Values that start with https pass unchanged because they also start with
                // http.
                if (!airbnbUrl.startsWith("http")) {
                    airbnbUrl = "http://" + airbnbUrl
                }
                var content_url = Uri.parse(airbnbUrl) //将要跳转的网址
                intent.data = content_url
                startActivity(intent)
            }
        })
    }

    /**
     * Event posted on RxBus after a successful password change, carrying the room id and the new
     * password.
     */
    class RoomPwd(var roomId: String, var pwd: String)

    /**
     * Sends the change request asynchronously. A network failure only shows a toast, and the label
     * is updated only when the server answers with status 0.
     */
    private fun changeDoorPassword(roomId: String, pwd: String) {
        ApiService.create(RoomApi::class.java).changeDoorPassword(roomId, pwd).enqueue(object : Callback<HttpBaseModel<ChangePwdResult>> {
            override fun onFailure(call: Call<HttpBaseModel<ChangePwdResult>>?, t: Throwable?) {
                context.showToast("修改失败")
            }

            override fun onResponse(call: Call<HttpBaseModel<ChangePwdResult>>?, response: Response<HttpBaseModel<ChangePwdResult>>?) {
                val result = response?.body()
                // When the response or its body is null, nothing happens, not even a toast.
                if (response != null && result != null) {
                    if (result.status == 0) {
                        context.showToast("修改成功")
                        tv_door_password.text = pwd
                        doorPassword = pwd
                        // The event is posted only when something is subscribed, so a change made
                        // with no listener is not delivered later.
                        if (RxBus.instance.hasObservers()) {
                            RxBus.instance.post(RoomPwd(roomId, pwd))
                        }
                    } else {
                        context.showToast("修改失败 ${result.message}")
                    }
                }
            }
        })
    }

    /**
     * Makes one rounded TextView per platform value in the adapter's list; each value is looked up
     * in platformMap for its label.
     */
    inner class PlatformTagAdapter : TagAdapter<Any>() {
        override fun getView(parent: FlowLayout, position: Int, t: Any): View {
            val tvPlatform = TextView(context)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(21f))
            // The left margin is converted from dp, but the top margin of 5 is passed as raw
            // pixels.
            layoutParams.setMargins(dpToPx(10f), 5, 0, 0) // 调整位置
            tvPlatform.layoutParams = layoutParams
            // A platform code not found in platformMap shows as an empty tag.
            tvPlatform.text = platformMap?.get(t) ?: ""
            tvPlatform.setTextColor(ContextCompat.getColor(this@HouseBaseInfoFragment.context, R.color.color_EA5B55))
            tvPlatform.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tvPlatform.gravity = Gravity.CENTER
            tvPlatform.setPadding(dpToPx(10f), 0, dpToPx(10f), 0)
            tvPlatform.setBackgroundResource(R.drawable.platform_round_bg)
            return tvPlatform
        }

    }

    /**
     * One adapter is kept for the fragment's life, so its data list survives between binds.
     */
    private val platformAdapter by lazy {
        PlatformTagAdapter()
    }

    private var contactDialog: DialDialog? = null


    /**
     * The address text is built in bindRoomInfo and passed to HouseMapActivity; airbnbUrl may get
     * a scheme prefix when tapped.
     */
    private var mRoomAddress: String = ""
    private var airbnbUrl = ""


    override fun getLayoutId(): Int {
        return R.layout.fragment_house_base_info
    }

    /**
     * The state layout stays in loading until loadRoomInfo's callback switches it to error, empty
     * or content.
     */
    override fun initView() {
        sl_house_base_type.showLoading()
    }

    /**
     * Reads the id that newInstance stored; a fragment made without newInstance has no such
     * argument.
     */
    override fun loadData() {
        val id = arguments.getString("roomid")
        loadRoomInfo(id)
    }

    /**
     * Fetches the room asynchronously. Both callbacks return early when the view is gone, so they
     * never touch destroyed widgets.
     */
    private fun loadRoomInfo(roomId: String) {
        ApiService.create(RoomApi::class.java).getRoomInfo(roomId).enqueue(object : Callback<HttpBaseModel<RoomBaseInfo>> {
            override fun onFailure(call: Call<HttpBaseModel<RoomBaseInfo>>?, t: Throwable?) {
                if (view == null) return
                sl_house_base_type.showError()
            }

            override fun onResponse(call: Call<HttpBaseModel<RoomBaseInfo>>?, response: Response<HttpBaseModel<RoomBaseInfo>>?) {
                // A late answer after the view is gone is dropped.
                if (view == null) return
                val info = response?.body()?.data
                // A null body or null data both count as an empty room and show the empty state
                // with its hint text and image.
                if (info == null) {
                    sl_house_base_type.setEmptyText("暂无基础信息请在PC端填写")
                    sl_house_base_type.setEmptyImage(R.drawable.house_photo_empty)
                    sl_house_base_type.showEmpty()
                } else {
                    bindRoomInfo(info)
                    sl_house_base_type.showContent()
                }
            }
        })
    }

    /**
     * Copies every field of info into the view and into the fields used by the click listeners.
     * The first block runs inside info?.let, while the lock, utility, network, cleaning and estate
     * parts after it read through info?. directly. Null ids or codes show a placeholder, usually
     * the wu string or a fixed text.
     */
    private fun bindRoomInfo(info: RoomBaseInfo?) {
        info?.let {
            // Both branches use the same size, which is the screen width minus 40dp by 200dp, and
            // the same placeholder, crop and corner radius. Only the source differs: the cover
            // URL, or the default drawable when the URL is empty.
            if (!TextUtils.isEmpty(info.coverM)) {
                FrescoManager.loadUrl(info.coverM?:"")
                        .resize(screenWidth - dpToPx(40f), dpToPx(200f))
                        .placeholder(R.drawable.img_default_big)
                        .failureImage(R.drawable.img_default_big)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .cornerRadius(dpToPx(5f).toFloat())
                        .into(sdv_room_cover)
            } else {
                FrescoManager.loadRes(R.drawable.img_default_big)
                        .resize(screenWidth - dpToPx(40f), dpToPx(200f))
                        .placeholder(R.drawable.img_default_big)
                        .failureImage(R.drawable.img_default_big)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .cornerRadius(dpToPx(5f).toFloat())
                        .into(sdv_room_cover)
            }

            // The platform values are appended to the adapter's list, and then the adapter is
            // attached to the tag layout.
            platformAdapter.getDataList().addAll(info.platforms)
            tag_flow_item.adapter = platformAdapter
            // With an empty URL the link is hidden and airbnbUrl keeps its previous value.
            if (!TextUtils.isEmpty(info.airbnbUrl)) {
                tv_airbnb_url.visibility = View.VISIBLE
                airbnbUrl = info.airbnbUrl?:""
            } else {
                tv_airbnb_url.visibility = View.GONE
            }
            if (info.contract != null) {
                // A contract whose type is not found in contractTypeMap is shown as unbound, and the
                // type label is hidden.
                val contractName = contractTypeMap?.get(info.contract?.contractType)
                if (TextUtils.isEmpty(contractName)) {
                    tv_bind_contract.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                    tv_bind_contract.text = getString(R.string.unbind_contract)
                    tv_contract_type.visibility = View.GONE
                } else {
                    tv_bind_contract.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                    tv_bind_contract.text = getString(R.string.bind_contract)
                    tv_contract_type.visibility = View.VISIBLE
                    tv_contract_type.text = contractName
                }
            }

            if (TextUtils.isEmpty(info.houseTitle)) {
                tv_house_title.text = getString(R.string.wu)
            } else {
                tv_house_title.text = info.houseTitle
            }

            if (!TextUtils.isEmpty(info.landlord.realName)) {
                tv_landlord_name.text = info.landlord.realName
            } else {
                tv_landlord_name.text = getString(R.string.wu)
            }

            // Only codes 0 and 1 set a label; any other code leaves the text the layout already
            // had.
            if (info.managementType == 0) {
                tv_manager_type.text = getString(R.string.text_zi)
            } else if (info.managementType == 1) {
                tv_manager_type.text = getString(R.string.text_tuo)
            }

            // The contact link is visible only when a phone number exists, which matches the null
            // check in its click listener.
            if (TextUtils.isEmpty(info.landlord.phoneNumber)) {
                tv_contact_landlord.visibility = View.GONE
            } else {
                tv_contact_landlord.visibility = View.VISIBLE
            }

            landlordPhone = info.landlord.phoneNumber
            landlordName = info.landlord.realName

            // The principal, aider manager, builder and offline maintenance persons use the same
            // rule: a null person or an empty realName shows the wu string.
            if (info.principal != null) {
                if (TextUtils.isEmpty(info.principal?.realName)) {
                    tv_manager_name.text = getString(R.string.wu)
                } else {
                    tv_manager_name.text = info.principal?.realName
                }
            } else {
                tv_manager_name.text = getString(R.string.wu)
            }


            if (info.aiderManager != null) {
                if (TextUtils.isEmpty(info.aiderManager?.realName)) {
                    tv_aider_manager_name.text = getString(R.string.wu)
                } else {
                    tv_aider_manager_name.text = info.aiderManager?.realName
                }
            } else {
                tv_aider_manager_name.text = getString(R.string.wu)
            }

            if (info.builderPerson != null) {
                if (TextUtils.isEmpty(info.builderPerson?.realName)) {
                    tv_aider_builder_name.text = getString(R.string.wu)
                } else {
                    tv_aider_builder_name.text = info.builderPerson?.realName
                }
            } else {
                tv_aider_builder_name.text = getString(R.string.wu)
            }


            if (info.offlineMaintenance != null) {
                if (TextUtils.isEmpty(info.offlineMaintenance?.realName)) {
                    tv_offline_name.text = getString(R.string.wu)
                } else {
                    tv_offline_name.text = info.offlineMaintenance?.realName
                }
            } else {
                tv_offline_name.text = getString(R.string.wu)
            }


            if (TextUtils.isEmpty(info.datePublished)) {
                tv_online_date.text = getString(R.string.wu)
            } else {
                tv_online_date.text = info.datePublished
            }

            // INVISIBLE rather than GONE keeps the space of the offline title and date, so the
            // layout does not shift when there is no offline date.
            if (TextUtils.isEmpty(info.dateOffline)) {
                tv_offline_title.visibility = View.INVISIBLE
                tv_offline_date.visibility = View.INVISIBLE
            } else {
                tv_offline_title.visibility = View.VISIBLE
                tv_offline_date.visibility = View.VISIBLE
                tv_offline_date.text = info.dateOffline
            }


            //房间基本信息设置
            if (TextUtils.isEmpty(info.rentType)) {
                tv_house_type.text = getString(R.string.no_house_type)
            } else {
                // rentType is a string id, so it is converted to Int before the categoryMap
                // lookup.
                tv_house_type.text = categoryMap[info.rentType.toInt()]
            }

            if (TextUtils.isEmpty(info.orientation)) {
                tv_house_orientation.text = "无朝向"
            } else {
                tv_house_orientation.text = info.orientation
            }

            // Each count above zero adds a number and a unit character, and zero counts are left
            // out. For example, 2 bedrooms, 0 parlors, 1 kitchen and 1 toilet give 2室1厨1卫, and all
            // zeros leave the builder empty.
            val roomBuffer = StringBuilder()
            if (info.bedroomCount > 0) {
                roomBuffer.append("${info.bedroomCount}室")
            }

            if (info.parlorCount > 0) {
                roomBuffer.append("${info.parlorCount}厅")
            }

            if (info.kitchenCount > 0) {
                roomBuffer.append("${info.kitchenCount}厨")
            }

            if (info.toiletCount > 0) {
                roomBuffer.append("${info.toiletCount}卫")
            }


            if (TextUtils.isEmpty(roomBuffer)) {
                tv_door_model.text = getString(R.string.no_door_model)
            } else {
                tv_door_model.text = roomBuffer.toString()
            }

            tv_room_number.text = "房源编号：" + info.roomId//房源编号

            if (TextUtils.isEmpty(info.category)) {
                tv_room_type.text = "无类型"
            } else {
                // category is also a string id and is converted to Int for roomCategoryMap.
                tv_room_type.text = roomCategoryMap[info.category?.toInt()]
            }

            // An area of exactly 0.0 is treated as not set; any other value, including negatives,
            // is shown with the m² suffix.
            if (info.area == 0.0) {
                tv_room_area.text = "无面积"
            } else {
                tv_room_area.text = "${info.area}m²"
            }

            if (info.peopleMax == 0) {
                tv_people_max.text = "无人数"
            } else {
                tv_people_max.text = "${info.peopleMax}人"
            }


            // Codes 0 and 1 name the toilet kind, and any other code shows the no-type text.
            if (info.toiletType == 0) {
                tv_toilet_type.text = "独立卫生间"
            } else if (info.toiletType == 1) {
                tv_toilet_type.text = "公共卫生间"
            } else {
                tv_toilet_type.text = "无类型"
            }

            //地图相关设置
            if (info.lat > 0 && info.lng > 0) {
                // Reached only when both coordinates are above zero, so zero or negative values
                // show the no-map image instead. The map stays INVISIBLE rather than GONE in that
                // case, which keeps its space.
                iv_no_map.visibility = View.GONE
                map_house_address.visibility = View.VISIBLE
                latLng = LatLng(info.lat, info.lng)
                showLocation(latLng!!)
            } else {
                iv_no_map.visibility = View.VISIBLE
                map_house_address.visibility = View.INVISIBLE
            }

            //地址收件地址信息
            val addressBuilder = StringBuffer()
            // Place 1 and place 2 each add a city prefix; other values add nothing.
            if (!TextUtils.isEmpty(info.place)) {
                if (info.place == "1") {
                    addressBuilder.append("北京市")
                } else if (info.place == "2") {
                    addressBuilder.append("上海市")
                }
            }
            // A null address or residential value adds an empty string.
            addressBuilder.append(info.address?:"")
            addressBuilder.append(info.residential?:"")

            // The site label goes in front only when something was already built. For example,
            // site 2, place 2 and address A give 国外 | 上海市A, while site 2 with nothing else leaves
            // the builder empty.
            if (addressBuilder.length > 0 && !TextUtils.isEmpty(info.site)) {
                if (info.site == "1") {
                    addressBuilder.insert(0, " | ")
                    addressBuilder.insert(0, "国内")
                } else if (info.site == "2") {
                    addressBuilder.insert(0, " | ")
                    addressBuilder.insert(0, "国外")
                }
            }

            // An empty result becomes the no-address text, and that same text is also passed on to
            // the map page.
            if (addressBuilder.length == 0) {
                addressBuilder.append("无地址")
            }

            tv_room_address.text = addressBuilder.toString()

            mRoomAddress = addressBuilder.toString()

            // Each region id is converted to Long, looked up, and followed by a separator. The
            // last character is then removed, so ids 3 and 5 give name3、name5. An empty list
            // leaves the builder empty and shows the wu string.
            if (info.businessRegions != null) {
                val businessRegions = StringBuilder()
                info.businessRegions?.forEach {
                    businessRegions.append(regionMap[it.toLong()]).append("、")
                }
                if (businessRegions.isNotEmpty()) {
                    tv_near_business.text = businessRegions.replace(businessRegions.length - 1, businessRegions.length, "").toString()
                } else {
                    tv_near_business.text = getString(R.string.wu)
                }
            } else {
                tv_near_business.text = getString(R.string.wu)
            }

            tv_checkin_time.text = info.checkinTime
            tv_checkout_time.text = info.checkoutTime

            // With no beds, the preview shows a dash and the placeholder row is forced to 40dp
            // high. Otherwise one TextView per bed is added to layout_item_bed.
            if (info.bedsInfo.isEmpty()) {
                tv_bed_preInfo.text = "无"
                tv_bed_type_not.height = dpToPx(40f)
                tv_bed_type_not.visibility = View.VISIBLE
            } else {
                tv_bed_type_not.visibility = View.GONE
                val preInfoBuffer = StringBuffer()
                // number counts beds from 1, so the divider and the separator are added after
                // every bed except the last. For example, three beds give two dividers.
                var number = 1
                info.bedsInfo.forEach {
                    val bedTextView = TextView(context)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.topMargin = dpToPx(12f)
                    layoutParams.bottomMargin = dpToPx(12f)
                    bedTextView.layoutParams = layoutParams
                    bedTextView.gravity = Gravity.CENTER_VERTICAL
                    bedTextView.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                    bedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    // The bed text combines the person label from BnbConfig.personCounts with the
                    // category name, then the size in brackets and the count. The preview keeps
                    // only the first two parts.
                    bedTextView.text = "${BnbConfig.personCounts[it.person]}${bedCategoryMap[it.category]} (${it.width} x ${it.length}) ${it.count}张"
                    preInfoBuffer.append("${BnbConfig.personCounts[it.person]}${bedCategoryMap[it.category]}")
                    layout_item_bed.addView(bedTextView)
                    if (number < info.bedsInfo.size) {
                        val divider = View(context)
                        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_E6E6E6))
                        val dividerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1f))
                        divider.layoutParams = dividerParams
                        layout_item_bed.addView(divider)
                        preInfoBuffer.append("、")
                    }
                    number++
                }
                tv_bed_preInfo.text = preInfoBuffer.toString()
            }
        }

            //门锁相关
        lockType = info?.lockType
        // A null lock type is looked up as 0, and an unknown id shows the dash in both the full
        // label and the preview.
        val lockTypeName = lockTypeMap?.get(info?.lockType?:0)
            if (TextUtils.isEmpty(lockTypeName)) {
                tv_lock_type.text = "无"
                tv_lock_preInfo.text = "无"
            } else {
                tv_lock_type.text = lockTypeName
                tv_lock_preInfo.text = lockTypeName
            }

            if (TextUtils.isEmpty(info?.lockRemark)) {
                tv_lock_remark.text = "无"
            } else {
                tv_lock_remark.text = info?.lockRemark
            }

            // Lock types 0, 1 and 6 never show the password row. Any other type, including null,
            // shows it only when isLandlord is false.
            when (info?.lockType) {
                in kotlin.collections.listOf(0, 1, 6) -> {
                    view_door_line.visibility = View.GONE
                    tv_door_title.visibility = View.GONE
                    tv_door_password.visibility = View.GONE
                }
                else -> {
                    if (isLandlord) {
                        view_door_line.visibility = View.GONE
                        tv_door_title.visibility = View.GONE
                        tv_door_password.visibility = View.GONE
                    } else {
                        view_door_line.visibility = View.VISIBLE
                        tv_door_title.visibility = View.VISIBLE
                        tv_door_password.visibility = View.VISIBLE
                        // doorPassword is filled only here, so the password dialog receives null
                        // for rooms whose password row stays hidden.
                        tv_door_password.text = info?.doorPassword
                        doorPassword = info?.doorPassword
                    }
                }
            }


            //水电煤相关
            if (TextUtils.isEmpty(info?.electricCard)) {
                rv_electric_number.text = "无"
            } else {
                rv_electric_number.text = info?.electricCard
            }

        // Each payment type is looked up in BnbConfig.paymentModes, and a missing or empty entry
        // shows the dash.
        val electricPay = BnbConfig.paymentModes[info?.electricPaymentType]
            if (TextUtils.isEmpty(electricPay)) {
                tv_electric_pay.text = "无"
            } else {
                tv_electric_pay.text = electricPay
            }

            if (TextUtils.isEmpty(info?.waterCard)) {
                tv_water_number.text = "无"
            } else {
                tv_water_number.text = info?.waterCard
            }

        val waterPay = BnbConfig.paymentModes[info?.waterPaymentType]
            if (TextUtils.isEmpty(waterPay)) {
                tv_water_pay.text = "无"
            } else {
                tv_water_pay.text = waterPay
            }

            if (TextUtils.isEmpty(info?.gasCard)) {
                tv_gas_number.text = "无"
            } else {
                tv_gas_number.text = info?.gasCard
            }
        val gasPay = BnbConfig.paymentModes[info?.gasPaymentType]
            if (TextUtils.isEmpty(gasPay)) {
                tv_gas_pay.text = "无"
            } else {
                tv_gas_pay.text = gasPay
            }

        //互联网服务信息设置
        val supplier = BnbConfig.networkOperators[info?.wifiSupplier]
            // The WiFi supplier code is looked up in BnbConfig.networkOperators; the name fills
            // both the detail row and the collapsed WiFi preview.
            if (TextUtils.isEmpty(supplier)) {
                tv_supplier_name.text = "无"
                tv_wifi_preInfo.text = "无"
            } else {
                tv_supplier_name.text = supplier
                tv_wifi_preInfo.text = supplier
            }

            if (TextUtils.isEmpty(info?.wifiSupplierPhone)) {
                tv_service_phone.text = "无"
            } else {
                tv_service_phone.text = info?.wifiSupplierPhone
            }

            if (TextUtils.isEmpty(info?.internetAccount)) {
                tv_internet_name.text = "无"
            } else {
                tv_internet_name.text = info?.internetAccount
            }

            if (TextUtils.isEmpty(info?.internetPassword)) {
                tv_internet_password.text = "无"
            } else {
                tv_internet_password.text = info?.internetPassword
            }

            if (TextUtils.isEmpty(info?.wifiName)) {
                tv_wifi_name.text = "无"
            } else {
                tv_wifi_name.text = info?.wifiName
            }

            if (TextUtils.isEmpty(info?.wifiPassword)) {
                tv_wifi_password.text = "无"
            } else {
                tv_wifi_password.text = info?.wifiPassword
            }

            //保洁相关设置
            if (info?.isRegularCleaner!!) {
                // The cleaner answer and the cleaning section's preview line are set together, so
                // the collapsed and expanded views agree.
                tv_regular_cleaner.text = "是"
                tv_clean_preInfo.text = "固定保洁"
            } else {
                tv_regular_cleaner.text = "否"
                tv_clean_preInfo.text = "非固定保洁"
            }

            if (TextUtils.isEmpty(info?.cleanerName)) {
                tv_cleaner_name.text = "无"
            } else {
                tv_cleaner_name.text = info?.cleanerName
            }

            if (TextUtils.isEmpty(info?.cleanerPhone)) {
                tv_cleaner_phone.text = "无"
            } else {
                tv_cleaner_phone.text = info?.cleanerPhone
            }

            //物业信息设置
            if (TextUtils.isEmpty(info?.estatePhone)) {
                // The estate phone and remark follow the same empty-to-dash rule as the fields
                // above.
                tv_estate_phone.text = "无"
            } else {
                tv_estate_phone.text = info?.estatePhone
            }

            if (TextUtils.isEmpty(info?.estateRemark)) {
                tv_estate_remark.text = "无"
            } else {
                tv_estate_remark.text = info?.estateRemark
            }

    }

    override fun onDestroyView() {
        // The map view goes with the fragment's view, and so does the map taken from it.
        map_house_address?.onDestroy()
        aMap = null
        super.onDestroyView()
    }
}
