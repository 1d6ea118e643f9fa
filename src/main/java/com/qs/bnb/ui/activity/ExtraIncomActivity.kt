/*
 * Screen for entering or editing one extra income or expense line: amount, a payee or payer picked
 * from an operator list fetched from the server, a date and a remark. The companion launchers put
 * the mode and any existing values into the intent, and onCreate reads them back to fill the form.
 * The operator list arrives asynchronously and preselects the operator whose name matches
 * userName. Save packs an ExtraIncomeData plus the original index into the launching intent and
 * returns it with result code 1234. selectedOperator must be set first, either by that name match
 * or by the picker's onSelected callback.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.qs.bnb.R
import com.qs.bnb.bean.ExtraIncomeData
import com.qs.bnb.bean.Operator
import com.qs.bnb.bean.OperatorList
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.custom.PickerDialog
import com.qs.bnb.util.logD
import com.qs.bnb.util.showToast
import kotlinx.android.synthetic.main.activity_add_extra_income.*
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExtraIncomActivity : BaseActivity(), PickerDialog.OnSelectListener {
    /**
     * Always kept as yyyy-MM-dd, because the date picker below reads year, month and day back out
     * of it by fixed character positions.
     */
    lateinit var selectedDate: String
    var userName: String? = null
    /**
     * Only the two edit launchers put the "key_user_ name" extra, so its presence alone marks edit
     * mode.
     */
    private var isEditing = false
    private var isIncome = false
    private lateinit var selectedOperator: Operator
    var api: RoomApi = ApiService.create(RoomApi::class.java);

    /**
     * Index of the chosen operator, handed to PickerDialog as its initial selection and updated by
     * both the list response and onSelected.
     */
    private var selectedPosition: Int = 0
    /**
     * Display names for the picker, realName when present, else userName.
     */
    private var payeeNames: ArrayList<String> = arrayListOf()
    private var operators: ArrayList<Operator> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_extra_income)
        setLightStatusBar()
        isEditing = intent.getStringExtra("key_user_ name") != null
        // Defaults to true, so an intent without the flag is treated as income.
        isIncome = intent.getBooleanExtra("key_is_income", true)
        backBtn.setOnClickListener { finish() }
        logD("extra", "---------isIncome = $isIncome")
        // Income and expense share this layout, and only the field labels and toast texts differ.
        if (isIncome) {
            tvName.text = getString(R.string.extra_payee)
            tvTime.text = getString(R.string.extra_date)
        } else {
            tvName.text = getString(R.string.extra_cost_payer)
            tvTime.text = getString(R.string.extra_cost_date)
        }
        mTitle.text = intent.getStringExtra("title")
        save.setOnClickListener {
            val price = editPrice.text.toString()
            if (TextUtils.isEmpty(price)) {
                if (isIncome) {
                    showToast(this, getString(R.string.toast_extra_price))
                } else {
                    showToast(this, getString(R.string.toast_extra_cost))
                }
            } else if (!::selectedOperator.isInitialized) {
                // selectedOperator is set only by a name match in the operator list response or by
                // onSelected, so without either the payee must be picked before saving.
                showToast(this, "请选择" + tvName.text)
            } else {
                val beneficiaryId = selectedOperator.id!!
                val date = btnDate.text.toString()
                val remark = editRemark.text.toString()
                val extraIncome = ExtraIncomeData(price, selectedOperator, date, remark)
                // The result is written into this activity's own launch intent, so the original
                // extras travel back to the caller along with the new data.
                intent.putExtra("extra_price", extraIncome)
                // Echoes the caller's row index so it can replace that row on edit; new entries
                // send 0.
                intent.putExtra(
                    "extra_data_index",
                    this@ExtraIncomActivity.intent.getIntExtra("extra_data_index", 0)
                )
                // The same result code 1234 is used in every mode, so callers tell income,
                // expense, add and edit apart by the request codes 8801, 8802, 8805 and 8806.
                this@ExtraIncomActivity.setResult(1234, intent)
                finish()
            }

        }

        // Runs before the operator request is enqueued, so userName is already set when the
        // response is matched against it.
        resolveUserName()


        // In edit mode the passed date is required, because the non-null assertion throws when
        // "key_date" is absent; new entries start with the current date.
        selectedDate =
            if (isEditing) intent.getStringExtra("key_date")!! else SimpleDateFormat("yyyy-MM-dd").format(
                Date()
            )
        // Remark and price are prefilled only when editing; a new entry starts with empty fields.
        if (isEditing && !TextUtils.isEmpty(intent.getStringExtra("key_remark"))) {
            editRemark.setText(intent.getStringExtra("key_remark"))
        }
        if (isEditing) {
            editPrice.setText(intent.getStringExtra("key_price"))
        }
        btnDate.text = selectedDate
        btnDate.setOnClickListener {
            // DatePicker months are zero-based; the stored date keeps the yyyy-MM-dd form
            val pickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { view, year, month, day ->
                    selectedDate = String.format("%04d-%02d-%02d", year, month + 1, day)
                    // The month from the picker is shifted back to one-based, so month index 0 is
                    // written as "01" with zero padding.
                    btnDate.text = selectedDate
                },
                selectedDate.substring(0, 4).toInt(),
                selectedDate.substring(5, 7).toInt() - 1,
                selectedDate.substring(8, 10).toInt()
            )
            pickerDialog.show()
        }

        // Asynchronous call. A failure is ignored, which leaves payeeNames empty, so tapping the
        // payee field then shows the "no operator list" toast.
        api.getOperatorList().enqueue(object : Callback<HttpBaseModel<OperatorList>> {
            override fun onFailure(call: Call<HttpBaseModel<OperatorList>>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<HttpBaseModel<OperatorList>>?,
                response: Response<HttpBaseModel<OperatorList>>?
            ) {
                // Any unsuccessful response or missing data also leaves the list empty.
                if (response != null && response.isSuccessful) {
                    // operatorList is asserted non-null, so a response with data but no list
                    // throws here.
                    response.body()?.data?.let { data ->
                        operators = data.operatorList!!
                        operators.forEachIndexed { index, operator ->
                            if (!TextUtils.isEmpty(operator.realName)) {
                                payeeNames.add(operator.realName!!)
                                // With a realName, a match on either userName or realName selects
                                // the operator; if several match, the last one in the list wins.
                                if (userName.equals(operator.userName!!) || userName.equals(
                                        operator.realName
                                    )
                                ) {
                                    selectedPosition = index
                                    selectedOperator = operator
                                    editPayee.text = operator.realName
                                }
                            } else if (!TextUtils.isEmpty(operator.userName)) {
                                payeeNames.add(operator.userName!!)
                                // Without a realName only userName can match, and operators with
                                // neither name are not added to payeeNames.
                                if (userName.equals(operator.userName!!)
                                ) {
                                    selectedPosition = index
                                    selectedOperator = operator
                                    editPayee.text = operator.userName
                                }
                            }
                        }
                    }
                }
            }

        })

        // The picker is opened only after the names have loaded, starting at the currently
        // selected position.
        editPayee.setOnClickListener {
            if (payeeNames.isEmpty()) {
                showToast(this@ExtraIncomActivity, "没有获取到运营人员列表,请重新打开页面尝试")
            } else {
                val pickerDialog =
                    PickerDialog(
                        this@ExtraIncomActivity,
                        payeeNames,
                        this@ExtraIncomActivity,
                        selectedPosition
                    )
                pickerDialog.show()
            }

        }

    }

    /**
     * In edit mode the name comes from the intent; otherwise it is the name of the first stored
     * user record, which is null when no record exists.
     */
    private fun resolveUserName() {
        val currentUser = UserInfoOperator.instance.queryFirst()
        if (isEditing) {
            userName = intent.getStringExtra("key_user_ name")
        } else {
            if (!isEditing) {
                userName = currentUser?.name
            }

        }
    }

    /**
     * Called by PickerDialog with the picked index, which is used directly to look up operators.
     */
    override fun onSelected(index: Int) {
        selectedPosition = index
        selectedOperator = operators[index]
        // Shows realName, falling back to userName when realName is null.
        editPayee.text = selectedOperator.realName ?: selectedOperator.userName
    }

    companion object {

        /**
         * Starts a new income entry with request code 8801.
         */
        fun launchIncome(activity: Activity, title: String) {
            val intent = Intent(activity, ExtraIncomActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("key_is_income", true)
            activity.startActivityForResult(intent, 8801)
        }

        /**
         * Starts editing an existing income row with request code 8805, passing its current values
         * to prefill the form.
         */
        fun launchIncomeEdit(
            activity: Activity,
            title: String,
            originIndex: Int,
            userName: String,
            date: String?,
            remark: String?,
            price: String
        ) {
            val intent = Intent(activity, ExtraIncomActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("extra_data_index", originIndex)
            intent.putExtra("key_user_ name", userName)
            intent.putExtra("key_date", date)
            intent.putExtra("key_remark", remark)
            intent.putExtra("key_price", price)
            intent.putExtra("key_is_income", true)
            activity.startActivityForResult(intent, 8805)
        }

        /**
         * Starts a new expense entry with request code 8802.
         */
        fun launchExpense(activity: Activity, title: String) {
            val intent = Intent(activity, ExtraIncomActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("key_is_income", false)
            activity.startActivityForResult(intent, 8802)
        }

        /**
         * Starts editing an existing expense row with request code 8806, using the same extras as
         * the income edit.
         */
        fun launchExpenseEdit(
            activity: Activity,
            title: String,
            originIndex: Int,
            userName: String,
            date: String?,
            remark: String?,
            price: String
        ) {
            val intent = Intent(activity, ExtraIncomActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("extra_data_index", originIndex)
            intent.putExtra("key_user_ name", userName)
            intent.putExtra("key_date", date)
            intent.putExtra("key_remark", remark)
            intent.putExtra("key_price", price)
            intent.putExtra("key_is_income", false)
            activity.startActivityForResult(intent, 8806)
        }
    }
}
