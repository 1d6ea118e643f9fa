/*
 * Supplies the check-in layout to the lazy base fragment; its other overrides add no behaviour.
 */
package com.qs.bnb.ui.fragment

import com.qs.bnb.R

class HouseCheckinFragment : LazyBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_house_checkin
    }

    override fun initView() {

    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
