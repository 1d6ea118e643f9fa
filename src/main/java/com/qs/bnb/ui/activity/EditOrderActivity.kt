/*
 * Creates a new booking order for a room, or edits an existing one, and posts it to the server.
 * onCreate either builds a default OrderDetail from the launch extras or reads one passed in,
 * fills the form from it, and attaches listeners. Text watchers, radio groups, pickers and results
 * from child screens all write back into that one shared orderDetail, which every method reads and
 * changes. The extra incomes, extra costs and other guests are lists inside orderDetail, and
 * refresh methods rebuild their rows from scratch after each change. The save button checks
 * orderDetail in a fixed order and then sends it through createOrder; on status 0 it returns the
 * updated order with result code 2345 and finishes.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.qs.bnb.R
import com.qs.bnb.bean.ExtraCostData
import com.qs.bnb.bean.ExtraIncomeData
import com.qs.bnb.bean.ExtraPostData
import com.qs.bnb.bean.ExtraPricePayee
import com.qs.bnb.bean.Operator
import com.qs.bnb.bean.OperatorList
import com.qs.bnb.bean.OrderDetail
import com.qs.bnb.bean.OrderExtraCost
import com.qs.bnb.bean.OrderExtraPrice
import com.qs.bnb.bean.OrderRoom
import com.qs.bnb.bean.OtherGuest
import com.qs.bnb.db.table.PlatFormOperator
import com.qs.bnb.db.table.UserInfoField
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.custom.BreadTripRatingBar
import com.qs.bnb.ui.custom.DialogBottomMenu
import com.qs.bnb.ui.custom.DialogStyle2
import com.qs.bnb.ui.custom.LoadingPop
import com.qs.bnb.ui.custom.PickerDialog
import com.qs.bnb.ui.custom.SlideView
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.formatTwoDigits
import com.qs.bnb.util.getTodayString
import com.qs.bnb.util.isNetworkAvailable
import com.qs.bnb.util.logD
import com.qs.bnb.util.logWithClass
import com.qs.bnb.util.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Also serves as the platform picker's listener (onSelected) and as the slide listener for the
 * extra income and cost rows (onSlide).
 */
class EditOrderActivity : BaseActivity(), PickerDialog.OnSelectListener, SlideView.OnSlideListener {

    /**
     * The single model behind the form. It is assigned in onCreate before any init or refresh
     * method runs, so those methods can read it without checks.
     */
    private lateinit var orderDetail: OrderDetail
    /**
     * The extra income or cost row that is currently swiped open. onSlide closes it when a
     * different row opens, so at most one of those rows stays open.
     */
    private var openedSlide: SlideView? = null
    /**
     * The two arrows mark the collapsed and expanded states of the extra customer info block. They
     * are assigned in onCreate before the toggle listener that swaps them is attached.
     */
    private lateinit var downArrow: Drawable
    private lateinit var upArrow: Drawable
    /**
     * While true, onBackPressed shows a leave-or-stay dialog instead of calling the default back
     * handling.
     */
    private var showExitConfirm = true
    /**
     * RoomApi client used for both network calls here: createOrder on save and getOperatorList in
     * loadOperators.
     */
    var api = ApiService.create(RoomApi::class.java)
    /**
     * Filled in onCreate from the stored platform rows. Its keys are matched against the ids in
     * orderDetail.room.platforms to build the picker labels and to name the chosen platform.
     */
    var platformMap = LinkedHashMap<Int, String>()   // id -> name
    /**
     * Set only when editing an order whose platform is the string "100". When true, the identity
     * fields become read-only, the date, platform and country-code pickers are not wired, guest
     * rows cannot be swiped, and adding guests is disabled.
     */
    private var isPlatformLocked = false
    /**
     * launchForAdd puts edit_type 1 and launchForEdit puts 0. A missing extra reads as 0, which
     * also means edit.
     */
    private var isNewOrder = true

