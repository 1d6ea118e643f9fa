/*
 * Shows a bottom sheet with save and cancel actions for a photo. Its views are inflated and wired
 * once at construction. The Dialog is built on the first show() and reused after that. Either
 * action closes the sheet, and save then forwards the click to the listener given to
 * setOnSaveClickListener.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.qs.bnb.R

class SavePhotoDialog(var context: Context) {
    /**
     * Null until the first show() creates it, which is why the click handlers use safe calls.
     */
    private var dialog: Dialog? = null
    private var saveClickListener: View.OnClickListener? = null
    
    // Views
    private lateinit var contentView: View
    private lateinit var saveView: TextView
    private lateinit var cancelView: TextView

    init {
        initViews()
    }

    private fun initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_save_photo, null)
        saveView = contentView.findViewById(R.id.tv_save)
        cancelView = contentView.findViewById(R.id.tv_cancel)
        
        setupClickListeners()
    }

    private fun setupClickListeners() {
        cancelView.setOnClickListener {
            dialog?.dismiss()
        }

        saveView.setOnClickListener {
            // Dismisses before notifying. With no listener set, a save click only closes the
            // sheet.
            dialog?.dismiss()
            saveClickListener?.onClick(it)
        }
    }

    /**
     * This can be set before or after show(), because the save handler reads the field when
     * clicked.
     */
    fun setOnSaveClickListener(listener: View.OnClickListener) {
        saveClickListener = listener
    }

    fun show() {
        if (dialog == null) {
            // Window size and gravity are set only when the dialog is built, so every later show
            // keeps the full-width, bottom-anchored layout.
            dialog = Dialog(context, R.style.dial_sheet).apply {
                setContentView(contentView)
                setCancelable(true)
                window?.apply {
                    setLayout(
                        android.view.WindowManager.LayoutParams.MATCH_PARENT,
                        android.view.WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    setGravity(Gravity.BOTTOM)
                }
            }
        }
        dialog?.show()
    }
}
