/*
 * Shows one order, fetched by id, and lets the user edit, cancel or delete it. onCreate reads the
 * id, wires the buttons and calls loadOrderDetail, which fills the screen through showOrder and
 * keeps the result in orderDetail. The QR, extra-guest, payee and menu actions do nothing until
 * that field is set. The menu dialog calls back into onChangeOrder, onCancelMenu and
 * onDeleteOrder. Cancel and delete ask for confirmation first, then post an UpdateOrderEvent so
 * other screens reload the room; after that, cancel reloads the order and delete closes the
 * screen.
 */
package com.qs.bnb.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.CheckinLink
import com.qs.bnb.bean.OrderDetail
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HException
import com.qs.bnb.net.HObserver
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.OrderApi
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.custom.CheckinLinkDialog
import com.qs.bnb.ui.custom.DialogMoreGuest
import com.qs.bnb.ui.custom.DialogOrderDetail
import com.qs.bnb.ui.custom.DialogStyle2
import com.qs.bnb.ui.custom.LoadingPop
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the menu callback so that DialogOrderDetail, created in showMenu with this activity
 * as its listener, calls the three order actions defined here.
 */
class OrderDetailActivity : BaseActivity(), DialogOrderDetail.OrderDetailMenuCallback {

    companion object {
        @JvmField
        val launcher = Launcher

        private const val KEY_ORDER_ID = "order_id"
        private const val REQUEST_EDIT_ORDER = 2300
        /**
         * The edit screen must return exactly this result code for onActivityResult to reload.
         * RESULT_OK would not trigger a reload.
         */
        private const val RESULT_EDIT_ORDER = 2345
        /**
         * Order status arrives as a string. An order whose status equals this value counts as
         * canceled in showMenu.
         */
        private const val STATUS_CANCELED = "7"
    }

