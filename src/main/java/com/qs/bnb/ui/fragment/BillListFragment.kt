/*
 * Shows one month's income bills as a list with a summary header, and lets the user confirm a bill
 * that is still pending. The month comes from the fragment arguments set by newInstance, and both
 * the first load and refresh fetch it through getIncomeBills. onDataResult stores the summary for
 * the header row and hands the bill list to the base class. Because of that header, every bill row
 * sits one position later than its index in items. Tapping a row's confirm button records the bill
 * in currentData and opens the dialog. Confirming in the dialog calls confirmBill, which marks the
 * bill as confirmed locally once the server reports success.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.qs.bnb.R
import com.qs.bnb.bean.BillItem
import com.qs.bnb.bean.BillListData
import com.qs.bnb.bean.IncomeBillData
import com.qs.bnb.bean.SummaryBill
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.BillApi
import com.qs.bnb.ui.activity.BillDetailActivity
import com.qs.bnb.ui.base.BaseListFragment
import com.qs.bnb.ui.base.BaseViewHolder
import com.qs.bnb.ui.custom.ConfirmBillDialog
import com.qs.bnb.ui.custom.DottedLineDrawable
import com.qs.bnb.ui.custom.LoadingPop
import com.qs.bnb.ui.custom.RoundBackGround
import com.qs.bnb.util.dpToPx
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillListFragment : BaseListFragment<BillListData, IncomeBillData>(), ConfirmBillDialog.SureClickListener {

	private val api: BillApi by lazy { ApiService.create(BillApi::class.java) }
	/**
	 * Set only by onDataResult and read by TotalBillHolder; while it is null the header row binds
	 * nothing.
	 */
	private var summary: SummaryBill? = null
	private val loadingPop: LoadingPop by lazy { LoadingPop(context, true) }
	/**
	 * Rounds to at most two decimals with grouping and drops trailing zeros, e.g. 1234.5 becomes
	 * "1,234.5", 1234 becomes "1,234" and 1234.567 becomes "1,234.57".
	 */
	private val decimalFormat: DecimalFormat by lazy {
		val format = DecimalFormat("###,##0.00")
		format.minimumFractionDigits = 0
		format
	}
	/**
	 * The dialog reports its sure button back to this fragment through onSureClick.
	 */
	private val mConfirDialog: ConfirmBillDialog by lazy {
		val confirmBillDialog = ConfirmBillDialog(context)
		confirmBillDialog.sureClickListener = this@BillListFragment
		confirmBillDialog
	}
	/**
	 * The bill whose confirm button was tapped last; it is not cleared after confirming, so it
	 * always refers to the last tapped bill.
	 */
	private var currentData: BillListData? = null

	/**
	 * Without a prior button tap there is nothing to confirm, so the click is ignored.
	 */
	override fun onSureClick() {
		if (currentData != null)
			confirmBill(currentData!!)
	}

	/**
	 * A click on the base class's state view reloads the month from scratch with the refresh call.
	 */
	override fun initData() {
		super.initData()
		setStateClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				requestData(createRefreshCall())
			}
		})
		showMessage("该月还没有运营确认的账单")
	}

	/**
	 * Needs the month string that newInstance stored under BILL_DATE_KEY.
	 */
	override fun createInitCall(): Call<HttpBaseModel<IncomeBillData>>? {
		val dateMonth = arguments.getString(BILL_DATE_KEY)
		return api.getIncomeBills(dateMonth)
	}

	/**
	 * Request failures get no handling here beyond whatever the base class does.
	 */
	override fun onRequestFailed(call: Call<HttpBaseModel<IncomeBillData>>?, e: Throwable?) {

	}

	/**
	 * A refresh uses the same request as the first load, so it always reloads the whole month.
	 */
	override fun createRefreshCall(): Call<HttpBaseModel<IncomeBillData>>? {
		val dateMonth = arguments.getString(BILL_DATE_KEY)
		return api.getIncomeBills(dateMonth)
	}

	/**
	 * Returning null means no paging; one response holds the whole month.
	 */
	override fun createLoadMoreCall(): Call<HttpBaseModel<IncomeBillData>>? {
		return null
	}

	/**
	 * If the model or its data is null, the previous summary and items are kept.
	 */
	override fun onDataResult(type: Int, model: HttpBaseModel<IncomeBillData>?) {
		val billData = model?.data
		if (billData != null) {
			summary = billData.summary
			updateItems(type, billData.list)
		}
	}

	// one extra row for the summary header when there are bills
	override fun getItemCount(): Int {
		return if (items.isEmpty()) 0 else items.size + 1
	}

	/**
	 * Type 0 is the summary header at position 0 and type 1 is a bill row; createViewHolder relies
	 * on these same two values.
	 */
	override fun getItemType(position: Int): Int {
		return if (position == 0) 0 else 1
	}

	override fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
		return if (viewType == 0) TotalBillHolder(LayoutInflater.from(context).inflate(R.layout.item_bill_total, parent, false))
		else BillListHolder(LayoutInflater.from(context).inflate(R.layout.item_landlord_bill, parent, false))
	}

	/**
	 * Binds the month totals from summary, with each amount shown through decimalFormat.
	 */
	inner class TotalBillHolder(itemView: View) : BaseViewHolder(itemView) {
		override fun onBindViewHolder(position: Int) {
			if (summary != null) {
				itemView.findViewById<ImageView>(R.id.iv_cutout_line).background = DottedLineDrawable(context, R.color.color_02ad58)
				itemView.findViewById<TextView>(R.id.tv_incom_total_sum).text = decimalFormat.format(summary!!.totalReceivableAmount)
				// A zero or positive total is shown green and a negative one red, e.g. -12.5 turns
				// red.
				if (summary!!.totalReceivableAmount >= 0)
					itemView.findViewById<TextView>(R.id.tv_incom_total_sum).setTextColor(ContextCompat.getColor(context, R.color.color_02AD58))
				else
					itemView.findViewById<TextView>(R.id.tv_incom_total_sum).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
				itemView.findViewById<TextView>(R.id.tv_settle).text = "已结算: ${summary!!.settledCount}"
				itemView.findViewById<TextView>(R.id.tv_unsettle).text = "未结算: ${summary!!.unsettledCount}"
				itemView.findViewById<TextView>(R.id.tv_house_incom).text = decimalFormat.format(summary!!.totalIncomeAmount)
				itemView.findViewById<TextView>(R.id.tv_house_cost).text = decimalFormat.format(summary!!.totalCostAmount)
				itemView.findViewById<TextView>(R.id.tv_service_fee).text = decimalFormat.format(summary!!.totalServiceFee)
				itemView.findViewById<ImageView>(R.id.iv_cutout_line2).background = DottedLineDrawable(context, R.color.color_02ad58)
				// Visibility is set in both branches, so a rebind after the count drops to 0 hides
				// the pending notice and its divider again.
				if (summary!!.landlordUnconfirmCount > 0) {
					itemView.findViewById<ImageView>(R.id.iv_cutout_line2).visibility = View.VISIBLE
					itemView.findViewById<LinearLayout>(R.id.layout_unconfirm).visibility = View.VISIBLE
					itemView.findViewById<TextView>(R.id.tv_unconfirm_tips).text = "您有${summary!!.landlordUnconfirmCount}笔账单待确认,请及时确认,自发起之日起3日后若您未确认,系统将自动确认"
				} else {
					itemView.findViewById<ImageView>(R.id.iv_cutout_line2).visibility = View.GONE
					itemView.findViewById<LinearLayout>(R.id.layout_unconfirm).visibility = View.GONE
				}
			}
		}
	}

	/**
	 * Binds one bill, plus its row click and confirm button.
	 */
	inner class BillListHolder(itemView: View) : BaseViewHolder(itemView) {
		override fun onBindViewHolder(position: Int) {
			// Rows are shifted by one for the summary header, so adapter position 1 maps to
			// items[0].
			val item = items[position - 1]
			// A missing or empty cover URL loads the default holder drawable instead, at the same
			// size and scale.
			if (!TextUtils.isEmpty(item.roomCover.coverUrlMid)) {
				FrescoManager.load(item.roomCover.coverUrlMid ?: "")
						.resize(dpToPx(62f), dpToPx(62f))
						.error(R.drawable.img_default_holder)
						.placeholder(R.drawable.img_default_holder)
						.scaleType(ScalingUtils.ScaleType.CENTER_CROP)
						.into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_room_cover))
			} else {
				FrescoManager.load(R.drawable.img_default_holder)
						.resize(dpToPx(62f), dpToPx(62f))
						.error(R.drawable.img_default_holder)
						.placeholder(R.drawable.img_default_holder)
						.scaleType(ScalingUtils.ScaleType.CENTER_CROP)
						.into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_room_cover))
			}
			itemView.findViewById<TextView>(R.id.tv_room_name).text = item.roomName
			// INVISIBLE rather than GONE keeps the button's space, so confirmed and pending rows
			// keep the same layout.
			if (item.landlordConfirmed) {
				itemView.findViewById<TextView>(R.id.tv_bill_state).text = "已确认"
				itemView.findViewById<TextView>(R.id.tv_bill_state).setTextColor(ContextCompat.getColor(context, R.color.color_02AD58))
				itemView.findViewById<RoundBackGround>(R.id.btn_confirm_bill).visibility = View.INVISIBLE
			} else {
				itemView.findViewById<TextView>(R.id.tv_bill_state).text = "待确认"
				itemView.findViewById<TextView>(R.id.tv_bill_state).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
				itemView.findViewById<RoundBackGround>(R.id.btn_confirm_bill).visibility = View.VISIBLE
			}
			itemView.findViewById<TextView>(R.id.tv_bill_period).text = item.startDate + " 至 " + item.endDate
			itemView.findViewById<TextView>(R.id.tv_bill_type).text = item.typeName
			itemView.findViewById<TextView>(R.id.tv_income_date).text = item.payDate
			itemView.findViewById<TextView>(R.id.tv_item_house_incom).text = decimalFormat.format(item.roomIncomes)
			itemView.findViewById<TextView>(R.id.tv_item_house_cost).text = decimalFormat.format(item.operateCosts)
			itemView.findViewById<TextView>(R.id.tv_item_service_fee).text = decimalFormat.format(item.serviceFees)
			itemView.findViewById<TextView>(R.id.tv_income_sum).text = decimalFormat.format(item.settlementPrice)
			if (item.settlementPrice >= 0)
				itemView.findViewById<TextView>(R.id.tv_income_sum).setTextColor(ContextCompat.getColor(context, R.color.color_02AD58))
			else
				itemView.findViewById<TextView>(R.id.tv_income_sum).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
			// Opens the bill detail for this bill's period and contract.
			itemView.setOnClickListener(View.OnClickListener {
				BillDetailActivity.start(context, item.startDate, item.endDate, item.contractId)
			})
			// The item is stored before the dialog opens, so onSureClick confirms the bill that
			// belongs to this row.
			itemView.findViewById<RoundBackGround>(R.id.btn_confirm_bill).setOnClickListener(View.OnClickListener {
				currentData = item
				mConfirDialog.show()
			})
		}

	}

	/**
	 * Sends a one-element JSON array describing the bill, as a string, and shows a loading popup
	 * until the call finishes.
	 */
	private fun confirmBill(item: BillListData) {
		loadingPop.show()
		val objList = JsonArray()
		val billJson = JsonObject()
		billJson.addProperty("item_id", item.billId)
		billJson.addProperty("contract_id", item.contractId)
		billJson.addProperty("from_date", item.startDate)
		billJson.addProperty("to_date", item.endDate)
		objList.add(billJson)
		// On failure both popups close and the bill stays unconfirmed.
		api.confirmBills(objList.toString()).enqueue(object : Callback<HttpBaseModel<BillItem>> {
			override fun onFailure(call: Call<HttpBaseModel<BillItem>>?, t: Throwable?) {
				loadingPop.dismiss()
				mConfirDialog.dismiss()
			}

			override fun onResponse(call: Call<HttpBaseModel<BillItem>>?, response: Response<HttpBaseModel<BillItem>>?) {
				loadingPop.dismiss()
				mConfirDialog.dismiss()
				// Success needs an HTTP success, a body and status 0. Only then is the matching
				// item found by billId.
				if (response != null &&
						response.isSuccessful &&
						response.body() != null &&
						response.body()!!.status == 0) {
					// Only the first item whose billId equals the returned itemId is flagged, and
					// the whole adapter is then redrawn. The summary's counts are left as they
					// were fetched.
					for (confirmItem in items) {
						if (confirmItem.billId == response.body()?.data?.itemId) {
							confirmItem.landlordConfirmed = true
							adapter?.notifyDataSetChanged()
							break
						}
					}
				}
			}
		})
	}

	companion object {
		private const val BILL_DATE_KEY = "bill_date"

		/**
		 * Use this factory so that createInitCall and createRefreshCall can read the month from
		 * the arguments.
		 */
		fun newInstance(dateMonth: String): BillListFragment {
			val args = Bundle()
			args.putString(BILL_DATE_KEY, dateMonth)
			val fragment = BillListFragment()
			fragment.arguments = args
			return fragment
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
