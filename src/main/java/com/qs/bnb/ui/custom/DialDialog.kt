/*
 * Builds a bottom sheet that shows a name and number and offers call, SMS, copy and cancel actions
 * on that number. The constructor's init block inflates the layout, fills the label and attaches
 * the default click handlers. show() creates the window on first use and reuses it afterwards.
 * Each handler reads the number field when it is clicked, so updateInfo also changes what the
 * actions act on.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qs.bnb.R

class DialDialog(var context: Context, var name: String, var number: String) {

    private lateinit var contentView: View

    private var dialog: Dialog? = null
    private var nameView: TextView? = null
    private var callView: TextView? = null
    private var smsView: TextView? = null
    private var copyView: TextView? = null
    private var cancelView: TextView? = null

    /**
     * The init block runs after the primary constructor has assigned name and number, so the label
     * can be filled from them here.
     */
    init {
        init(context)
    }

    /**
     * With both values empty, the label shows only "-" until updateInfo is called.
     */
    constructor(context: Context) : this(context, "", "")

    fun init(context: Context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_dial_sheet, null)
        nameView = contentView.findViewById(R.id.tv_name_phone)
        callView = contentView.findViewById(R.id.tv_call_phone)
        smsView = contentView.findViewById(R.id.tv_send_sms)
        copyView = contentView.findViewById(R.id.tv_copy)
        cancelView = contentView.findViewById(R.id.tv_cancel)

        // The label joins the two values with a dash, so "Ann" and "555" show as "Ann-555".
        nameView?.text = name + "-" + number

        bindClickListeners()
    }

    /**
     * Changes the stored values and the label only; the existing Dialog and its handlers stay as
     * they are.
     */
    fun updateInfo(name: String, phone: String) {
        this.name = name
        this.number = phone
        nameView?.text = name + "-" + number
    }

    fun show() {
        // The Dialog is built only once, so style, size and bottom gravity are set on the first
        // show and kept for every later one.
        if (dialog == null) {
            dialog = Dialog(context, R.style.dial_sheet)
            dialog?.setContentView(contentView)
            dialog?.setCancelable(true)
            dialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.BOTTOM)
        }
        dialog?.show()
    }

    /**
     * A view keeps one click listener, so this replaces the default SMS handler set in
     * bindClickListeners.
     */
    fun setSmsListener(listener: View.OnClickListener) {
        smsView?.setOnClickListener(listener)
    }

    private fun bindClickListeners() {
        callView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                var intent = Intent("android.intent.action.DIAL", Uri.parse("tel:$number"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        })

        smsView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                // SENDTO with the "smsto:" scheme opens a messaging app addressed to the number.
                var intent = Intent("android.intent.action.SENDTO", Uri.parse("smsto:$number"))
                context.startActivity(intent)
            }
        })

        copyView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                run {
                    dialog?.dismiss()
                    // The plain-text clipboard setter replaces any current clip with the number,
                    // and a short toast confirms the copy.
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.text=number
                    Toast.makeText(context, context.getText(R.string.copy_ready),Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            }
        })

        cancelView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }

    /**
     * Before the first show the dialog is null, so this does nothing.
     */
    fun dismiss() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }


}