    /**
     * The order of steps matters here. orderDetail must exist before the init and refresh calls
     * that read it. The EditTexts get their starting text before bindTextWatchers runs, so that
     * filling the form does not fire the watchers. The radio groups are checked before their
     * listeners are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_order)
        setLightStatusBar()
        isNewOrder = intent.getIntExtra("edit_type", 0) == 1

        // queryAll may give null, and the safe call then leaves platformMap empty, so the picker
        // shows no names.
        PlatFormOperator.getInstance().queryAll()?.forEach {
            platformMap[it.id] = it.name
        }

        // For a new order, the detail is built from the intent: room name and id, platform ids and
        // management type. It also gets today's date string, a date string for tomorrow, the time
        // strings "12:00" and "15:00", empty lists for extra prices, extra costs and guests, and
        // an empty payee.
        orderDetail = if(isNewOrder) {
            val tomorrow = Calendar.getInstance()
            tomorrow.add(Calendar.DAY_OF_MONTH, 1)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val tomorrowString = sdf.format(tomorrow.time)

            val roomName = intent.getStringExtra("room_name")
            val roomId = intent.getStringExtra("room_id")
            val checkinDate = SimpleDateFormat("yyyy-MM-dd").format(Date())

            val extraPrice = ArrayList<OrderExtraPrice>()
            val extraCost = ArrayList<OrderExtraCost>()
            val otherGuests = ArrayList<OtherGuest>()
            // These ids are the platforms the picker will offer. If the extra is absent, the list
            // starts empty, and the step below adds id 0 to it.
            val platformIds = intent.getIntegerArrayListExtra("platforms") ?: ArrayList()
            val mangamentType = intent.getIntExtra("management_type", 0)
            val room = OrderRoom(roomName, roomId, null, null, platformIds, null, null, mangamentType, "")
            val payee = ExtraPricePayee("", "", "")
            val today = getTodayString(this)

            OrderDetail(roomName, "", null, null, "86", null, null, null, null, "12:00", null,
                                roomId, null, null,
                                null, null, null, null, "15:00",
                                null, tomorrowString, checkinDate, "", null,
                                null, null, null, extraPrice,
                                extraCost, otherGuests, null,
                                null, null, null, null,
                                room, payee, today, "")
        } else {
            // In edit mode the order must come in as the "order_detail" parcelable; without it the
            // !! throws during onCreate.
            intent.getParcelableExtra<OrderDetail>("order_detail")!!
        }


        // 编辑已有订单时，平台为 100 则锁定部分字段
        if (!isNewOrder) {
            // This is a string comparison, so the stored platform must be exactly "100" to lock
            // the form.
            isPlatformLocked = orderDetail.platform == "100"

        }
        // 新建订单或管理类型不为 2 时，加入平台 0
        if (isNewOrder || orderDetail.room.managementType != 2){
            // The contains check keeps id 0 from being added twice. Because the room's list is
            // changed in place, the id 0 entry also travels with the orderDetail returned on save.
            if (!orderDetail.room.platforms.contains(0)) {
                orderDetail.room.platforms.add(0)
            }
        }


        initTitle()
        initBackButton()

        initRoomName()
        initPlatformPicker()
        findViewById<EditText>(R.id.editOrderNumber).setText(orderDetail.thirdPartyId ?: "")
        findViewById<EditText>(R.id.editCustomerName).setText(orderDetail.realName ?: "")
        findViewById<EditText>(R.id.editCustomerPhone).setText(orderDetail.mobileNum ?: "")
        findViewById<EditText>(R.id.editPeopleCount).setText(orderDetail.peopleCount ?: "")
        findViewById<EditText>(R.id.editCustomerRequirements).setText(orderDetail.remark ?: "")
        findViewById<EditText>(R.id.edit_identify).setText(orderDetail.identity_num ?: "")
        // The displayed code keeps a leading "+". The save handler drops the first character with
        // substring(1) to get the code it sends, so this one-character prefix must stay.
        orderDetail.countryNum?.let { findViewById<TextView>(R.id.btnCountryNumber).text = "+$it" }

        // 锁定时部分字段不可编辑
        if (isPlatformLocked) {
            // TYPE_NULL stops keyboard input on these fields. The customer requirements field is
            // left editable even when the form is locked.
            findViewById<EditText>(R.id.editOrderNumber).inputType = InputType.TYPE_NULL
            findViewById<EditText>(R.id.editCustomerName).inputType = InputType.TYPE_NULL
            findViewById<EditText>(R.id.editCustomerPhone).inputType = InputType.TYPE_NULL
            findViewById<EditText>(R.id.editPeopleCount).inputType = InputType.TYPE_NULL
            findViewById<EditText>(R.id.edit_identify).inputType = InputType.TYPE_NULL
            findViewById<EditText>(R.id.editOrderIncome).inputType = InputType.TYPE_NULL
        } else {
            var input = findViewById<EditText>(R.id.editOrderNumber)// 订单号可编辑
            input.inputType = InputType.TYPE_CLASS_TEXT
            // Puts the cursor after the prefilled order number, not at the start.
            input.setSelection(input.text.length)
            findViewById<EditText>(R.id.editCustomerName).inputType = InputType.TYPE_CLASS_TEXT
            findViewById<EditText>(R.id.editCustomerPhone).inputType = InputType.TYPE_CLASS_PHONE
            findViewById<EditText>(R.id.editPeopleCount).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.edit_identify).inputType = InputType.TYPE_CLASS_TEXT

            // 选择国家区号
            findViewById<TextView>(R.id.btnCountryNumber).setOnClickListener {
                // onActivityResult reads the chosen code under request 1000 with result 1001 and
                // shows it with a "+" prefix.
                CountryCodeActivity.launchForResult(this)
            }
        }

        // This call also runs refreshAddCustomerButton, which needs peopleCount. That value was
        // set on the EditText above but is already in orderDetail from the model.
        refreshOtherGuests()

        val moreCustomerInfo = findViewById<TextView>(R.id.moreCustomerInfo)
        initCheckinCheckout()

        downArrow = ContextCompat.getDrawable(this, R.drawable.more_info2)!!
        upArrow = ContextCompat.getDrawable(this, R.drawable.more_info1)!!
        // New orders start with the extra customer info collapsed; edits start expanded so the
        // saved values can be seen.
        if(isNewOrder) {
            findViewById<LinearLayout>(R.id.moreCustomerInfoContainer).visibility = View.GONE
            moreCustomerInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
        }else {
            findViewById<LinearLayout>(R.id.moreCustomerInfoContainer).visibility = View.VISIBLE
            moreCustomerInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null)
        }
        // Toggles the block and swaps the arrow so the icon always matches the current visibility.
        findViewById<TextView>(R.id.moreCustomerInfo).setOnClickListener{
            val moreInfoContainer = findViewById<LinearLayout>(R.id.moreCustomerInfoContainer)
            if(moreInfoContainer.visibility == View.VISIBLE) {
                moreInfoContainer.visibility = View.GONE
                findViewById<TextView>(R.id.moreCustomerInfo).setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null)
            }else {
                moreInfoContainer.visibility = View.VISIBLE
                findViewById<TextView>(R.id.moreCustomerInfo).setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null)
            }
        }

        // 客人性别
        if (!orderDetail.gender.isNullOrEmpty()) {
            // A stored gender of "0" selects male; any other non-empty value selects female.
            findViewById<RadioGroup>(R.id.rgGender).check(if (orderDetail.gender == "0") R.id.rbGenderMale else R.id.rbGenderFemale)
        }
        // Only writes to orderDetail. A checked id other than these two leaves gender unchanged.
        findViewById<RadioGroup>(R.id.rgGender).setOnCheckedChangeListener {
            _, checkedId ->
            when(checkedId) {
                R.id.rbGenderFemale -> orderDetail.gender = "1"
                R.id.rbGenderMale -> orderDetail.gender = "0"
            }
        }

        if (!orderDetail.hasReviewFromOther.isNullOrEmpty()) {
            // "0" selects No; any other non-empty value selects Yes.
            findViewById<RadioGroup>(R.id.rgHasReview).check(if (orderDetail.hasReviewFromOther == "0") R.id.rbHasReviewNo else R.id.rbHasReviewYes)
        }
        findViewById<RadioGroup>(R.id.rgHasReview).setOnCheckedChangeListener {
            _, checkedId ->
            when(checkedId) {
                R.id.rbHasReviewNo -> orderDetail.hasReviewFromOther = "0"
                R.id.rbHasReviewYes -> orderDetail.hasReviewFromOther = "1"
            }
        }

        if (!orderDetail.citizenship.isNullOrEmpty()) {
            // "0" selects the home-country option; any other non-empty value selects the foreign
            // option.
            findViewById<RadioGroup>(R.id.rgCountry).check(if (orderDetail.citizenship == "0") R.id.rbCountryHome else R.id.rbCountryForign)
        }
        findViewById<RadioGroup>(R.id.rgCountry).setOnCheckedChangeListener {
            _, checkedId ->
            when(checkedId) {
                R.id.rbCountryHome -> orderDetail.citizenship = "0"
                R.id.rbCountryForign -> orderDetail.citizenship = "1"
            }
        }

        // These checks run before the radio buttons get their listeners below. Otherwise, checking
        // Yes here would fire the Yes listener and reset a saved score to "0".
        if (orderDetail.commentScore.isNullOrEmpty()) {
            findViewById<RadioGroup>(R.id.rgCommentTo).check(R.id.rbCommentToNo)
            findViewById<RelativeLayout>(R.id.commentScoreContainer).visibility = View.GONE
        }else {
            findViewById<RadioGroup>(R.id.rgCommentTo).check(R.id.rbCommentToYes)
            findViewById<RelativeLayout>(R.id.commentScoreContainer).visibility = View.VISIBLE
            // The score string must parse as a float, for example "4" or "4.5".
            findViewById<BreadTripRatingBar>(R.id.commentScoreStar).setCurrentStar(orderDetail.commentScore!!.toFloat())
        }
        findViewById<RadioButton>(R.id.rbCommentToYes).setOnCheckedChangeListener {
            _, isChecked -> if(isChecked) {
                // Choosing Yes starts the score at "0". Save rejects a score of zero, so the user
                // has to tap stars before saving.
                orderDetail.commentScore = "0"
                findViewById<RelativeLayout>(R.id.commentScoreContainer).visibility = View.VISIBLE
                findViewById<BreadTripRatingBar>(R.id.commentScoreStar).setCurrentStar(orderDetail.commentScore!!.toFloat())
            }
        }
        findViewById<RadioButton>(R.id.rbCommentToNo).setOnCheckedChangeListener {
            _, isChecked -> if(isChecked) {
                // Choosing No clears the score to null, so save skips the score check and sends
                // null.
                orderDetail.commentScore = null
                findViewById<RelativeLayout>(R.id.commentScoreContainer).visibility = View.GONE
            }
        }

        findViewById<BreadTripRatingBar>(R.id.commentScoreStar).setOnRatingBarScoreChangeListener(object : BreadTripRatingBar.RatingBarScoreChangeListener {
            override fun onRatingBarScoreChange(v: View) {
                // Stores the bar's score as its toString form; save later parses it back with
                // toFloat.
                orderDetail.commentScore = findViewById<BreadTripRatingBar>(R.id.commentScoreStar).score.toString()
            }
        })

        // The new entry's title is numbered from the current list size. For example, with two
        // extra incomes already present, the next one is titled "额外订单收入3". onActivityResult
        // appends the returned item under request 8801 for an income or 8802 for a cost.
        findViewById<TextView>(R.id.btnAddExtroOrderIncome).setOnClickListener {
            DialogBottomMenu(this,
                              listOf(
                                      DialogBottomMenu.BottomMenuItem("额外订单收入",
                                              R.color.color_22222B,
                                              object: DialogBottomMenu.OnMenuItemClickListener {
                                          override fun onMenuItemClick() {
                                              ExtraIncomActivity.launchIncome(this@EditOrderActivity,
                                                      "额外订单收入" + (orderDetail.extraPrice.size + 1))
                                          }
                                      }),
                                      DialogBottomMenu.BottomMenuItem("额外订单支出",
                                              R.color.color_22222B,
                                              object : DialogBottomMenu.OnMenuItemClickListener {
                                                  override fun onMenuItemClick() {
                                                      ExtraIncomActivity.launchExpense(this@EditOrderActivity,
                                                              "额外订单支出" + (orderDetail.extraCost.size + 1))
                                                  }
                                              })
                              )).show()
        }

        // Draws the incomes and costs already on an edited order; a new order has none, so the
        // container is hidden.
        refreshExtraItems()

        // The checks run in this order and stop at the first failure with a toast: network,
        // platform, order number, name, phone, a people count from 1 to 99, a people count of at
        // least the number of other guests plus one, a non-zero comment score when a score is set,
        // and an 18-character identity number when one is given.
        findViewById<TextView>(R.id.btnSave).setOnClickListener{

            if (! isNetworkAvailable(this)){
                showToast(this, "当前没有网络")
            }
            else if (orderDetail.platform.isNullOrEmpty()) {
                showToast(this, getString(R.string.choose_platform))
            } else if (orderDetail.thirdPartyId.isNullOrEmpty()) {
                showToast(this, getString(R.string.input_order_number))
            } else if (orderDetail.realName.isNullOrEmpty()) {
                showToast(this, getString(R.string.input_name))
            } else if (orderDetail.mobileNum.isNullOrEmpty()) {
                showToast(this, getString(R.string.input_tel))
            } else if(orderDetail.peopleCount.isNullOrEmpty() || orderDetail.peopleCount!!.toInt() < 1 || orderDetail.peopleCount!!.toInt() > 99) {
                showToast(this, getString(R.string.input_error_num))
            } else if(orderDetail.peopleCount!!.toInt() < orderDetail.other_guests.size + 1) {
                showToast(this, getString(R.string.input_error_num2))
            } else if(!orderDetail.commentScore.isNullOrEmpty() && orderDetail.commentScore!!.toFloat() == 0F){
                showToast(this, getString(R.string.input_comment_score))
            }else if (!orderDetail.identity_num.isNullOrEmpty() && orderDetail.identity_num!!.length != 18) {
                showToast(this, getString(R.string.input_correct_identify_num))
            }else {
                // For platform 0, the payee name, payment date and remark are read from their
                // views at save time, because those views have no text watchers. A null platform
                // cannot get here, since it was checked above.
                if (orderDetail.platform?.toInt() == 0) { // 平台 0 还要填收款信息
                    val payeeName = findViewById<TextView>(R.id.tv_offline_payee).text.toString().trim()
                    orderDetail.payee?.realName = payeeName
                    // The payee id is looked up by display name in `operators`, which
                    // `loadOperators` fills. If that list has not loaded, or the name is not in
                    // it, the id is null and "" is sent.
                    orderDetail.payee?.id = operators[payeeName]?.id
                    orderDetail.pricePayDate = findViewById<TextView>(R.id.tv_payment_time).text.toString().trim()
                    orderDetail.priceRemark = findViewById<EditText>(R.id.et_payee_remark).text.toString().trim()
                }else {
                    // Any other platform clears the payee fields, so values entered while platform
                    // 0 was selected are not sent.
                    orderDetail.payee?.realName = ""
                    orderDetail.payee?.id = ""
                    orderDetail.pricePayDate = ""
                    orderDetail.priceRemark = ""
                }
                logWithClass(EditOrderActivity::class.java, orderDetail.toString())
                logD("order", "post -------- has review from other ${orderDetail.hasReviewFromOther}")

                // The popup is dismissed in both callbacks below.
                loadingPop.show()
                // The argument order must match RoomApi.createOrder. Several text fields are read
                // straight from their EditTexts, and the watchers keep those same values in
                // orderDetail. calculateIncome runs again here, so the income sent reflects the
                // current price and extras. The extra lists and guests are sent as JSON strings.
                api.createOrder(orderDetail.roomId!!,
                                orderDetail.platform!!,
                                findViewById<EditText>(R.id.editOrderNumber).text!!.toString(),
                                findViewById<EditText>(R.id.editCustomerName).text!!.toString(),
                                findViewById<TextView>(R.id.btnCountryNumber).text!!.toString().substring(1),
                                findViewById<EditText>(R.id.editCustomerPhone).text!!.toString(),
                                orderDetail.identity_num,
                                orderDetail.checkinDate,
                                orderDetail.checkoutDate,
                                orderDetail.checkinTime,
                                orderDetail.checkoutTime,
                                findViewById<EditText>(R.id.editPeopleCount).text?.toString(),
                                orderDetail.gender,
                                orderDetail.hasReviewFromOther,
                                orderDetail.citizenship,
                                findViewById<EditText>(R.id.editCustomerRequirements).text?.toString(),
                                orderDetail.commentScore,
                                findViewById<EditText>(R.id.editOrderIncome).text?.toString(),
                                calculateIncome(),
                                serializeExtraPrices(orderDetail.extraPrice),
                                serializeExtraCosts(orderDetail.extraCost),
                                Gson().toJson(orderDetail.other_guests),
                                orderDetail.id,
                                orderDetail.payee?.id ?: "",
                                orderDetail.pricePayDate ?: "",
                                orderDetail.priceRemark ?: ""
                        )
                    .enqueue(object : Callback<HttpBaseModel<Any>> {
                        // Retrofit gives a null body for non-2xx replies. In that case the popup
                        // closes but no toast is shown.
                        override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                            loadingPop.dismiss()
                            // 通知订单列表刷新
                            response?.body()?.let {
                                if (it.status == 0) {
                                    // The refresh event is posted only when something is
                                    // subscribed to RxBus.
                                    if (RxBus.instance.hasObservers()) {
                                        RxBus.instance.post(OrderDetailActivity.UpdateOrderEvent(orderDetail.roomId!!))
                                    }
                                    val intent = Intent()
                                    intent.putExtra("data", orderDetail)
                                    // The caller gets the updated orderDetail under "data" with
                                    // result code 2345.
                                    setResult(2345, intent)
                                    finish()
                                    showToast(this@EditOrderActivity, getString(R.string.save_success))
                                } else {
                                    showToast(this@EditOrderActivity, "保存失败，${it.message}")
                                }
                            }
                        }

                        override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                            loadingPop.dismiss()
                            showToast(this@EditOrderActivity, "保存失败")
                        }
                    })
            }
        }

        // Set before bindTextWatchers, so this fill does not trigger the price watcher's income
        // calculation.
        findViewById<EditText>(R.id.editOrderIncome).setText(orderDetail.price ?: "")


        bindTextWatchers()

        // New orders hide the payee section until platform 0 is picked in onSelected. Edits show
        // it only when the saved platform is 0; a null platform gives null, which is not equal to
        // 0.
        if (isNewOrder) {
            findViewById<LinearLayout>(R.id.layout_payee).visibility = View.GONE
        } else {
            if (orderDetail.platform?.toInt() == 0) {
                findViewById<LinearLayout>(R.id.layout_payee).visibility = View.VISIBLE
                orderDetail.payee?.let {
                    findViewById<TextView>(R.id.tv_offline_payee).text = it.realName
                }
                orderDetail.pricePayDate?.let {
                    findViewById<TextView>(R.id.tv_payment_time).text = it
                }
                orderDetail.priceRemark?.let {
                    findViewById<EditText>(R.id.et_payee_remark).setText(it)
                }
            }else {
                findViewById<LinearLayout>(R.id.layout_payee).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.tv_payment_time).setOnClickListener {
            val calender = Calendar.getInstance()
            // The picker's month is 0-based, hence `month+1`. The result is not zero-padded, so month
            // 3 day 5 shows as "...-3-5".
            val datePickerDialog =  DatePickerDialog(this@EditOrderActivity, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                findViewById<TextView>(R.id.tv_payment_time).text = "$year-${month+1}-$day"
            },calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.show()
        }

        findViewById<TextView>(R.id.tv_offline_payee).setOnClickListener {
            // operatorNames is filled by loadOperators when its reply arrives, so until then the
            // picker's list is empty.
            PickerDialog(this, operatorNames, object : PickerDialog.OnSelectListener{
                override fun onSelected(position: Int) {
                    findViewById<TextView>(R.id.tv_offline_payee).text = operatorNames[position]
                }
            }).show()
        }
        // Fills operators and operatorNames, which the payee picker above and the save handler
        // read.
        loadOperators()
    }

    /**
     * Each watcher copies its field into orderDetail on every edit, which keeps the model matching
     * the screen for these fields. This is why the save checks can read orderDetail instead of the
     * views.
     */
    fun bindTextWatchers() {
        // 房源第三方订单号
        findViewById<EditText>(R.id.editOrderNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                orderDetail.thirdPartyId = if (editable == null) null else editable.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 客人姓名
        findViewById<EditText>(R.id.editCustomerName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                orderDetail.realName = if (editable == null) null else editable.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 客人手机号
        findViewById<EditText>(R.id.editCustomerPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                orderDetail.mobileNum = if (editable == null) null else editable.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 入住人数
        findViewById<EditText>(R.id.editPeopleCount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Updating the count re-evaluates the add-guest button. For example, typing "3"
                // with one other guest enables it, because 1 < 2.
                orderDetail.peopleCount = if (editable == null) null else editable.toString()

                refreshAddCustomerButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 客人要求
        findViewById<EditText>(R.id.editCustomerRequirements).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                orderDetail.remark = if (editable == null) null else editable.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 订单收入
        findViewById<EditText>(R.id.editOrderIncome).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                // Every price edit recomputes income immediately. A partial entry such as "."
                // counts as 0 until it becomes a number.
                orderDetail.price = if (editable == null) null else editable.toString()
                orderDetail.income = calculateIncome()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // identify
        findViewById<EditText>(R.id.edit_identify).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                orderDetail.identity_num = if (editable == null) null else editable.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Returns null only when the price is empty and there are no extra prices or costs. Otherwise
     * it returns price + sum(extra prices) − sum(extra costs) as a Float string; for example, 300
     * + 50 − 20 gives "330.0". It also stores the result in `orderDetail.income`. A price that is
     * missing or not yet a number, such as "." or "-" while typing, counts as 0.
     */
    private fun calculateIncome(): String?{
        // Example: an empty price, one extra price of "50" and no costs gives "50.0".
        if (orderDetail.price.isNullOrEmpty() && orderDetail.extraPrice.isNullOrEmpty() && orderDetail.extraCost.isNullOrEmpty()) return null
        var result: Float = 0f
        if(!orderDetail.price.isNullOrEmpty()) result += orderDetail.price!!.toFloatOrNull() ?: 0f
        else result += 0f

        orderDetail.extraPrice?.run {
            isNotEmpty().let {
                this.forEach {
                    result += it.price?.toFloatOrNull() ?: 0f
                }
            }
        }

        orderDetail.extraCost.isNotEmpty().let {
            orderDetail.extraCost.forEach {
                // Costs are subtracted. A cost whose price is missing or does not parse counts as
                // 0.
                result -= it.price?.toFloatOrNull() ?: 0f
            }
        }

        orderDetail.income = result.toString()
        return result.toString()
    }

    /**
     * Every extra price needs a payee id and a date, or this throws. A missing price is sent empty
     * and the remark may be null.
     */
    private fun serializeExtraPrices(extraPrice: ArrayList<OrderExtraPrice>):String {
        val extraPrices = ArrayList<ExtraPostData>()
        extraPrice.forEach {
            // List order is kept, so the JSON array lists extra prices in the same order as the
            // screen rows.
            extraPrices.add(ExtraPostData(it.price ?: "", it.payee!!.id!!, it.date!!, it.remark))
        }
        val json = Gson().toJson(extraPrices)
        logD("json", "to json ======= : $json")
        return json
    }
    /**
     * Same rules as the extra prices: payer id and date are required, a missing price is sent empty.
     */
    private fun serializeExtraCosts(extraCost: ArrayList<OrderExtraCost>):String {
        val extraCosts = ArrayList<ExtraCostData>()
        extraCost.forEach {
            extraCosts.add(ExtraCostData(it.price ?: "", it.payer!!.id!!, it.date!!, it.remark))
        }
        val json = Gson().toJson(extraCosts)
        logD("json", "to json ======= : $json")
        return json
    }

    /**
     * Both buttons show "date time". A locked order gets no click listeners here, so its dates and
     * times cannot change.
     */
    private fun initCheckinCheckout() {
        var checkinTime = orderDetail.checkinTime ?: ""
        var checkoutTime = orderDetail.checkoutTime ?: ""

        // 初始状态
        findViewById<TextView>(R.id.btnCheckinTime).text = "${orderDetail.checkinDate} $checkinTime"
        findViewById<TextView>(R.id.btnCheckoutTime).text = "${orderDetail.checkoutDate} $checkoutTime"

        if(isPlatformLocked) return // 锁住不让修改

        // 可以编辑
        findViewById<TextView>(R.id.btnCheckinTime).setOnClickListener{
            DatePickerDialog(this,
                                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                                    orderDetail.checkinDate = "$year-${(month + 1).formatTwoDigits()}-${day.formatTwoDigits()}"
                                    checkinTime = orderDetail.checkinTime ?: ""
                                    findViewById<TextView>(R.id.btnCheckinTime).text = "${orderDetail.checkinDate} $checkinTime"

                                    // 判断退房时间是不是早于入住时间，如果是则退房时间修改成入住时间后一天
                                    val checkinDate = SimpleDateFormat("yyyy-MM-dd").parse(orderDetail.checkinDate)
                                    val checkoutDate = SimpleDateFormat("yyyy-MM-dd").parse(orderDetail.checkoutDate)
                                    if(checkinDate.after(checkoutDate)) {
                                        val calendar = Calendar.getInstance()
                                        calendar.time = checkinDate
                                        calendar.add(Calendar.DATE, 1)
                                        orderDetail.checkoutDate = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                                        checkoutTime = orderDetail.checkoutTime ?: ""
                                        findViewById<TextView>(R.id.btnCheckoutTime).text = "${orderDetail.checkoutDate} $checkoutTime"
                                    }

                                    // The time picker opens on the current check-in time, or 15:00
                                    // when none is set. substring(0, 2) and substring(3, 5) expect
                                    // the "HH:mm" form, which the padded listener below always
                                    // writes; "15:00" gives hour 15 and minute 0.
                                    checkinTime = orderDetail.checkinTime ?: "15:00"
                                    TimePickerDialog(this@EditOrderActivity,
                                                    TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                                                        orderDetail.checkinTime = "${hour.formatTwoDigits()}:${minute.formatTwoDigits()}"
                                                        findViewById<TextView>(R.id.btnCheckinTime).text = "${orderDetail.checkinDate} ${orderDetail.checkinTime}"
                                                    },
                                                    checkinTime.substring(0, 2).toInt(),
                                                    checkinTime.substring(3, 5).toInt(), true).show()
                                },
                                orderDetail.checkinDate!!.substring(0, 4).toInt(),
                                orderDetail.checkinDate!!.substring(5, 7).toInt() - 1,
                                orderDetail.checkinDate!!.substring(8, 10).toInt()
            ).show()
        }

        // Choosing a check-out date here does not move the check-in date.
        findViewById<TextView>(R.id.btnCheckoutTime).setOnClickListener {
            DatePickerDialog(this,
                                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                                    orderDetail.checkoutDate = "$year-${(month + 1).formatTwoDigits()}-${day.formatTwoDigits()}"
                                    checkoutTime = orderDetail.checkoutTime ?: ""
                                    findViewById<TextView>(R.id.btnCheckoutTime).text = "${orderDetail.checkoutDate} $checkoutTime"

                                    // The check-out time picker opens on the saved time, or 12:00
                                    // when none is set.
                                    checkoutTime = orderDetail.checkoutTime ?: "12:00"
                                    TimePickerDialog(this@EditOrderActivity,
                                                        TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                                                            orderDetail.checkoutTime = "${hour.formatTwoDigits()}:${minute.formatTwoDigits()}"
                                                            findViewById<TextView>(R.id.btnCheckoutTime).text = "${orderDetail.checkoutDate} ${orderDetail.checkoutTime}"
                                                        },
                                            checkoutTime.substring(0, 2).toInt(),
                                            checkoutTime.substring(3, 5).toInt(), true).show()
                                },
                                orderDetail.checkoutDate!!.substring(0, 4).toInt(),
                                orderDetail.checkoutDate!!.substring(5, 7).toInt() - 1,
                                orderDetail.checkoutDate!!.substring(8, 10).toInt()
            ).show()
        }
    }

    /**
     * The picker labels are built in the order of room.platforms. onSelected maps a picked
     * position back through room.platforms, so the two line up position by position when every
     * platform id has a name in platformMap.
     */
    private fun initPlatformPicker() {
        // 订单预定平台修改
        if (!isNewOrder) {
            orderDetail.platformName?.let {
                findViewById<TextView>(R.id.btnBookPlatform).text = it
                // This grey marks a chosen platform; onSelected sets the same color.
                findViewById<TextView>(R.id.btnBookPlatform).setTextColor(ContextCompat.getColor(this, R.color.color_909BA7))
            }
        }
        // 未锁定时可选择平台
        if (!isPlatformLocked) {
            val platformsNames = ArrayList<String>()
            orderDetail.room.platforms.forEach {
                val id = it
                platformMap.forEach { platform ->
                    if (platform.key == id) {
                        platform.value?.let{ it1 ->
                            platformsNames.add(it1)
                        }
                    }
                }
            }
            findViewById<TextView>(R.id.btnBookPlatform).setOnClickListener {

                // 是否选择过
                if(!orderDetail.platform.isNullOrEmpty()) {
                    var index = 0
                    // Finds the position of the current platform so the picker opens on it. For
                    // example, with platforms [3, 0] and platform "0", the dialog opens at index
                    // 1.
                    orderDetail.room.platforms.forEach {
                        val id = it
                        if (orderDetail.platform.equals(id.toString())) {
                            PickerDialog(this, platformsNames, this, index).show()
                        }
                        index++
                    }
                } else {
                    PickerDialog(this, platformsNames, this).show()
                }
            }
        }
    }

    /**
     * Example: with room.platforms [3, 0], position 1 sets platform to "0", and the name comes
     * from platformMap[0]. Platform 0 shows the payee section. A new order fills it with the
     * current user's name, today's date and an empty remark. An edit restores the saved payee,
     * date and remark, falling back to the user's name when the saved payee name is empty.
     */
    override fun onSelected(position: Int) {
        orderDetail.platform = orderDetail.room.platforms[position].toString()
        val name = platformMap[orderDetail.platform!!.toInt()].toString()
        findViewById<TextView>(R.id.btnBookPlatform).setTextColor(ContextCompat.getColor(this, R.color.color_909BA7))
        orderDetail.platformName = name
        findViewById<TextView>(R.id.btnBookPlatform).text = name
        if (orderDetail.platform?.toInt() == 0) { // 平台 0 需要选择收款人、填写时间
            findViewById<LinearLayout>(R.id.layout_payee).visibility = View.VISIBLE
            if (isNewOrder) {
                findViewById<TextView>(R.id.tv_offline_payee).text = userInfo?.name ?: ""// 默认付款人是自己
                findViewById<TextView>(R.id.tv_payment_time).text = getTodayString(this) // 默认付款时间是当天
                findViewById<EditText>(R.id.et_payee_remark).setText("")
            }else {
                orderDetail.payee?.let {
                    findViewById<TextView>(R.id.tv_offline_payee).text = if (TextUtils.isEmpty(it.realName)) userInfo?.let{ info -> info.name } ?: "" else it.realName!!
                }
                orderDetail.pricePayDate?.let {
                    findViewById<TextView>(R.id.tv_payment_time).text = it
                }
                orderDetail.priceRemark?.let {
                    findViewById<EditText>(R.id.et_payee_remark).setText(it)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_payee).visibility = View.GONE
        }
    }

    /**
     * New orders take the name from the launch extra; edits use the name stored in the order.
     */
    private fun initRoomName() {
        val roomName = if (isNewOrder) {
            intent.getStringExtra("room_name")
        } else {
            orderDetail.roomName
        }
        findViewById<TextView>(R.id.tvRoomName).text = roomName
    }

    private fun initBackButton() {
        findViewById<ImageView>(R.id.backBtnEditOrder).setOnClickListener {
            onBackPressed()
        }
    }

    fun initTitle() {
        findViewById<TextView>(R.id.mTitleEditOrder).text = if (isNewOrder) "添加订单" else "修改订单"
    }

    /**
     * While showExitConfirm is set, leaving requires the dialog's left button, which dismisses the
     * dialog and finishes. The right button has no listener here.
     */
    override fun onBackPressed() {
        if (showExitConfirm) {

            if (showExitConfirm) {
                DialogStyle2(this, null, getString(R.string.edit_order_alert_msg), "离开", "继续编辑", null,
                        object : DialogStyle2.LeftBtnListener {
                            override fun onLeftClicked(dialog: Dialog) {
                                dialog.dismiss()
                                finish()
                            }
                        }).show()
            } else {
                finish()
            }

        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each branch is matched by both request and result code: 1000 with 1001 for the country code,
     * 8801 and 8802 with 1234 to add an income or cost, 8803 and 8804 with RESULT_OK to add or
     * replace a guest, and 8805 and 8806 with 1234 to replace an income or cost.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1000 && resultCode == 1001) { // 国家区号
            val countryCode = data?.getStringExtra("country_code")
            findViewById<TextView>(R.id.btnCountryNumber).text = "+$countryCode"

        } else if (requestCode == 8801 && resultCode == 1234) { // 添加额外收入
            if(orderDetail.extraPrice == null) {
                orderDetail.extraPrice = ArrayList()
            }
            // Additions append to the end and recompute income before redrawing, so the new row
            // and the income stay in step.
            val incomeData = data!!.getParcelableExtra<ExtraIncomeData>("extra_price")
            orderDetail.extraPrice.add(toExtraPrice(incomeData))
            orderDetail.income = calculateIncome()
            refreshExtraItems()
        } else if (requestCode == 8802 && resultCode == 1234) { // 添加支出
            if(orderDetail.extraCost == null) {
                orderDetail.extraCost = ArrayList()
            }
            // Cost results arrive as the same ExtraIncomeData under the same "extra_price" key as
            // incomes. Only toExtraCost makes them costs.
            val extraCostData = data!!.getParcelableExtra<ExtraIncomeData>("extra_price")
            orderDetail.extraCost.add(toExtraCost(extraCostData))
            orderDetail.income = calculateIncome()
            refreshExtraItems()
        } else if(requestCode == 8803 && resultCode == Activity.RESULT_OK) { // 添加入住人
            val otherGuestData = data!!.getParcelableExtra<OtherGuest>("add_customer_data_key")
            if(orderDetail.other_guests == null) {
                orderDetail.other_guests = ArrayList()
            }
            orderDetail.other_guests.add(otherGuestData)
            refreshOtherGuests()
        } else if(requestCode == 8804 && resultCode == Activity.RESULT_OK) { // 修改入住人
            // Replacing removes the entry and inserts the new one at the same index, so the list
            // order and the "入住人" numbering stay the same. A missing index reads as 0.
            val index = data!!.getIntExtra("change_customer_index", 0)
            val otherGuestData =  data.getParcelableExtra<OtherGuest>("add_customer_data_key")
            orderDetail.other_guests.removeAt(index)
            orderDetail.other_guests.add(index, otherGuestData)
            refreshOtherGuests()
        } else if(requestCode == 8806 && resultCode == 1234) { // 修改支出
            val index = data!!.getIntExtra("extra_data_index", 0)
            val extraCostData = data.getParcelableExtra<ExtraIncomeData>("extra_price")
            orderDetail.extraCost.removeAt(index)
            orderDetail.extraCost.add(index, toExtraCost(extraCostData))
            refreshExtraItems()
        } else if(requestCode == 8805 && resultCode == 1234) { // 修改额外收入
            val index = data!!.getIntExtra("extra_data_index", 0)
            val incomeData = data.getParcelableExtra<ExtraIncomeData>("extra_price")
            orderDetail.extraPrice.removeAt(index)
            orderDetail.extraPrice.add(index, toExtraPrice(incomeData))
            refreshExtraItems()
        }
    }

    /**
     * Copies price, date and remark, and rebuilds the payee from its user name, real name and id.
     */
    fun toExtraPrice(data: ExtraIncomeData): OrderExtraPrice {
        return OrderExtraPrice(data.price, ExtraPricePayee(data.payee.userName, data.payee.realName, data.payee.id), data.date, data.remark)
    }

    /**
     * The same mapping, but it produces a cost entry.
     */
    fun toExtraCost(data: ExtraIncomeData): OrderExtraCost {
        return OrderExtraCost(data.price, ExtraPricePayee(data.payee.userName, data.payee.realName, data.payee.id), data.date, data.remark)
    }

    /**
     * Rebuilds every guest row from orderDetail.other_guests. Labels start at 2, because the main
     * guest counts as the first, so the guest at index 0 is labeled with the roomer text plus "2".
     * After each rebuild the add-guest button is re-evaluated, since the guest count has changed.
     */
    fun refreshOtherGuests() {
        if (orderDetail.other_guests.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.otherGuestContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.otherGuestContainer).removeAllViews()
            orderDetail.other_guests.forEachIndexed { i, guest ->
                val otherGuestItem = layoutInflater.inflate(R.layout.other_guest_item_slide, null) as SlideView
                if (!isPlatformLocked) // 未锁定时可滑动删除
                    // Guest rows track their open row in pendingSlide, separate from openedSlide,
                    // which the extra income and cost rows use.
                    otherGuestItem.setOnSlideListener(object :SlideView.OnSlideListener {
                        override fun onSlide(view: View, status: Int) {
                            if(pendingSlide != null && pendingSlide != view) {
                                pendingSlide?.close()
                            }
                            if(status == SlideView.OnSlideListener.openState) {
                                pendingSlide = view as SlideView
                            }
                        }
                    })
                findViewById<LinearLayout>(R.id.otherGuestContainer).addView(otherGuestItem)
                otherGuestItem.findViewById<TextView>(R.id.tvOtherGuest).text = getString(R.string.roomer) + (i + 2)
                otherGuestItem.findViewById<TextView>(R.id.tvOtherGuestName).text = guest.name

                // 删除入住人
                otherGuestItem.findViewById<TextView>(R.id.delete).setOnClickListener {
                    // remove deletes the first element equal to this guest, and the following
                    // rebuild renumbers the remaining rows.
                    orderDetail.other_guests.remove(guest)
                    refreshOtherGuests()
                }
                val index = i
                // 修改入住人
                otherGuestItem.findViewById<TextView>(R.id.tvOtherGuestName).setOnClickListener{
                    // Editing passes the row index; the edited guest comes back under request 8804
                    // and replaces the entry at that index.
                    AddCustomerActivity.startWithGuest(this,
                            "${getString(R.string.roomer) + (i + 2)}",
                            index, guest)
                }
            }
        }else {
            findViewById<LinearLayout>(R.id.otherGuestContainer).visibility = View.GONE
        }

        refreshAddCustomerButton()
    }

    /**
     * The button is usable only while there are fewer other guests than the people count minus
     * one. With a count of "3", one other guest keeps it enabled and two disable it.
     */
    fun refreshAddCustomerButton() {
        // 未填写入住人数或已锁定时不能添加入住人
        if(TextUtils.isEmpty(orderDetail.peopleCount) || isPlatformLocked) {
            findViewById<TextView>(R.id.btnAddCustomer).setBackgroundResource(R.drawable.shape_btn_bg_extra_order_disable)
            findViewById<TextView>(R.id.btnAddCustomer).setTextColor(ContextCompat.getColor(this, R.color.color_66EA5B55))
            findViewById<TextView>(R.id.btnAddCustomer).isClickable = false
            return
        }

        // 添加入住人 不能超过 入住人数 - 1
        if(orderDetail.other_guests.size < (orderDetail.peopleCount!!.toInt() - 1)) {
            findViewById<TextView>(R.id.btnAddCustomer).setBackgroundResource(R.drawable.shape_btn_bg_extra_order)
            findViewById<TextView>(R.id.btnAddCustomer).setTextColor(ContextCompat.getColor(this, R.color.color_ea5b55))
            findViewById<TextView>(R.id.btnAddCustomer).isClickable = true
            findViewById<TextView>(R.id.btnAddCustomer).setOnClickListener{
                // The new guest's label continues the numbering. With one other guest, the next is
                // "入住人3".
                AddCustomerActivity.start(this,
                    "入住人"+(orderDetail.other_guests.size + 2).toString())
            }
        }else {
            findViewById<TextView>(R.id.btnAddCustomer).setBackgroundResource(R.drawable.shape_btn_bg_extra_order_disable)
            findViewById<TextView>(R.id.btnAddCustomer).setTextColor(ContextCompat.getColor(this, R.color.color_66EA5B55))
            findViewById<TextView>(R.id.btnAddCustomer).isClickable = false
        }
    }

    /**
     * Incomes and costs share one container: income rows first, then cost rows, each numbered from
     * 1. The income pass clears the container, and the cost pass clears it only when there are no
     * incomes, so rows are never shown twice. The container is hidden when both lists are empty.
     */
    fun refreshExtraItems() {
        if (orderDetail.extraPrice.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.extraPriceContainerEdit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.extraPriceContainerEdit).removeAllViews()
            var i = 0
            orderDetail.extraPrice.forEach { price ->
                val extraPriceItem = layoutInflater.inflate(R.layout.extra_income_item, null) as SlideView
                extraPriceItem.setOnSlideListener(this)
                findViewById<LinearLayout>(R.id.extraPriceContainerEdit).addView(extraPriceItem)
                extraPriceItem.findViewById<TextView>(R.id.extraPriceName).text = getString(R.string.extra_income_name, "" + (i + 1))
                extraPriceItem.findViewById<TextView>(R.id.delete).setOnClickListener {
                    // The entry is removed before the rebuild, and income is recomputed after it,
                    // so a deleted extra no longer counts.
                    orderDetail.extraPrice.remove(price)
                    refreshExtraItems()
                    orderDetail.income = calculateIncome()
                }
                extraPriceItem.findViewById<TextView>(R.id.extraIncome).apply {
                    // An empty price shows the no-record text in another color; otherwise the
                    // price is shown with "元" appended.
                    if(TextUtils.isEmpty(price.price)) {
                        setTextColor(ContextCompat.getColor(this@EditOrderActivity, R.color.color_e47385))
                        text = getString(R.string.no_record)
                    }else {
                        setTextColor(ContextCompat.getColor(this@EditOrderActivity, R.color.color_909BA7))
                        text = price.price + "元"
                    }
                }


                val index = i
                extraPriceItem.findViewById<TextView>(R.id.extraIncome).setOnClickListener {
                    // The payee's real name is shown when present; otherwise the user name is
                    // used.
                    val nameText = if (TextUtils.isEmpty(price.payee?.realName)) {
                        price.payee?.userName
                    }else {
                        price.payee?.realName
                    }
                    // The edited income comes back under request 8805 and replaces the entry at
                    // this index.
                    ExtraIncomActivity.launchIncomeEdit(this@EditOrderActivity,
                            getString(R.string.extra_income) + (index + 1),
                        index,
                        nameText!!,
                        price.date,
                        price.remark,
                        price.price!!)
                }
                ++i
            }
        }

        if (orderDetail.extraCost.isNotEmpty()) {
            if (orderDetail.extraPrice.isEmpty())
                findViewById<LinearLayout>(R.id.extraPriceContainerEdit).removeAllViews()
            findViewById<LinearLayout>(R.id.extraPriceContainerEdit).visibility = View.VISIBLE

            var i = 0
            orderDetail.extraCost.forEach { cost ->
                val extraPriceItem = layoutInflater.inflate(R.layout.extra_income_item, null) as SlideView
                extraPriceItem.setOnSlideListener(this)
                findViewById<LinearLayout>(R.id.extraPriceContainerEdit).addView(extraPriceItem)
                extraPriceItem.findViewById<TextView>(R.id.extraPriceName).text = getString(R.string.extra_cost_name, "" + (i + 1))
                extraPriceItem.findViewById<TextView>(R.id.delete).setOnClickListener {
                    orderDetail.extraCost.remove(cost)
                    refreshExtraItems()
                    orderDetail.income = calculateIncome()
                }

                extraPriceItem.findViewById<TextView>(R.id.extraIncome).apply {
                    if(TextUtils.isEmpty(cost.price)) {
                        setTextColor(ContextCompat.getColor(this@EditOrderActivity, R.color.color_e47385))
                        text = getString(R.string.no_record)
                    }else {
                        setTextColor(ContextCompat.getColor(this@EditOrderActivity, R.color.color_909BA7))
                        text = cost.price + "元"
                    }
                }

                val index = i
                extraPriceItem.findViewById<TextView>(R.id.extraIncome).setOnClickListener {
                    // The payer's real name is shown when present; otherwise the user name is
                    // used. The edited cost comes back under request 8806 and replaces the entry
                    // at this index.
                    val nameText = if (TextUtils.isEmpty(cost.payer?.realName)) {
                        cost.payer?.userName
                    }else {
                        cost.payer?.realName
                    }
                    ExtraIncomActivity.launchExpenseEdit(this@EditOrderActivity,
                            getString(R.string.extra_cost_name, ((index + 1).toString())),
                            index,
                            nameText!!,
                            cost.date,
                            cost.remark,
                            cost.price!!)
                }
                ++i
            }
        }

        if (orderDetail.extraPrice.isEmpty() && orderDetail.extraCost.isEmpty()) {
            findViewById<LinearLayout>(R.id.extraPriceContainerEdit).visibility = View.GONE
        }
    }

