/*
 * A filter section that shows one category's options as selectable tags in a TagFlowLayout, with a
 * header button that selects or clears them all. Options are appended to the SiftingTagAdapter's
 * mTagDatas and can be preselected from a comma-separated id string. The chosen ids are read back
 * as another comma-separated string. The header button's text and colour are rewritten alongside
 * selection changes so that it tracks whether every tag is selected.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.SiftingTypeItem
import com.qs.bnb.ui.custom.flow.FlowLayout
import com.qs.bnb.ui.custom.flow.TagAdapter
import com.qs.bnb.ui.custom.flow.TagFlowLayout
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.dpToPx
import kotlinx.android.synthetic.main.item_sifting_balance.view.*
import java.util.HashSet

class BalanceSiftingItem @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), TagFlowLayout.OnSelectListener {

    private val adapter by lazy { SiftingTagAdapter() }
    /**
     * Left margin given to each tag: half of the screen width left over after 353dp, in integer
     * pixels. For example, a 1080px screen at density 3 gives (1080 - 1059) / 2 = 10. It is
     * negative on screens narrower than 353dp.
     */
    private val clearance by lazy { (DisplayUtils.getScreenWidth(this.context) - dpToPx(353f)) / 2 }

    init {
        // The layout is inflated and its listeners attached only when a context is supplied.
        if (context != null) {
            setupView(context)
        }
    }

    private fun setupView(context: Context) {
        orientation = VERTICAL
        LinearLayout.inflate(context, R.layout.item_sifting_balance, this)
        tv_select_all.setOnClickListener {
            // If any tag is unselected, this selects every tag and shows cancel_all in
            // color_EA5B55; otherwise it clears the selection and shows select_all in
            // color_22222B.
            if (adapter.getSelectedList().size < adapter.mTagDatas.size) {
                tv_select_all.text = context.getString(R.string.cancel_all)
                tv_select_all.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                selectAll()
            } else {
                tv_select_all.text = context.getString(R.string.select_all)
                tv_select_all.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                adapter.clearSelection()
            }
        }
        tag_flow_item.setOnSelectListener(this)
    }

    /**
     * Appends to any earlier data instead of replacing it, then reassigns the adapter so the flow
     * layout builds tags for the full list.
     */
    fun setDatas(list: ArrayList<SiftingTypeItem>) {
        adapter.mTagDatas.addAll(list)
        tag_flow_item.adapter = adapter
    }

    /**
     * 数据 并默认选中
     */
    fun setDatasAndSelect(list: ArrayList<SiftingTypeItem>, types: String) {
        adapter.mTagDatas.addAll(list)
        tag_flow_item.adapter = adapter
        // restoreSelection works with positions within list, which match mTagDatas positions only
        // when mTagDatas was empty before this call.
        restoreSelection(list, types)
    }

    fun setTypeName(name: String) {
        tv_sifting_type_name.text = name
    }

    fun hideDivider() {
        view_pre_divider.visibility = View.GONE
    }

    /**
     * 复原选择页
     */
    fun resetSelection() {
        tv_select_all.text = context.getString(R.string.select_all)
        tv_select_all.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
        adapter.clearSelection()
    }

    /**
     * 获取筛选类型
     */
    fun getSelectedSifting(): String {
        val buffer = StringBuffer()
        val sets = adapter.getSelectedList()
        for (pos in sets) {
            val item = adapter.mTagDatas[pos]
            if (item is SiftingTypeItem) {
                buffer.append(item.id).append(",")
            }
        }
        // Strips the trailing comma, so selected positions 0 and 2 holding ids 3 and 7 give "3,7"
        // (in the set's iteration order), and an empty selection gives an empty string.
        return if (TextUtils.isEmpty(buffer)) "" else buffer.replace(buffer.length - 1, buffer.length, "").toString()
    }

    /**
     * Same comma-joined id format as getSelectedSifting, but over every item whether selected or
     * not.
     */
    fun getAllSifting(): String {
        val buffer = StringBuffer()
        for (item in adapter.mTagDatas) {
            if (item is SiftingTypeItem) {
                buffer.append(item.id).append(",")
            }
        }
        return if (TextUtils.isEmpty(buffer)) "" else buffer.replace(buffer.length - 1, buffer.length, "").toString()
    }

    private fun restoreSelection(list: ArrayList<SiftingTypeItem>, types: String) {
        if (!TextUtils.isEmpty(types)) {
            // Ids are compared as exact strings after splitting on commas, so types "3,7" against
            // list ids [3, 5, 7] yields the set {0, 2}.
            val findTypes = types.split(",")
            val hashSet = HashSet<Int>()
            for (i in 0 until list.size) {
                val item = list[i]
                if (findTypes.contains(item.id.toString())) {
                    hashSet.add(i)
                }
            }
            // When nothing matches, the existing selection and button label are left untouched.
            if (hashSet.isNotEmpty()) {
                adapter.setSelectedList(hashSet)
                // The label flips to cancel_all only when every item matched; a partial match
                // leaves it as it was.
                if (hashSet.size == adapter.mTagDatas.size) {
                    tv_select_all.text = context.getString(R.string.cancel_all)
                    tv_select_all.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                }
            }
        }
    }

    /**
     * 方法描述：此类全选实现方法
     */
    private fun selectAll() {
        if (adapter.getSelectedList().size < adapter.mTagDatas.size) {
            val hashSet = HashSet<Int>()
            for (i in 0 until adapter.mTagDatas.size) {
                hashSet.add(i)
            }
            adapter.setSelectedList(hashSet)
        }
    }

    override fun onSelected(select: HashSet<Int>) {
        // Ignores the set passed in and re-reads the adapter's selection; with no data, 0 equals 0
        // and the label becomes cancel_all.
        val set = adapter.getSelectedList()
        if (set.size == adapter.mTagDatas.size) {
            tv_select_all.text = context.getString(R.string.cancel_all)
            tv_select_all.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
        } else {
            tv_select_all.text = context.getString(R.string.select_all)
            tv_select_all.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
        }
    }

    inner class SiftingTagAdapter : TagAdapter<Any>() {
        /**
         * Builds a fresh 104x31dp TextView per item, with a 15dp top margin and the shared
         * clearance as its left margin. Entries that are not SiftingTypeItem get no text.
         */
        override fun getView(parent: FlowLayout, position: Int, t: Any): View {
            val textView = TextView(context)
            val layoutParams = ViewGroup.MarginLayoutParams(dpToPx(104f), dpToPx(31f))
            //设置距离左部距离
            layoutParams.rightMargin = 0
            layoutParams.topMargin = dpToPx(15f)
            layoutParams.bottomMargin = 0
            layoutParams.leftMargin = clearance
            textView.layoutParams = layoutParams
            //设置内容居中
            textView.gravity = Gravity.CENTER
            //设置避免内容过长，尾部显示省略号
            textView.ellipsize = TextUtils.TruncateAt.END
            //设置单行显示
            textView.setSingleLine(true)
            //设置字体大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            //设置文字
            if (t is SiftingTypeItem) {
                textView.text = t.subName
            }
            //设置默认背景
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.background = ContextCompat.getDrawable(context, R.drawable.balance_lable_selector)
            } else {
                textView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.balance_lable_selector))
            }
            //设置默认字体颜色
            textView.setTextColor(ContextCompat.getColorStateList(context, R.color.color_lable_selector))
            return textView
        }
    }
}
