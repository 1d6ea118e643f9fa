/*
 * Shows a bottom-anchored menu whose rows are built at construction from a list of items. Each
 * item becomes a centered text row followed by a 1dp divider. Tapping a row runs that item's
 * listener and then closes the dialog. A fixed cancel row from the layout only closes the dialog.
 * The Dialog window is created on the first show() and reused after that.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.DisplayUtils

/**
 * Desc:底部菜单
 */
class DialogBottomMenu(var context: Context, menuItems: List<BottomMenuItem>) {

    private var dialog: Dialog? = null
    /**
     * The menu is inflated once, during construction, so every row is added before any show.
     */
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_menu, null)

    init {
        var menuListContainer = contentView.findViewById<LinearLayout>(R.id.bottom_menu_container)
        // Rows appear in list order; an empty list leaves only the cancel row.
        for (item in menuItems) {
            var textView = TextView(context)
            textView.gravity = Gravity.CENTER
            // Each row fills the width and is 52dp high, converted to pixels for the current
            // screen.
            textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 52f))
            // item.color is a color resource id, not a color value, so it is resolved through
            // ContextCompat.
            textView.setTextColor(ContextCompat.getColor(context,item.color))
            textView.setBackgroundColor(ContextCompat.getColor(context,R.color.color_white))
            textView.text = item.content
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            menuListContainer.addView(textView)


            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The listener runs before the dismiss, so it acts while the menu is still
                    // open.
                    item.listener.onMenuItemClick()
                    dialog?.dismiss()
                }
            })

            // A divider follows every row, including the last one.
            var line = View(context)
            line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 1f))
            line.setBackgroundColor(ContextCompat.getColor(context,R.color.color_E6E6E6))
            menuListContainer.addView(line)
        }

        val cancelMenu = contentView.findViewById<TextView>(R.id.cancelMenu)

        cancelMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog?.dismiss()
            }
        })
    }

    fun show() {
        // The Dialog is built only once, so its style, full-width layout and bottom gravity are
        // applied on the first show.
        if (dialog == null) {
            dialog = Dialog(context, R.style.dialog_lock)
            dialog!!.setContentView(contentView)
            dialog!!.setCancelable(true)
            dialog!!.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            dialog!!.window.setGravity(Gravity.BOTTOM)
        }
        dialog?.show()
    }


    /**
     * Holds the row text, a color resource id and the tap callback.
     */
    class BottomMenuItem(var content: String, var color: Int, var listener: OnMenuItemClickListener) {

    }

    interface OnMenuItemClickListener {
        fun onMenuItemClick()
    }


}
