/*
 * Keeps the selected index across recreation through the saved Bundle and switches tabs in one
 * fragment transaction. Every other tagged fragment that is showing is hidden, and the target is
 * shown or, the first time, added from the adapter. onCreate only restores the index; nothing
 * appears until showFragment runs.
 */
package com.qs.bnb.ui.custom

import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager

/**
 * Keeps one fragment per adapter position in the container, tagged by its tab name, and shows
 * only the current one; fragments the manager already holds (after a restore) are reused.
 */
class FragmentNavigator(
    private val fragmentManager: FragmentManager,
    private val adapter: FragmentNavigatorAdapter,
    @IdRes private val containerViewId: Int
) {

    var currentPosition = -1
        private set

    private var defaultPosition = 0

    fun setDefaultPosition(position: Int) {
        defaultPosition = position
        // -1 means unset, so a default never overrides an index that was already restored or
        // shown.
        if (currentPosition == -1) currentPosition = position
    }

    fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A Bundle without the key falls back to the default position.
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION, defaultPosition)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_POSITION, currentPosition)
    }

    fun showFragment(position: Int) {
        val transaction = fragmentManager.beginTransaction()
        for (i in 0 until adapter.getCount()) {
            if (i == position) continue
            val other = fragmentManager.findFragmentByTag(tagOf(i))
            if (other != null && !other.isHidden) transaction.hide(other)
        }
        val tag = tagOf(position)
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            transaction.add(containerViewId, adapter.getFragment(position), tag)
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
        currentPosition = position
    }

    /**
     * Tags come from tab names, so two positions with the same tab name resolve to the same
     * fragment.
     */
    private fun tagOf(position: Int): String = TAG_PREFIX + adapter.getTabName(position)

    companion object {
        private const val KEY_CURRENT_POSITION = "fragment_navigator_current_position"
        private const val TAG_PREFIX = "fragment_navigator:"
    }
}
