/*
 * Supplies, per tab position, the fragment to show, its tab label and the tab count.
 */
package com.qs.bnb.ui.custom

import android.support.v4.app.Fragment

interface FragmentNavigatorAdapter {
    fun getFragment(position: Int): Fragment
    fun getTabName(position: Int): String
    fun getCount(): Int
}