    object Launcher {
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            // onCreate reads the id back under the same KEY_ORDER_ID key.
            intent.putExtra(KEY_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    /**
     * Posted after an order changes so the calendars reload the room.
     */
    class UpdateOrderEvent(val roomId: String)

    private val api = ApiService.create(OrderApi::class.java)
    private lateinit var orderId: String
    private var orderDetail: OrderDetail? = null
    /**
     * Built on first use, so a visit that never cancels, deletes or fetches a link never creates
     * the popup.
     */
    private val loadingPop by lazy { LoadingPop(this, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setLightStatusBar()

        // A missing extra becomes an empty id instead of a crash, and loadOrderDetail still sends
        // that empty id to the server.
        orderId = intent.getStringExtra(KEY_ORDER_ID) ?: ""

        iv_back.setOnClickListener { finish() }
        iv_order_menu.setOnClickListener { showMenu() }
        // Retry reloads from scratch and shows the loading state again.
        stateLayout.setRetryListener(View.OnClickListener { loadOrderDetail() })

        tv_send_message.setOnClickListener { SendMessageActivity.start(this, orderId) }
        tv_order_qr.setOnClickListener {
            orderDetail?.let {
                OrderQRCodeActiivty.start(this, it.id, it.room, it.checkinDate, it.checkoutDate)
            }
        }
        tv_checkin_link.setOnClickListener { loadCheckinLink() }
        layout_more_guest.setOnClickListener {
            orderDetail?.let { DialogMoreGuest(this, it.other_guests).show() }
        }
        layout_payee.setOnClickListener {
            orderDetail?.let {
                // A null pay date or remark is replaced by an empty string before the income
                // screen is launched.
                OrderIncomeDetailActivity.start(this, it.payee, it.pricePayDate ?: "", it.priceRemark ?: "")
            }
        }

        loadOrderDetail()
    }

    private fun loadOrderDetail() {
        stateLayout.showLoading()
        api.getOrderDetail(orderId).enqueue(object : Callback<HttpBaseModel<OrderDetail>> {
            override fun onResponse(call: Call<HttpBaseModel<OrderDetail>>?, response: Response<HttpBaseModel<OrderDetail>>?) {
                val body = response?.body()
                // Only status 0 with non-null data counts as success. Any other status, an empty
                // body or a network failure shows the error state, from which the retry listener
                // can reload.
                if (body != null && body.status == 0 && body.data != null) {
                    // Stored before showOrder runs, so the click handlers and showMenu see the
                    // loaded order.
                    orderDetail = body.data
                    showOrder(body.data)
                    stateLayout.showContent()
                } else {
                    stateLayout.showError()
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<OrderDetail>>?, t: Throwable?) {
                stateLayout.showError()
            }
        })
    }

    private fun showOrder(order: OrderDetail) {
        // The room title falls back in order: room.title, then roomTitle, then roomName.
        tv_room_name.text = order.room.title ?: order.roomTitle ?: order.roomName
        tv_platform.text = order.platformName
        tv_order_number.text = order.thirdPartyId
        tv_guest_name.text = order.realName
        // The phone shows as "+country number"; for example, countryNum 86 and mobileNum 5550100
        // give "+86 5550100". A null country code leaves just "+" before the space.
        tv_guest_phone.text = if (TextUtils.isEmpty(order.mobileNum)) "" else "+${order.countryNum ?: ""} ${order.mobileNum}"
        tv_guest_identity.text = order.identity_num
        tv_people_count.text = order.peopleCount
        tv_checkin_date.text = "${order.checkinDate} ${order.checkinTime ?: ""}"
        tv_checkout_date.text = "${order.checkoutDate} ${order.checkoutTime ?: ""}"
        // The currency sign is added only when a price exists, so an empty price shows as blank.
        // The income line below follows the same rule.
        tv_order_price.text = if (TextUtils.isEmpty(order.price)) "" else "\uffe5${order.price}"
        tv_order_income.text = if (TextUtils.isEmpty(order.income)) "" else "\uffe5${order.income}"
        tv_order_remark.text = order.remark

        // The extra-guest row appears only when there are extra guests, and it shows how many
        // there are.
        if (order.other_guests.isNotEmpty()) {
            layout_more_guest.visibility = View.VISIBLE
            tv_more_guest.text = "${order.other_guests.size}人"
        } else {
            layout_more_guest.visibility = View.GONE
        }

        if (order.payee != null) {
            layout_payee.visibility = View.VISIBLE
            // The payee name prefers realName and falls back to userName.
            tv_payee_name.text = order.payee?.realName ?: order.payee?.userName
        } else {
            layout_payee.visibility = View.GONE
        }

        // Old rows are removed first because showOrder runs again after every reload. Without
        // this, rows would pile up.
        layout_extra_price.removeAllViews()
        // Rows are numbered from 1: the first extra price is labelled as item 1, and the same
        // 1-based number is passed to the edit screen. Extra costs below are numbered the same
        // way.
        order.extraPrice.forEachIndexed { index, price ->
            addExtraRow(layout_extra_price, getString(R.string.extra_income_name, "" + (index + 1)), price.price) {
                ExtraOrderIncomeActivity.launchPrice(this, index + 1, price)
            }
        }
        layout_extra_cost.removeAllViews()
        order.extraCost.forEachIndexed { index, cost ->
            addExtraRow(layout_extra_cost, getString(R.string.extra_cost_name, "" + (index + 1)), cost.price) {
                ExtraOrderIncomeActivity.launchCost(this, index + 1, cost)
            }
        }

        iv_order_menu.visibility = View.VISIBLE
        layout_order_actions.visibility = View.VISIBLE
        tv_send_message.visibility = if (order.room.managementType == 2) View.GONE else View.VISIBLE
    }

    /**
     * Builds one 48dp row in code, with the name taking the spare width and the price on the
     * right. A tap runs onClick, which opens the matching edit screen.
     */
    private fun addExtraRow(container: LinearLayout, name: String, price: String?, onClick: () -> Unit) {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(DisplayUtils.dpToPx(this, 16f), 0, DisplayUtils.dpToPx(this, 16f), 0)
        row.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 48f))

        val nameView = TextView(this)
        nameView.textSize = 15f
        nameView.setTextColor(ContextCompat.getColor(this, R.color.color_22222B))
        nameView.text = name
        // Zero width with weight 1 makes the name fill whatever space the price leaves.
        row.addView(nameView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        val priceView = TextView(this)
        priceView.textSize = 15f
        // A missing price shows the no_record text in its own color instead of an amount.
        if (TextUtils.isEmpty(price)) {
            priceView.setTextColor(ContextCompat.getColor(this, R.color.color_e47385))
            priceView.text = getString(R.string.no_record)
        } else {
            priceView.setTextColor(ContextCompat.getColor(this, R.color.color_909BA7))
            // Amounts get the yuan suffix; for example, price 120 shows as 120元.
            priceView.text = price + "元"
        }
        row.addView(priceView)

        row.setOnClickListener { onClick() }
        container.addView(row)
    }

    private fun showMenu() {
        val order = orderDetail ?: return
        // For a canceled order, the first two flags passed to DialogOrderDetail are false. The
        // third flag is always true.
        val canceled = order.status == STATUS_CANCELED
        DialogOrderDetail(this, !canceled, !canceled, true, this).show()
    }

    override fun onChangeOrder() {
        // The editor is started for a result so that onActivityResult can reload after a save.
        orderDetail?.let { EditOrderActivity.launchForEdit(this, REQUEST_EDIT_ORDER, it) }
    }

    override fun onCancelMenu() {
        // Only the right-hand button gets a listener. It closes the dialog and then starts the
        // cancel request.
        DialogStyle2(this, null, "确定取消该订单吗？", "再想想", "取消订单",
                object : DialogStyle2.RightBtnLitener {
                    override fun onRightClicked(dialog: Dialog) {
                        dialog.dismiss()
                        cancelOrder()
                    }
                }, null).show()
    }

    override fun onDeleteOrder() {
        DialogStyle2(this, null, "确定删除该订单吗？", "再想想", "删除订单",
                object : DialogStyle2.RightBtnLitener {
                    override fun onRightClicked(dialog: Dialog) {
                        dialog.dismiss()
                        deleteOrder()
                    }
                }, null).show()
    }

    private fun cancelOrder() {
        // The loading popup is dismissed in every callback, whether the request succeeds or fails,
        // before any toast is shown.
        loadingPop.show()
        api.cancelOrder(orderId).enqueue(object : Callback<HttpBaseModel<Any>> {
            override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                loadingPop.dismiss()
                val body = response?.body()
                if (body != null && body.status == 0) {
                    showToast(this@OrderDetailActivity, "订单已取消")
                    // The event is posted before the reload, while orderDetail still holds the
                    // room id.
                    postUpdateEvent()
                    loadOrderDetail()
                } else {
                    // A non-zero status appends the server's message to the failure text, or
                    // nothing if the message is absent.
                    showToast(this@OrderDetailActivity, "取消失败，${body?.message ?: ""}")
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                loadingPop.dismiss()
                showToast(this@OrderDetailActivity, "取消失败")
            }
        })
    }

    private fun deleteOrder() {
        loadingPop.show()
        api.deleteOrder(orderId).enqueue(object : Callback<HttpBaseModel<Any>> {
            override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                loadingPop.dismiss()
                val body = response?.body()
                if (body != null && body.status == 0) {
                    showToast(this@OrderDetailActivity, "订单已删除")
                    // The screen closes after the event is posted, because the order no longer
                    // exists to show.
                    postUpdateEvent()
                    finish()
                } else {
                    showToast(this@OrderDetailActivity, "删除失败，${body?.message ?: ""}")
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                loadingPop.dismiss()
                showToast(this@OrderDetailActivity, "删除失败")
            }
        })
    }

    private fun postUpdateEvent() {
        // The room id comes from roomId, then room.id, and is empty only if both are null. The
        // menu opens only once orderDetail is set, so orderDetail is present here.
        RxBus.instance.post(UpdateOrderEvent(orderDetail?.roomId ?: orderDetail?.room?.id ?: ""))
    }

    private fun loadCheckinLink() {
        loadingPop.show()
        // Unlike the Retrofit callbacks above, this call uses RxJava. The request runs on the IO
        // scheduler, the result arrives on the main thread, and bindToLifecycle ties the stream to
        // the activity's lifecycle.
        ApiService.create(RoomApi::class.java).getIdentityCollectionUrl(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : HObserver<CheckinLink>() {
                    override fun onSuccess(data: CheckinLink) {
                        loadingPop.dismiss()
                        CheckinLinkDialog(this@OrderDetailActivity, data.url).show()
                    }

                    override fun onFail(hException: HException) {
                        loadingPop.dismiss()
                        showToast(this@OrderDetailActivity, hException.errorMessage)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The order reloads only when the edit request returns RESULT_EDIT_ORDER.
        if (requestCode == REQUEST_EDIT_ORDER && resultCode == RESULT_EDIT_ORDER) {
            loadOrderDetail()
        }
    }
}
