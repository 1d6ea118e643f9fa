/*
 * Shows a bottom sheet with a wheel of contract labels taken from contractMap's values and reports
 * the key of the chosen label. The dialog and wheel are built once at construction. After that,
 * show and dismiss only toggle visibility.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.ui.custom.wheel.Wheel3DView

class ContractTypeDialog(var context: Context, var contractMap: HashMap<Int, String>) {

    private var dialog: Dialog? = null

    private var cancelButton: TextView? = null
    private var confirmButton: TextView? = null
    private var wheelView: Wheel3DView? = null

    private var contentView: View? = null

    var listener: ContractChangeListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_contract_type, null)

        cancelButton = contentView?.findViewById(R.id.tv_cancel)
        confirmButton = contentView?.findViewById(R.id.tv_sure)
        wheelView = contentView?.findViewById(R.id.wheel_contract)

        wheelView?.isCyclic = false
        // The labels are copied once here, in the HashMap's iteration order, so later changes to
        // contractMap do not reach the wheel.
        val entries = ArrayList<CharSequence>()
        entries.addAll(contractMap.values)
        wheelView?.setEntries(entries)

        // Turns the selected label back into a key by scanning the map. If nothing matches, no
        // callback fires, but the dialog still closes.
        confirmButton?.setOnClickListener {
            val currentEntry = wheelView?.currentItem

            // Report only the first key whose label matches the selected item
            for (entry in contractMap.entries) {
                if (entry.value == currentEntry) {
                    listener?.onChange(entry.key)
                    break
                }
            }
            dismiss()
        }

        cancelButton?.setOnClickListener {
            dismiss()
        }

        dialog = Dialog(context, R.style.dial_sheet)
        dialog?.setContentView(contentView)
        dialog?.setCancelable(true)

        // Spans the full screen width at the bottom. The layout is applied before the first show.
        dialog?.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.getWindow()!!.setGravity(Gravity.BOTTOM)
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    interface ContractChangeListener {
        fun onChange(contractKey: Int)
    }
}
