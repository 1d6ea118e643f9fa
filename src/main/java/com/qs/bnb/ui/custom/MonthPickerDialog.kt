/*
 * Shows a dialog anchored to the bottom of the screen with two wheel pickers, one for a year and
 * one for a month, both preset to the current date. The init block styles and fills both wheels
 * and wires the two buttons. show() builds the Dialog on its first call and reuses it after that.
 * Confirm turns the wheel positions back into a year and a 1-based month and passes them to the
 * listener as strings.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.qs.bnb.R
import java.util.Calendar

class MonthPickerDialog(
    private val context: Context,
    val listener: OnTimePickListener
) {
    interface OnTimePickListener {
        fun onTimePick(year: String, month: String)
    }

    private var dialog: Dialog? = null
    private val yearPicker by lazy { view.findViewById<WheelPicker>(R.id.yearPicker) }
    private val monthPicker by lazy { view.findViewById<WheelPicker>(R.id.monthPicker) }

    private val view by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.dialog_month_picker,
            null
        )
    }

    init {
        yearPicker.itemTextColor = Color.parseColor("#9b9b9b")
        yearPicker.selectedItemTextColor = Color.parseColor("#474d53")
        yearPicker.visibleItemCount = 9
        yearPicker.isCurved = true
        yearPicker.data = createYearList()
        // Index 0 holds 1900, so the current year minus 1900 is its position; for example, 2024
        // selects index 124.
        yearPicker.selectedItemPosition = Calendar.getInstance()[Calendar.YEAR] - 1900

        monthPicker.itemTextColor = Color.parseColor("#9b9b9b")
        monthPicker.selectedItemTextColor = Color.parseColor("#474d53")
        monthPicker.visibleItemCount = 9
        monthPicker.isCurved = true
        monthPicker.data = createMonthList()
        // Calendar.MONTH is 0-based, so it maps directly onto the wheel index.
        monthPicker.selectedItemPosition = Calendar.getInstance()[Calendar.MONTH]

        // dialog is assigned only in show(), and these buttons can only be tapped once the view is
        // displayed inside it.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog!!.dismiss() }

        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Position 124 gives "2024", and month position 0 gives "1", with no zero padding.
            listener.onTimePick(
                (yearPicker.currentItemPosition + 1900).toString(),
                (monthPicker.currentItemPosition + 1).toString()
            )
            dialog!!.dismiss()
        }
    }


    fun createYearList(): List<String> {
        val years = mutableListOf<String>()
        // This builds 1000 entries, where each index equals the year minus 1900.
        for (i in 1900..2899) {
            years.add("     $i 年     ")
        }
        return years
    }

    fun createMonthList(): List<String> {
        val months = mutableListOf<String>()
        for (i in 1..12) {
            months.add("     $i 月     ")
        }
        return months
    }

    fun show() {
        // Reusing one Dialog keeps the inflated view under a single parent and keeps the wheel
        // selections between shows.
        if (dialog == null) {
            dialog = Dialog(context, R.style.dial_sheet)
            dialog?.setContentView(view)
            dialog?.setCancelable(true)
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.BOTTOM)
        }
        dialog?.show()
    }
}
