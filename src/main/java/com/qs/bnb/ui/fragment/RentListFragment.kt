/*
 * Shows the rent bills for one date as a list with a total-payable header row above the bill rows.
 * The date given to newInstance is kept in the fragment arguments and read back by both the
 * initial and the refresh request to the report API. Load-more builds no request. A result stores
 * the summary total in totalPrice and passes the bills to updateItems. The item count adds the
 * header row only when bills exist, and the view type picks either the header holder, which
 * formats totalPrice, or the bill holder, which reads items at position minus one.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.qs.bnb.R
import com.qs.bnb.bean.RentBillList
import com.qs.bnb.bean.RentListData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.activity.RentPayInfoActivity
import com.qs.bnb.ui.base.BaseListFragment
import com.qs.bnb.ui.base.BaseViewHolder
import com.qs.bnb.ui.custom.RoundBackGround
import com.qs.bnb.util.dpToPx
import java.text.DecimalFormat
import retrofit2.Call

class RentListFragment : BaseListFragment<RentBillList, RentListData>() {
    companion object {
        /**
         * The date is stored under "rent_date". createInitCall and createRefreshCall read it back
         * with !!, so a fragment built without this key throws when it requests data.
         */
        fun newInstance(date: String): RentListFragment {
            val fragment = RentListFragment()
            val arg = Bundle()
            arg.putString("rent_date", date)
            fragment.arguments = arg
            return fragment
        }
    }

    private val api by lazy { ApiService.create(ReportApi::class.java) }

    private var totalPrice: String = ""


    override fun initData() {
        super.initData()
        // Tapping the state view retries with a fresh refresh call rather than reusing an earlier
        // call.
        setStateClickListener { requestData(createRefreshCall()) }
    }

    override fun createInitCall(): Call<HttpBaseModel<RentListData>>? {
        return api.getRentRoomBills(requireArguments().getString("rent_date")!!)
    }

    override fun onRequestFailed(call: Call<HttpBaseModel<RentListData>>?, e: Throwable?) {
    }

    override fun createRefreshCall(): Call<HttpBaseModel<RentListData>>? {
        return api.getRentRoomBills(requireArguments().getString("rent_date")!!)
    }

    override fun createLoadMoreCall(): Call<HttpBaseModel<RentListData>>? {
        // This always returns null, so the fragment never builds a load-more request and each
        // response carries all bills for the date.
        return null
    }

    override fun onDataResult(type: Int, model: HttpBaseModel<RentListData>?) {
        model?.data?.let {
            // A null total is stored as the empty string, which RentPayHolder shows as 0.
            totalPrice = it.rentSummary.totalPrice ?: ""
            updateItems(type, it.rentBills)
        }
    }


    // the first row shows the total amount, the bills follow it
    override fun getItemCount(): Int {
        // With no bills the header row is hidden as well; three bills give four rows.
        return if (items.isEmpty()) {
            0
        } else {
            items.size + 1
        }
    }

    override fun getItemType(position: Int): Int {
        // Position 0 is type 0, the total header, and every other position is type 1, a bill row;
        // createViewHolder chooses the holder by these two values.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return if (viewType == 0) {
            RentPayHolder(
                LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_rent_total_pay, parent, false)
            )
        } else {
            RentRoomHolder(
                LayoutInflater.from(requireContext()).inflate(R.layout.item_rent_room, parent, false)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    inner class RentRoomHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun onBindViewHolder(position: Int) {
            // The pattern groups thousands and rounds to two decimals, and with zero minimum
            // fraction digits 1234.5 shows as "1,234.5", 1234 as "1,234" and 1234.567 as
            // "1,234.57".
            val priceFormat = DecimalFormat("###,##0.00")
            priceFormat.minimumFractionDigits = 0

            // Row 0 is the total header, so bill rows are shifted by one: adapter position 3 reads
            // items[2].
            val item = items[position - 1]
            itemView.findViewById<TextView>(R.id.tv_rent_room_name).text = item.roomName

            // Without a small cover URL the default drawable loads at 62dp square with no
            // rounding; otherwise the URL loads at 120 by 100dp with 5dp corners.
            if (TextUtils.isEmpty(item.roomCover.coverUrlSmall)) {
                val request = FrescoManager
                    .load(R.drawable.img_default_holder)
                    .resize(dpToPx(62f), dpToPx(62f))
                    .error(R.drawable.img_default_holder)
                    .placeholder(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                request.into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_room_cover))

            } else {
                val request = FrescoManager
                    .load(item.roomCover.coverUrlSmall ?: "")
                    .resize(dpToPx(120f), dpToPx(100f))
                    .error(R.drawable.img_default_holder)
                    .placeholder(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .radius(dpToPx(5f).toFloat())
                request.into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_room_cover))

            }

            itemView.findViewById<TextView>(R.id.tv_bill_period).text =
                "${item.rentStartDate} 至 ${item.rentEndDate}"
            itemView.findViewById<TextView>(R.id.tv_bill_type).text = item.rentTypeName
            itemView.findViewById<TextView>(R.id.tv_pay_date).text = item.payDate
            itemView.findViewById<TextView>(R.id.tv_pay_num).text =
                priceFormat.format(item.settlementPrice.toDouble())

            itemView.findViewById<RoundBackGround>(R.id.rbg_pay_info).setOnClickListener {
                // Each click opens the payment details built from this bill's own payMethodList.
                RentPayInfoActivity.start(requireContext(), item.payMethodList)
            }
        }
    }


    inner class RentPayHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun onBindViewHolder(position: Int) {
            val priceFormat = DecimalFormat("###,##0.00")
            priceFormat.minimumFractionDigits = 0

            // An empty total shows a literal 0; otherwise the trimmed text is parsed, so "
            // 12000.5" shows as "12,000.5".
            if (TextUtils.isEmpty(totalPrice)) {
                itemView.findViewById<TextView>(R.id.tv_rent_pay).text = "总应付金额（元）：0"
            } else {
                itemView.findViewById<TextView>(R.id.tv_rent_pay).text =
                    "总应付金额（元）：${priceFormat.format(totalPrice.trim().toDouble())}"
            }
        }
    }
}
