/*
 * Shows a list of Photo objects from the launching Intent as a two-column grid, with an optional
 * type name as header text. The companion start method writes the extras under the keys "photo"
 * and "typeName", and onCreate reads them back with the same keys, so both sides must change
 * together.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager

import com.qs.bnb.R
import com.qs.bnb.bean.Photo
import com.qs.bnb.ui.adapter.HousePhotoListAdapter
import com.qs.bnb.ui.custom.HousePhotoSpacing

import kotlinx.android.synthetic.main.activity_house_photo.*

import java.util.ArrayList

class HousePhotoActivity : BaseActivity() {
    companion object {
        fun start(context: Context, list: ArrayList<Photo>, typeName:String?) {
            val intent = Intent(context, HousePhotoActivity::class.java)
            intent.putParcelableArrayListExtra("photo", list)
            if (typeName != null) {
                intent.putExtra("typeName", typeName)
            }
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_photo)
        setLightStatusBar()
        // When start was given a null typeName the extra is never written, so getStringExtra
        // returns null and the header shows no text.
        tv_photo_type_name.text = intent.getStringExtra("typeName")
        iv_back.setOnClickListener {
            finish()
        }
        // Two cells per row; setHasFixedSize tells the RecyclerView that its own size does not
        // depend on the adapter contents.
        tv_house_photo.layoutManager = GridLayoutManager(this, 2)
        tv_house_photo.itemAnimator = DefaultItemAnimator()
        tv_house_photo.setHasFixedSize(true)
        tv_house_photo.addItemDecoration(HousePhotoSpacing())
        tv_house_photo.adapter = HousePhotoListAdapter(this, intent.getParcelableArrayListExtra("photo"))
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_white)
    }
}
