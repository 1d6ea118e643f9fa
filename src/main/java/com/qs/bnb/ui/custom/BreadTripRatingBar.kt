/*
 * Shows a row of tappable rating stars, optionally with half stars. The constructor reads the XML
 * attributes first, because the star count, padding and drawables they set are needed to build the
 * star ImageViews. Every score change goes through updateStars, which sets each star's drawable
 * and notifies the listener. Touches are turned into a score by scoreFromX. setCurrentStar and
 * setCurrentStarToMiddle set the score from code and round it in different ways.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.qs.bnb.R
import com.qs.bnb.util.log

/**
 * 评分星星显示
 */
class BreadTripRatingBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * Sizes the starViews array and sets the loop bound in updateStars, so it must be final before
     * createStarViews runs.
     */
    private var starCount = 5
    private var currentScore = 2.5f

    private var starOnDrawable: Drawable? = null
    private var starHalfDrawable: Drawable? = null
    private var starOffDrawable: Drawable? = null
    private var starViews: Array<ImageView?>? = null
    private var starPadding = 0f
    private var scrollToSelectDisabled = false
    private var touchDownX = 0.0
    private var halfStarsEnabled = false

    private var ratingListener: RatingBarScoreChangeListener? = null

    init {
        initAttributes(context, attrs)
        createStarViews()
    }

    /**
     * A value missing from XML keeps its field default (5 stars, score 2.5). The half drawable is
     * read only when half stars are enabled, so it stays null otherwise.
     */
    fun initAttributes(context: Context?, attributeSet: AttributeSet?) {
        val typedArray = context!!.obtainStyledAttributes(attributeSet, R.styleable.RatingBar)
        starCount = typedArray.getInt(R.styleable.RatingBar_starCount, starCount)
        currentScore = typedArray.getFloat(R.styleable.RatingBar_currentScore, currentScore)
        starPadding = typedArray.getDimension(R.styleable.RatingBar_starPadding, starPadding)
        scrollToSelectDisabled = typedArray.getBoolean(R.styleable.RatingBar_scrollToSelectDisabled, scrollToSelectDisabled)
        halfStarsEnabled = typedArray.getBoolean(R.styleable.RatingBar_halfsStarEnabled, halfStarsEnabled)
        if (halfStarsEnabled) {
            starHalfDrawable = typedArray.getDrawable(R.styleable.RatingBar_starHalfDrawable)
        }
        starOnDrawable = typedArray.getDrawable(R.styleable.RatingBar_starOnDrawable)
        starOffDrawable = typedArray.getDrawable(R.styleable.RatingBar_starOffDrawable)
        typedArray.recycle()
    }

    fun setOnRatingBarScoreChangeListener(listener: RatingBarScoreChangeListener) {
        this.ratingListener = listener
    }

    /**
     * Caps the score at starCount but has no lower bound. A score of 7 with 5 stars reads as 5.
     */
    val score: Float
        get() {
            return if (currentScore > starCount) {
                starCount.toFloat()
            } else currentScore
        }

    /**
     * Rounds to the nearest half with no clamping: 3.3 gives 6.6, which rounds to 7 and becomes
     * 3.5, while 3.2 gives 3.0.
     */
    fun setCurrentStar(currentScore: Float) {
        this.currentScore = Math.round(currentScore * 2).toFloat() / 2
        updateStars()
    }

    /**
     * Clamps to 0..starCount and moves any fractional score to the half above its whole part: 3.2
     * and 3.9 both become 3.5, 4.0 stays 4.0, and 7 becomes 5.
     */
    fun setCurrentStarToMiddle(currentScore: Float) {
        var currentScore = currentScore
        if (currentScore < 0) {
            currentScore = 0f
        }
        if (currentScore > starCount) {
            currentScore = starCount.toFloat()
        }
        val currentScoreInt = currentScore.toInt()
        this.currentScore = if (currentScore - currentScoreInt > 0 && currentScoreInt + 0.5f <= starCount) currentScoreInt + 0.5f else currentScore
        updateStars()
    }

    fun setScrollToSelect(enable: Boolean) {
        this.scrollToSelectDisabled = !enable
    }

    /**
     * Returning true keeps hover events with this layout instead of passing them to the star
     * children.
     */
    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        return true
    }

    private fun updateStars() {
        log("star", "current star = $currentScore")
        // True for scores on a half step such as 3.0 or 3.5, but false for 3.3. In that case the
        // star at index 4 falls through to the off drawable.
        val isHalfStarEdge = currentScore != 0f && currentScore % 0.5 == 0.0 && halfStarsEnabled
        for (i in 1..starCount) {
            if (i <= currentScore) {
                starViews?.get(i - 1)?.let {
                    log("star", "make $i star on")
                    it.setImageDrawable(starOnDrawable)
                }
            } else if (isHalfStarEdge && (i - 0.5) <= currentScore) {
                starViews?.get(i - 1)?.let {
                    log("star", "2make $i star half")
                    it.setImageDrawable(starHalfDrawable)
                }
            } else {
                starViews?.get(i - 1)?.let {
                    log("star", "3make $i star off")
                    it.setImageDrawable(starOffDrawable)
                }
            }
        }
        // Runs on every refresh, including the one from createStarViews, but the listener is still
        // null at that point.
        ratingListener?.onRatingBarScoreChange(this@BreadTripRatingBar)
    }

    private fun createStarView(): ImageView {
        val result = ImageView(context)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        result.setPadding(starPadding.toInt(), 0, starPadding.toInt(), 0)
        result.adjustViewBounds = true
        result.scaleType = ImageView.ScaleType.FIT_CENTER
        result.layoutParams = layoutParams
        result.setImageDrawable(starOffDrawable)
        return result
    }

    /**
     * Both branches reduce to x * starCount / width. Half mode rounds to halves: with width 500
     * and 5 stars, x = 180 gives 1.8, then 3.6 rounds to 4, giving 2.0. Whole mode rounds to
     * integers but never goes below 1, so x = 20 gives 0.2, which rounds to 0 and is raised to 1.
     */
    private fun scoreFromX(x: Float): Float {
        if (halfStarsEnabled) {
            return Math.round(x / (width / (starCount * 3f)) / 3f * 2).toFloat() / 2
        } else {
            var v = Math.round(x / (width / (starCount * 10f)) / 10f).toFloat()
            if (v<=0) v = 1f
            return v
        }
    }

    /**
     * Each call appends starCount new children after any that already exist.
     */
    fun createStarViews() {
        starViews = arrayOfNulls<ImageView>(starCount);
        for (i in 0 until starCount) {
            val child = createStarView()
            addView(child)
            starViews!![i] = child
        }
        updateStars()
    }

    /**
     * Always returns true so the view keeps getting the MOVE events after DOWN, even when scroll
     * selection is disabled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!scrollToSelectDisabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.x.toDouble()
                    val origScore = currentScore
                    currentScore = scoreFromX(event.x)
                    if (origScore != currentScore) {
                        updateStars()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // After a horizontal drag of more than 50 px from touch-down, this stops
                    // ancestor views from taking over the gesture.
                    if (Math.abs(event.x - touchDownX) > 50) {
                        requestDisallowInterceptTouchEvent(true)
                    }
                    val origScore = currentScore
                    currentScore = scoreFromX(event.x)
                    if (origScore != currentScore) {
                        updateStars()
                    }
                }
            }
        }
        return true
    }

    /**
     * Already displayed stars keep their old image until the next updateStars.
     */
    fun setStarOnDrawable(drawable: Drawable) {
        this.starOnDrawable = drawable
    }

    /**
     * Ignored unless half stars were enabled through XML.
     */
    fun setStarHalfDrawable(drawable: Drawable) {
        if (halfStarsEnabled) {
            this.starHalfDrawable = drawable
        }
    }

    interface RatingBarScoreChangeListener {
        fun onRatingBarScoreChange(ratingBar: View)
    }
}
