/*
 * Shows a bottom-anchored, full-width dialog that lists the given strings one under another, with
 * a close icon. The constructor inflates the layout, adds one text row per string and builds the
 * Dialog at once, so show() and dismiss() can be called straight after construction.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx

/**
 * The list is read only during construction; later changes to it do not change the rows shown.
 */
class IncomeSumTipsDialog(var context: Context, var list: ArrayList<String>) {
    private var contentView: View? = null
    private var dialog: Dialog? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated without a parent, so the layout's root parameters are set by the dialog window
        // sizing below.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_income_sum_dialog, null)

        val layoutFormula = contentView?.findViewById<LinearLayout>(R.id.layout_formula)
        // Each string becomes a 14sp text row with an 18dp top margin, added in list order; an
        // empty list leaves the formula container empty.
        list.forEach {
            val textView = TextView(context)
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            val linearParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            linearParams.topMargin = dpToPx(18F)
            textView.layoutParams = linearParams
            textView.text = it
            layoutFormula?.addView(textView)
        }



        // The close icon dismisses the same dialog that show() opened.
        contentView?.findViewById<ImageView>(R.id.iv_dialog_cancel)?.setOnClickListener { dismiss() }

        dialog = Dialog(context, R.style.dial_sheet)
        dialog?.setContentView(contentView)
        // Cancelable, so the back key also closes the dialog.
        dialog?.setCancelable(true)
        // The window size is set after setContentView so that it applies to the dialog's own
        // window: full width, height wrapping the rows.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
