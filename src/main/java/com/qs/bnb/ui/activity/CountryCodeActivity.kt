/*
 * Shows a country list parsed from a JSON asset file and hands the tapped country's number back to
 * the caller. onCreate attaches the list's cover and scroll bar, sets the listeners, then parses
 * the asset into CountryCode objects for CountryAdapter. Tapping a row sets result code 1001 with
 * the "country_code" extra, then closes. The back button closes without setting a result.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.CountryCode
import com.qs.bnb.util.readFileFromAssets
import kotlinx.android.synthetic.main.activity_country_code.*
import org.json.JSONArray
import org.json.JSONException

class CountryCodeActivity : BaseActivity() {

    private val data: ArrayList<CountryCode> by lazy { arrayListOf<CountryCode>() }
    private var adapter: CountryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_country_code)

        // The list gets its cover text view and scroll bar before any adapter is attached.
        plv_list.mCover = tv_country_cover
        plv_list.mScrollBar = tsb_city_scrollbar

        initListener()

        initData()
    }

    private fun initListener() {
        iv_country_back.setOnClickListener {
            finish()
        }

        // finish runs even when no CountryCode is found, so the screen then closes without a
        // result.
        plv_list.setOnItemClickListener { _, _, position, _ ->
            val country = adapter?.getItem(position)
            if (country is CountryCode) {
                val intent = Intent()
                intent.putExtra("country_code", country.countryNum)
                setResult(1001, intent)
            }
            finish()
        }
    }

    private fun initData() {
        // The asset is read and parsed on the main thread inside onCreate.
        val jsonStr = readFileFromAssets(this, "country.txt").toString()
        val countries = parseCountries(jsonStr)
        // 设置adapter
        adapter = CountryAdapter(this, countries)
        plv_list.adapter = adapter
    }

    /**
     * Missing string keys become empty strings and a missing is_show_title becomes false. On a
     * JSONException the loop stops and the entries parsed so far are returned, so malformed text
     * gives a shorter or empty list instead of an error.
     */
    private fun parseCountries(jsonStr: String): ArrayList<CountryCode> {
        val countries = arrayListOf<CountryCode>()
        try {
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val countryJson = jsonArray.getJSONObject(i)
                val country =
                    CountryCode(
                        countryJson.optString("name_zh"),
                        countryJson.optString("name_en"),
                        countryJson.optString("first_letter"),
                        countryJson.optString("country_code"),
                        countryJson.optString("country_num")
                    ).apply {
                        isFirst = countryJson.optBoolean("is_show_title")
                    }
                countries.add(country)
            }
        } catch (e: JSONException) {
        }
        return countries
    }

    inner class CountryAdapter(var context: Context, var list: ArrayList<CountryCode>) :
        BaseAdapter() {

        /**
         * A recycled convertView brings its CountryHolder in the tag, so inflation and
         * findViewById run only for new rows.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: CountryHolder
            if (view == null) {
                holder = CountryHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_country_list, parent, false)
                holder.mFirstLetter = view.findViewById(R.id.tv_country_first_letter)
                holder.mCountryName = view.findViewById(R.id.tv_country_name)
                holder.mCountryCode = view.findViewById(R.id.tv_country_code)
                holder.splitLine = view.findViewById(R.id.view_split_line)
                view.tag = holder
            } else {
                holder = view.tag as CountryHolder
            }
            val code = list[position]
            holder.let {
                it.mFirstLetter?.text = code.firstLetter
                it.mCountryName?.text = code.chName
                // For example, a countryNum of "86" is shown as "+86".
                it.mCountryCode?.text = "+${code.countryNum}"
                // Both visibilities are set in every branch because recycled rows keep the last
                // row's state. A group head shows its letter and has a divider unless it is at
                // position 0. INVISIBLE keeps the letter's layout space on the other rows.
                if (code.isFirst) {
                    it.mFirstLetter?.visibility = View.VISIBLE
                    if (position > 0) {
                        it.splitLine?.visibility = View.VISIBLE
                    } else {
                        it.splitLine?.visibility = View.GONE
                    }
                } else {
                    it.mFirstLetter?.visibility = View.INVISIBLE
                    it.splitLine?.visibility = View.GONE
                }
            }
            return view!!
        }

        /**
         * Returns Any, so the click listener checks the item with is CountryCode.
         */
        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        inner class CountryHolder {
            var mFirstLetter: TextView? = null
            var mCountryName: TextView? = null
            var mCountryCode: TextView? = null
            var splitLine: View? = null
        }
    }

    companion object {
        /**
         * Request code 1000 pairs with result code 1001 and the "country_code" extra set on item
         * click.
         */
        fun launchForResult(context: Activity) {
            context.startActivityForResult(Intent(context, CountryCodeActivity::class.java), 1000)
        }
    }
}
