/*
 * Switches between the XML-declared children and the state views by changing visibility only;
 * nothing is removed when the state changes. The first time a state is shown, its view is built
 * and added on top of the content, and later shows reuse it. That view is a progress bar, a
 * centred image-and-text column, or, for empty and error, an inflated layout if one was set. The
 * text, image and layout setters store values that a later build reads, and they patch a view that
 * already exists, so they may be called before or after showing. Clicks on the built views read
 * the retry listener at click time.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows either its own children (the content) or one of the loading, empty, error and network
 * error views. The state views are built in code unless a layout is given for them; a given layout
 * gets the set text and image on its first TextView and first ImageView. One click listener serves
 * the empty and error views under all of its setter names.
 */
class StateLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Filled once in onFinishInflate, so it holds only the children from XML. State views are
     * added later with addView, so they are never in this list and are never hidden or shown as
     * content.
     */
    private val contentViews = arrayListOf<View>()
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var networkErrorView: View? = null
    /**
     * 0 means no custom layout was set; the view is then built in code by createStateView.
     */
    private var emptyLayoutId = 0
    private var errorLayoutId = 0
    private var retryListener: View.OnClickListener? = null

    private var emptyMessage: String? = null
    private var emptyImageRes = 0

    /**
     * If the error view already exists, the setter rewrites its text. Otherwise createErrorView
     * reads this field when it builds the view.
     */
    var errorText: String = DEFAULT_ERROR_TEXT
        set(value) {
            field = value
            errorView?.let { applyText(it, value) }
        }

    /**
     * A value of 0 leaves the current image in place, because applyImage ignores 0.
     */
    var errorImage: Int = 0
        set(value) {
            field = value
            errorView?.let { applyImage(it, value) }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs before any state view can exist, so every child counted here is content.
        for (i in 0 until childCount) {
            contentViews.add(getChildAt(i))
        }
    }

    fun showContent() = showState(STATE_CONTENT)

    fun showLoading() = showState(STATE_LOADING)

    fun showEmpty() = showState(STATE_EMPTY)

    fun showError() = showState(STATE_ERROR)

    fun showNetworkError() = showState(STATE_NETWORK_ERROR)

    /**
     * A state's view is created on its first show and kept in its field. Content is visible only
     * when no state view was chosen, which happens for STATE_CONTENT or any number outside 1..4.
     * For example, the first showState(2) builds the empty view, hides every content child, and
     * hides any loading, error or network error view already built.
     */
    fun showState(state: Int) {
        val shown = when (state) {
            STATE_LOADING -> loadingView ?: createLoadingView().also { loadingView = it }
            STATE_EMPTY -> emptyView ?: createEmptyView().also { emptyView = it }
            STATE_ERROR -> errorView ?: createErrorView().also { errorView = it }
            // The network error view has no image, cannot use a custom layout, and is not touched
            // by any setter after it is built.
            STATE_NETWORK_ERROR -> networkErrorView ?: createStateView(DEFAULT_NETWORK_ERROR_TEXT, 0).also { networkErrorView = it }
            else -> null
        }
        for (view in contentViews) {
            view.visibility = if (shown == null) View.VISIBLE else View.GONE
        }
        // Views that were never built are null here and are skipped.
        for (view in arrayOf(loadingView, emptyView, errorView, networkErrorView)) {
            view?.visibility = if (view === shown) View.VISIBLE else View.GONE
        }
    }

    fun setEmptyText(text: String) {
        emptyMessage = text
        emptyView?.let { applyText(it, text) }
    }

    fun setMessage(message: String) = setEmptyText(message)

    fun setEmptyImage(resId: Int) {
        emptyImageRes = resId
        emptyView?.let { applyImage(it, resId) }
    }

    fun setEmptyLayout(layoutId: Int) {
        emptyLayoutId = layoutId
        // createEmptyView has already added the new view before the old one is removed. The new
        // view takes the old one's visibility, so an empty state on screen stays on screen. With
        // no old view, the new one starts GONE.
        emptyView = replaceStateView(emptyView, createEmptyView())
    }

    fun setEmptyView(layoutId: Int) = setEmptyLayout(layoutId)

    /**
     * The errorText property already gives a JVM setter named setErrorText(String). This method
     * would clash with it, so on the JVM it is named applyErrorText. Kotlin callers still write
     * setErrorText.
     */
    @JvmName("applyErrorText")
    fun setErrorText(text: String) {
        errorText = text
    }

    @JvmName("applyErrorImage")
    fun setErrorImage(resId: Int) {
        errorImage = resId
    }

    fun setErrorLayout(layoutId: Int) {
        errorLayoutId = layoutId
        errorView = replaceStateView(errorView, createErrorView())
    }

    /**
     * Null is allowed; clicks on a state view then do nothing. The built views call through this
     * field when clicked, so the listener may be set after they exist.
     */
    fun setRetryListener(listener: View.OnClickListener?) {
        retryListener = listener
    }

    fun setOnRetryListener(listener: View.OnClickListener?) = setRetryListener(listener)

    fun setOnRetryClickListener(listener: View.OnClickListener?) = setRetryListener(listener)

    fun setOnReloadListener(listener: View.OnClickListener?) = setRetryListener(listener)

    fun setOnStateClickListener(listener: View.OnClickListener?) = setRetryListener(listener)

    private fun replaceStateView(old: View?, new: View): View {
        // Only VISIBLE counts as shown. An old view that is GONE or INVISIBLE gives a GONE
        // replacement.
        val visible = old != null && old.visibility == View.VISIBLE
        old?.let { removeView(it) }
        new.visibility = if (visible) View.VISIBLE else View.GONE
        return new
    }

    private fun createLoadingView(): View {
        val progressBar = ProgressBar(context)
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return progressBar
    }

    private fun createEmptyView(): View {
        // With a custom layout, text is applied only if setEmptyText was called. Otherwise the
        // layout keeps its own text. The image is applied only when it is non-zero.
        val view = if (emptyLayoutId != 0) inflateStateView(emptyLayoutId)
        else createStateView(emptyMessage ?: DEFAULT_EMPTY_TEXT, emptyImageRes)
        emptyMessage?.let { applyText(view, it) }
        applyImage(view, emptyImageRes)
        return view
    }

    private fun createErrorView(): View {
        val view = if (errorLayoutId != 0) inflateStateView(errorLayoutId)
        else createStateView(errorText, errorImage)
        // A custom error layout keeps its own text until errorText is set to something other than
        // the default. The built-in view always gets errorText.
        if (errorLayoutId == 0 || errorText != DEFAULT_ERROR_TEXT) applyText(view, errorText)
        applyImage(view, errorImage)
        return view
    }

    private fun inflateStateView(layoutId: Int): View {
        // attachToRoot is false so the root's XML layout params are generated for this
        // FrameLayout. The view is then added with those params.
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        view.setOnClickListener { retryListener?.onClick(it) }
        addView(view)
        return view
    }

    /**
     * Fills this layout with a vertical, centred column: an image, then text 12dp below it. When
     * imageRes is 0 the ImageView stays in place with no drawable.
     */
    private fun createStateView(text: String, imageRes: Int): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val image = ImageView(context)
        if (imageRes != 0) image.setImageResource(imageRes)
        layout.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val textView = TextView(context)
        textView.text = text
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.parseColor("#909BA7"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        layout.addView(textView, params)
        layout.setOnClickListener { retryListener?.onClick(it) }
        addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return layout
    }

    private fun applyText(view: View, text: String) {
        // Sets the text of the first TextView found depth-first. A Button counts, being a TextView
        // subclass. If none is found, nothing changes.
        findFirst(view, TextView::class.java)?.text = text
    }

    private fun applyImage(view: View, resId: Int) {
        if (resId != 0) findFirst(view, ImageView::class.java)?.setImageResource(resId)
    }

    /**
     * Pre-order depth-first search: the view itself is tested first, then each child subtree in
     * index order, and the first match wins.
     */
    private fun <T : View> findFirst(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findFirst(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }

    companion object {
        /**
         * Numbers passed to showState. Any other number shows the content.
         */
        const val STATE_CONTENT = 0
        const val STATE_LOADING = 1
        const val STATE_EMPTY = 2
        const val STATE_ERROR = 3
        const val STATE_NETWORK_ERROR = 4

        private const val DEFAULT_EMPTY_TEXT = "暂无数据"
        private const val DEFAULT_ERROR_TEXT = "加载失败，点击重试"
        private const val DEFAULT_NETWORK_ERROR_TEXT = "网络连接失败，点击重试"
    }
}
