/*
 * Lets the user pick a city and returns it to the caller. start opens the screen for a result with
 * request code 100 and an id. onCreate sets up a vertical list and the close button, then
 * loadCities fetches the place list through RoomApi and fills a SwitchCityAdapter. A tap on a city
 * comes back through cityClick, which returns the chosen Place under "place" with result code 1001
 * and finishes.
 */
package com.qs.bnb.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.qs.bnb.R
import com.qs.bnb.bean.HousePlace
import com.qs.bnb.bean.HousePlaceData
import com.qs.bnb.bean.Place
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.SwitchCityAdapter
import retrofit2.Callback
import retrofit2.Response

class SwitchCityActivity : BaseActivity(), SwitchCityAdapter.OnCityClick{
    /**
     * Reached through the adapter's itemClick; the caller tells a pick from a plain close by
     * result code 1001, since the close button finishes without setting a result.
     */
    override fun cityClick(place: Place) {
        var intent = Intent()
        intent.putExtra("place",place)
        setResult(1001,intent)
        finish()

    }

    companion object {
        /**
         * startActivityForResult is called on the fragment, so the result arrives in that
         * fragment's onActivityResult with request code 100.
         */
        fun start(fragment: Fragment, id: Long) {
            fragment.apply {
                // Inside apply, context is the fragment's context.
                var intent = Intent(context, SwitchCityActivity::class.java)
                intent.putExtra("id", id)
                fragment.startActivityForResult(intent, 100)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        setContentView(R.layout.activity_switch_city)

        findViewById<RecyclerView>(R.id.lv_city_list)

            ?.layoutManager =
            LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }

        findViewById<RecyclerView>(R.id.lv_city_list).itemAnimator =
            DefaultItemAnimator()
        bindCloseButton()
        loadCities()
    }

    /**
     * Wires the close button to finish().
     */
    fun bindCloseButton() {

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }


    }

    private fun loadCities() {
        ApiService.create(RoomApi::class.java)
            .getPlaceList()
            .enqueue(object : Callback<HttpBaseModel<HousePlaceData>> {
                override fun onResponse(call: retrofit2.Call<HttpBaseModel<HousePlaceData>>?, response: Response<HttpBaseModel<HousePlaceData>>?) {
                    // A null or unsuccessful response leaves the list without an adapter, and
                    // onFailure is empty, so a failed request changes nothing on screen.
                    if (null != response && response.isSuccessful()) {
                        val body = response.body()
                        val data = body?.data
                        val list: ArrayList<HousePlace>? = data?.list
                        val pos = 0
                        // This check also protects list[pos] below, so a null or empty list is
                        // never indexed.
                        if (!list.isNullOrEmpty()) {
                            val controller = AnimationUtils.loadLayoutAnimation(
                                this@SwitchCityActivity,
                                R.anim.layout_animation_from_right
                            )
                            // These two calls prepare the from-right layout animation, so the rows
                            // slide in on the layout that follows the adapter being set below.
                            findViewById<RecyclerView>(R.id.lv_city_list).scheduleLayoutAnimation()
                            findViewById<RecyclerView>(R.id.lv_city_list).layoutAnimation = controller
                            // Only the first HousePlace group is shown; an empty list leaves the
                            // city list empty.
                            val placeList = list[pos].placeList
                            // Falls back to 1 when the caller passed no id.
                            var id=intent.getLongExtra("id",1)
                            // The adapter gets the first group's places together with the id.
                            val cityAdapter = SwitchCityAdapter(this@SwitchCityActivity, placeList, id)
                            // Registers this activity so that taps on list items reach cityClick.
                            cityAdapter.itemClick = this@SwitchCityActivity
                            findViewById<RecyclerView>(R.id.lv_city_list).adapter = cityAdapter
                        }

                    }
                }

                override fun onFailure(call: retrofit2.Call<HttpBaseModel<HousePlaceData>>?, t: Throwable?) {

                }
            }
            )


    }


}