    /**
     * Only the extra income and cost rows report here. Opening a row closes any other open one and
     * remembers the new one.
     */
    override fun onSlide(view: View, status: Int) {
        if (openedSlide != null && openedSlide != view) {
            openedSlide?.close()
        }
        if (status == SlideView.OnSlideListener.openState) {
            openedSlide = view as SlideView
        }
    }

    /**
     * The guest row that is currently swiped open; only the listener in refreshOtherGuests uses
     * it.
     */
    private var pendingSlide: SlideView? = null

    companion object {

        /**
         * Opens the screen in edit mode (edit_type 0) with the order to change. On a successful
         * save, the caller's onActivityResult gets result code 2345 with the updated order under
         * "data".
         */
        fun launchForEdit(activity: Activity, requestCode: Int, orderDetail: OrderDetail) {
            val intent = Intent()
            intent.setClass(activity, EditOrderActivity::class.java)
            intent.putExtra("edit_type", 0)
            intent.putExtra("order_detail", orderDetail)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens the screen in add mode (edit_type 1) with the room's name, id, offered platform
         * ids and management type. It is started with startActivity, not for a result.
         */
        fun launchForAdd(context: Context, roomName: String, roomId: String, platforms: ArrayList<Int>?, managerType: Int) {
            val intent = Intent()
            intent.setClass(context, EditOrderActivity::class.java)
            intent.putExtra("edit_type", 1)
            intent.putExtra("room_name", roomName)
            intent.putExtra("room_id", roomId)
            intent.putExtra("platforms", platforms)
            intent.putExtra("management_type", managerType)
            context.startActivity(intent)
        }

    }

    /**
     * The payee names in the order the server returned them, used as the payee picker's list.
     */
    private val operatorNames: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    /**
     * Maps each operator's real name to the operator, so the save handler can turn the chosen
     * payee name into an id. When two operators share a name, the map keeps the later one, while
     * operatorNames lists both.
     */
    private val operators: HashMap<String, Operator> by lazy {
        HashMap<String, Operator>()
    }
    /**
     * A failed call is ignored, which leaves both collections empty. On success, each operator
     * with a real name is added, and the cached user's realName is updated from the operator whose
     * id matches the user's id.
     */
    private fun loadOperators() {
        api.getOperatorList().enqueue(object : Callback<HttpBaseModel<OperatorList>> {
            override fun onFailure(call: Call<HttpBaseModel<OperatorList>>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<HttpBaseModel<OperatorList>>?,
                response: Response<HttpBaseModel<OperatorList>>?
            ) {
                response?.let { res ->
                    if (res.isSuccessful) {
                        res.body()?.data?.operatorList?.forEach { operator ->
                            operator.realName?.let {
                                operators[it] = operator
                                operatorNames.add(it)
                            }

                            operator.id?.let { id ->
                                if (id.toLong() == this@EditOrderActivity.userInfo?.id) {
                                    userInfo?.realName = operator.realName ?: ""
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Read once on first use and then reused; onSelected uses its name as the default payee.
     */
    private val userInfo: UserInfoField? by lazy {
        StoredUserQuery().invoke()
    }

    /**
     * Created on first use by the save handler, then shown and dismissed on each save.
     */
    private val loadingPop: LoadingPop by lazy {
        LoadingPop(this, false)
    }

}
