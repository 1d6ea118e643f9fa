/*
 * Shows search results for a keyword by hosting one HouseFragment. launch passes the keyword as
 * the "key_word" extra, and onCreate reads it and adds the fragment to the container. onNewIntent
 * hands later intents to that same fragment.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.qs.bnb.R
import com.qs.bnb.ui.fragment.HouseFragment

class SearchRoomResultActivity : BaseActivity() {

    var fragment: HouseFragment? = null

    companion object Launcher {
        fun launch(context: Context, keyWord: String) {
            val intent = Intent(context, SearchRoomResultActivity::class.java)
            intent.putExtra("key_word", keyWord)
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a fragment already held by the activity gets the new intent; nothing is created
        // here, and nothing happens while fragment is null.
        fragment?.let {
            fragment?.onNewIntent(intent!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_room_result)
        setLightStatusBar()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val keyWord = intent.getStringExtra("key_word")
        // After a recreation the restored fragment is kept, so no second one is added.
        fragment = supportFragmentManager.findFragmentById(R.id.container_search_room_result) as HouseFragment?
        if (fragment == null) {
            // A missing keyword becomes an empty string before it reaches the fragment.
            fragment = HouseFragment.newInstance(keyWord?:"",true)
            fragmentTransaction.add(R.id.container_search_room_result, fragment)
                .commit()
        }

    }

}
