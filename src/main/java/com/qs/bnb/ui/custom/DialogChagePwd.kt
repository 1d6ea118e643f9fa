/*
 * Shows a centered dialog with a title, one text field and OK and cancel buttons for entering a
 * new password for a room. validateInput drives the OK button: it recolors the button grey when
 * the field is empty and red otherwise, and its result decides whether OK does anything. A valid
 * OK passes roomId and the typed text to the listener and then closes the dialog. The Dialog is
 * built on the first show() and reused afterwards.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.DisplayUtils

class DialogChagePwd(var context: Context, var title: String?, var pwd: String?, var roomId: String, var listener: OnChageListener) {

    private lateinit var contentView: View

    private var dialog: Dialog? = null
    private var cancelButton: TextView? = null
    private var okButton: TextView? = null
    private var editText: EditText? = null

    init {
        init(context)
    }

    fun init(context: Context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pwd_lock, null)
        cancelButton = contentView.findViewById(R.id.cancelBtn)
        okButton = contentView.findViewById(R.id.okBtn)
        editText = contentView.findViewById(R.id.edit_dialog)

        var dialogTitle = contentView.findViewById<TextView>(R.id.dialogTitle)

        dialogTitle.text = title

        okButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With an empty field the tap does nothing, and the dialog stays open.
                if (validateInput()) {
                    listener.onConfirm(roomId, editText!!.text.toString())
                    // The listener gets the text exactly as typed, without trimming.
                    dialog!!.dismiss()
                }
            }
        })
        cancelButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog!!.dismiss()
            }
        })

        // The given password only fills the hint, so it is never sent back unless the user types
        // it.
        if (!TextUtils.isEmpty(pwd)) {
            editText!!.hint = pwd
        }

        // The check runs after every edit, so the button color follows the field.
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateInput()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Sets the starting color; a new field is empty, so OK starts grey.
        validateInput()
    }

    fun show() {
        if (dialog == null) {
            var windowWidth = DisplayUtils.getScreenWidth(context)
            // The dialog is 72% of the screen width, for example 1080 px gives 777 px after
            // truncation.
            windowWidth = (windowWidth * 0.72f).toInt()

            dialog = Dialog(context, R.style.dialog_lock)
            dialog?.setContentView(contentView)
            dialog?.setCancelable(true)
            dialog?.window?.setLayout(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.CENTER)

        }
        dialog?.show()
    }

    /**
     * Only checks that the field is non-empty, with no check on length or content, and recolors OK
     * as a side effect.
     */
    fun validateInput(): Boolean {

        var text = editText!!.text

        if (text.isEmpty()) {
            okButton!!.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
            return false
        } else {
            okButton!!.setTextColor(ContextCompat.getColor(context, R.color.color_ea5b55))
            return true
        }
    }

    /**
     * Called with the room id first and the typed text second.
     */
    interface OnChageListener {
        fun onConfirm(id: String, pwd: String)
    }
}
