/*
 * Shows one house location on an AMap 2D map, with a custom marker and the house address below it.
 * start passes the coordinates and the address in the intent. The MapView has to receive the
 * activity's lifecycle calls, so onCreate, onResume, onPause, onDestroy and onSaveInstanceState
 * each forward to it. onCreate forwards first, before the map object is read, then places the
 * marker and fills in the address text. A locate button moves the camera back to the same point.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.UiSettings
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx
import kotlinx.android.synthetic.main.activity_house_map.*

/**
 * <p>@description：地图界面
 */
class HouseMapActivity : BaseActivity() {

    private var aMap: AMap? = null
    private var uiSettings: UiSettings? = null
    private var markerOptions: MarkerOptions? = null

    companion object {
        fun start(context: Context, latLng: LatLng, address: String) {
            val intent = Intent(context, HouseMapActivity::class.java)
            intent.putExtra("latlng", latLng)
            intent.putExtra("address", address)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_map)
        setLightStatusBar()
        map_house.onCreate(savedInstanceState)
        // The map and its settings are fetched here, then setupUiSettings hides the zoom buttons
        // and the my-location button.
        if (aMap == null) {
            aMap = map_house.map
            uiSettings = aMap?.uiSettings
            setupUiSettings()
        }
        val latLng = intent.getParcelableExtra<LatLng>("latlng")
        showLocation(latLng)
        val address = intent.getStringExtra("address")
        // A missing or empty address shows a fixed placeholder in the lighter color, with no icon.
        // A real address gets the darker color and a location icon on its left.
        if (TextUtils.isEmpty(address)) {
            tv_address_house.setTextColor(ContextCompat.getColor(this, R.color.color_80474d53))
            tv_address_house.text = "无地址"
        } else {
            tv_address_house.setTextColor(ContextCompat.getColor(this, R.color.color_474d53))
            tv_address_house.text = address
            val drawable = resources.getDrawable(R.drawable.img_address_location)
            // setCompoundDrawables draws with the drawable's current bounds, so they are first set
            // to its minimum size; without this the icon would not show.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_address_house.setCompoundDrawables(drawable, null, null, null)
            tv_address_house.compoundDrawablePadding = dpToPx(9.0F)
        }
        // Moves the camera back to the house point and keeps the current zoom level.
        iv_house_location.setOnClickListener {
            aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    override fun onResume() {
        super.onResume()
        map_house.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_house.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_house.onDestroy()
    }

    /**
     * The map view saves its own state into the activity's bundle, and onCreate restores it from
     * there.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        map_house.onSaveInstanceState(outState)
    }

    private fun setupUiSettings() {
        uiSettings?.isZoomControlsEnabled = false
        uiSettings?.isMyLocationButtonEnabled = false
    }

    // Each call adds one new marker at the point, and the marker cannot be dragged.
    private fun showLocation(latLng: LatLng) {
        markerOptions = MarkerOptions()
            .icon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(this.resources, R.drawable.img_house_mark)
                )
            )
            .position(latLng)
            .draggable(false)
        aMap?.addMarker(markerOptions)
        // The first move centers the camera on the point and the second only changes the zoom, so
        // the view stays centered on the house.
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(14.0953F))

    }

}
