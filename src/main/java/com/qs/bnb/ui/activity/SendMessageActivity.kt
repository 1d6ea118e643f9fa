/*
 * Lets the user send a message about one order, built from templates the server supplies, with an
 * optional scheduled time. onCreate builds a per-order preferences key, restores the last stored
 * schedule time (or today at 12:00), then loads the templates and the receiver number; the state
 * layout's retry runs that load again. Picking a template sets the body, the template key and
 * which fields show. Text edits and template picks recolor the send button through
 * updateSendButton, whose result also decides whether a click sends. After the server accepts a
 * scheduled send, the time is written back, so the next visit for the same order starts from it.
 */
package com.qs.bnb.ui.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.qs.bnb.R
import com.qs.bnb.bean.MessageData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.OrderApi
import com.qs.bnb.ui.custom.PickerDialog
import com.qs.bnb.util.formatTwoDigits
import com.qs.bnb.util.logClass
import com.qs.bnb.util.showToast
import kotlinx.android.synthetic.main.activity_send_message.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The activity is its own PickerDialog listener, so template picks arrive in onSelected.
 */
class SendMessageActivity : BaseActivity(), PickerDialog.OnSelectListener {
    override fun getStatusBarColor() = ContextCompat.getColor(this, R.color.color_white)

    companion object {
        // The order id goes under "order_id", which onCreate, loadMessageData and the send call
        // all read back from the intent.
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, SendMessageActivity::class.java)
            intent.putExtra("order_id", orderId)
            context.startActivity(intent)
        }
    }

    var api = ApiService.create(OrderApi::class.java)
    /**
     * shareKey is used both as the preferences file name and as the single entry key inside that
     * file.
     */
    lateinit var shareKey: String
    lateinit var pref: SharedPreferences
    /**
     * scheduleTime is always "yyyy-MM-dd HH:mm". mDate and mTime hold its two halves, and the
     * pickers rebuild scheduleTime from them, so all three must stay in step.
     */
    lateinit var scheduleTime: String
    lateinit var mDate: String
    lateinit var mTime: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        setContentView(R.layout.activity_send_message)
        stateLayout.setRetryListener(View.OnClickListener {
            loadMessageData()
        })
        // Adding the order id to the key gives each order its own stored schedule time.
        shareKey = "pref_send_msg" + intent.getStringExtra("order_id")
        SendMessageActivity::class.java.logClass("share key = $shareKey")
        pref = getSharedPreferences(shareKey, 0)
        // initScheduleTime reads pref, so it must run after pref is set. It must also run before
        // any listener that reads scheduleTime, mDate or mTime can fire.
        initScheduleTime()
        loadMessageData()
        clear.setOnClickListener {
            edit_receiver.setText("")
        }
        sendMsgBtn.setOnClickListener {
            if (updateSendButton()) {
                // The send button is never disabled, so this check is the real gate; with the
                // "all" template an empty receiver or body still passes.
                // Only the "early_checkin" template with the schedule toggle on carries a scheduled
                // time and stores it afterwards; otherwise an empty time sends the message now.
                var needSave = if (key == "early_checkin" && toggleButton.isChecked) true else false
                val sendTime = if (needSave) {
                    // Parsing keeps minute precision. Only a time still in the future is sent; if
                    // it is 12:30 and scheduleTime is today at 12:00, compareTo is negative and
                    // sendTime becomes "".
                    val comparedToNow = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(scheduleTime)
                        .compareTo(Date())
                    if (comparedToNow > 0) scheduleTime else ""
                } else {
                    ""
                }
                api.sendMessage(intent.getStringExtra("order_id"),
                    edit_receiver.text.toString(),
                    edit_msg_content.text.toString(),
                    key, sendTime)
                    .enqueue(object : Callback<HttpBaseModel<Any>> {
                        override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                            response?.body()?.let {
                                if (it.status == 0) {
                                    showToast(this@SendMessageActivity, getString(R.string.msg_send_success))
                                    // The time is stored only after the server reports status 0.
                                    // commit writes it before finish closes the screen.
                                    if (needSave) pref.edit().putString(shareKey, scheduleTime).commit()
                                    finish()
                                } else {
                                    showToast(this@SendMessageActivity, getString(R.string.msg_send_failed) + " " + it.message)
                                    Log.e("message", it.message)
                                }
                            } ?: let {
                                showToast(this@SendMessageActivity, getString(R.string.msg_send_failed) + "!")
                            }
                        }

                        override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                            showToast(this@SendMessageActivity, getString(R.string.msg_send_failed) + ".")
                        }
                    })
            }
        }
        msgTemplateName.setOnClickListener {
            // templateNames is filled only by a successful loadMessageData, so before that the
            // picker shows an empty list.
            PickerDialog(this, templateNames, this).show()
        }
        iv_back.setOnClickListener {
            finish()
        }
        edit_msg_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSendButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        edit_receiver.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSendButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                timeContainer.visibility = View.VISIBLE
                // Turning the toggle on shows the current scheduleTime. INVISIBLE keeps the
                // container's space in the layout when it is hidden.
                schedule_time.text = scheduleTime
            } else {
                timeContainer.visibility = View.INVISIBLE
            }
        }
        schedule_time.setOnClickListener {
            // The date picker opens at the year, month and day read from fixed positions in
            // scheduleTime; the month has 1 subtracted because the picker's months start at 0.
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                val formatMonth = formatTwoDigits(month + 1)
                val formatDay = formatTwoDigits(dayOfMonth)
                // scheduleTime is updated with the old mTime before the time dialog opens.
                // Cancelling that dialog therefore keeps the new date with the previous time. A
                // picked month of 0 becomes "01".
                mDate = "$year-$formatMonth-$formatDay"
                scheduleTime = "$mDate $mTime"
                schedule_time.text = scheduleTime

                TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                    val formatHour = formatTwoDigits(hourOfDay)
                    val formatMinute = formatTwoDigits(minute)
                    mTime = "$formatHour:$formatMinute"
                    scheduleTime = "$mDate $mTime"
                    schedule_time.text = scheduleTime

                },
                    Integer.parseInt(mTime.substring(0, 2)),
                    Integer.parseInt(mTime.substring(3, 5)), true).show()
            },
                Integer.parseInt(scheduleTime.substring(0, 4)),
                Integer.parseInt(scheduleTime.substring(5, 7)) - 1,
                Integer.parseInt(scheduleTime.substring(8, 10))).apply {

                datePicker.minDate = System.currentTimeMillis() - 1000// dates before today can not be selected
            }.show()
        }
    }

    private fun initScheduleTime() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // The default is today at 12:00. The parse and format round trip returns the same string.
        var current = "${(SimpleDateFormat("yyyy-MM-dd").format(Date()))} 12:00"
        var defaultScheduleTime = simpleDateFormat.parse(current)
        val default = simpleDateFormat.format(defaultScheduleTime)
        // A stored time for this order overrides the default, even if that time is now in the
        // past.
        scheduleTime = pref.getString(shareKey, default)
        mDate = SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat("yyyy-MM-dd").parse(scheduleTime))
        mTime = SimpleDateFormat("HH:mm").format(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(scheduleTime))

    }

    /**
     * messageData stays null until a load succeeds, and onSelected dereferences it with !!. key
     * stays "" until a template is picked, and "" matches neither special case.
     */
    var messageData: MessageData? = null
    var templateNames = ArrayList<String>()
    var key: String? = ""
    private fun loadMessageData() {

        stateLayout.showLoading()
        api.getMessages(intent.getStringExtra("order_id")).enqueue(object : Callback<HttpBaseModel<MessageData>> {
            override fun onResponse(call: Call<HttpBaseModel<MessageData>>?, response: Response<HttpBaseModel<MessageData>>?) {
                response?.let {
                    Log.d("msg", "===========" + it.body().toString())
                    it.body()?.let {
                        if (it.status == 0) {
                            messageData = it.data
                            // Names are appended in template order, which onSelected relies on
                            // when it maps the picked position back to a template.
                            for (template in messageData!!.templates) {
                                templateNames.add(template.value)
                            }
                            // Setting the receiver fires its text watcher, which refreshes the
                            // send button.
                            edit_receiver.setText(messageData!!.mobileNumber)
                            stateLayout.showContent()
                        } else {
                            stateLayout.showError()
                        }
                    } ?: let {
                        stateLayout.showError()
                    }
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<MessageData>>?, t: Throwable?) {
                stateLayout.showError()
            }
        })
    }

    override fun onSelected(position: Int) {
        Log.d("msg", "on Selected position = $position , template = ${messageData!!.templates[position]}")
        // Template position matches the order of templateNames because both come from the same
        // templates list in the same order.
        edit_msg_content.setText(messageData!!.templates[position].content)
        msgTemplateName.setText(messageData!!.templates[position].value)
        msgTemplateName.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
        // This loop leaves key equal to templates[position].key.
        messageData!!.templates.forEachIndexed { index, item ->
            if (index == position) {
                this.key = item.key
            }
        }
        // "all" removes the body from the layout with GONE and hides the schedule area.
        // "early_checkin" shows both, and any other key shows only the body.
        if ("all" == this.key) {
            edit_msg_content.visibility = View.GONE
            timeContainerAll.visibility = View.INVISIBLE
        } else if ("early_checkin" == this.key) {
            edit_msg_content.visibility = View.VISIBLE
            timeContainerAll.visibility = View.VISIBLE
        } else {
            edit_msg_content.visibility = View.VISIBLE
            timeContainerAll.visibility = View.INVISIBLE
        }
        // The key may have just become or stopped being "all", which changes the button's result
        // even when the text is unchanged.
        updateSendButton()
    }

    fun updateSendButton(): Boolean {
        // The button is enabled only when both fields are non-empty, or when the key is "all". For
        // example, an empty body with the "early_checkin" key gives false: the disabled drawable
        // shows and clicks are ignored.
        var enable = edit_receiver.text.isNotEmpty() && edit_msg_content.text.isNotEmpty()
        enable = enable || "all" == this.key
        if (enable) {
            sendMsgBtn.setBackgroundResource(R.drawable.shape_send_msg)
        } else {
            sendMsgBtn.setBackgroundResource(R.drawable.shape_send_msg_disable)
        }
        return enable
    }
}
