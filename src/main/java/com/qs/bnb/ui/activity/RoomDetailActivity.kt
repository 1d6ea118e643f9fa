/*
 * Hosts the room detail screen; on creation it only inflates the activity_room_detail layout,
 * adding no behaviour of its own.
 */
package com.qs.bnb.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.qs.bnb.R

class RoomDetailActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_detail)
    }

}
