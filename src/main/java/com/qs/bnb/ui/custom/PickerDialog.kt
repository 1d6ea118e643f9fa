/*
 * Shows a bottom-anchored dialog holding a WheelPicker filled with templates, with cancel and OK
 * buttons. The view and wheel are built once in init when the object is created, and the dialog
 * itself is created on the first show. OK passes the wheel's current index to the listener and
 * closes the dialog.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.qs.bnb.R

class PickerDialog(private val context: Context, private var templates:ArrayList<String>, var listener: OnSelectListener, private var defaultPosition:Int = 0) {
    private var pickerView:View?=null
    private var dialog:Dialog?=null
    private var wheelPicker:WheelPicker?=null
    init {
        init(context)
    }

    interface OnSelectListener{
        fun onSelected(position: Int)
    }

    /**
     * Only updates the field; the wheel reads it in init, so it takes effect only if init runs
     * again.
     */
    fun setDefault(defaultPosition:Int){
        this.defaultPosition = defaultPosition
    }

    fun setTemplates(templates:ArrayList<String>){
        this.templates = templates
    }
    fun init(context: Context){

        // Inflated without a parent; it becomes the dialog's content in show.
        pickerView = LayoutInflater.from(context).inflate(R.layout.dialog_picker, null)
        wheelPicker = pickerView?.findViewById(R.id.wheelPicker)
        wheelPicker!!.apply {
            setData(templates)
            setSelectedItemTextColor(Color.parseColor("#000000"))
            setSelectedItemPosition(defaultPosition)
            setItemTextColor(Color.parseColor("#9b9b9b"))
            setVisibleItemCount(5)
            setCurved(true)
        }

        pickerView!!.findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            // Both handlers can only fire once show has created the dialog.
            dialog!!.dismiss()
        }
        pickerView!!.findViewById<TextView>(R.id.okBtn).setOnClickListener {
            Log.d("msg", "on ok clicked")
            // The index refers to the templates list that was passed to the wheel in init.
            listener.onSelected(wheelPicker!!.currentItemPosition)
            dialog!!.dismiss()
        }

    }
    fun show(){
        // The dialog is built on the first show and reused afterwards.
        if (dialog==null) {
            dialog = Dialog(context, R.style.dial_sheet)
            dialog?.setContentView(pickerView)
            dialog?.setCancelable(true)
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.BOTTOM)
        }


        dialog?.show()
    }
}
