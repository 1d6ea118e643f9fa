/*
 * Holds fixed lookup tables that turn the integer or string codes the app uses into Chinese
 * display labels, drawable icons and colour resources. Every table lives in the companion object,
 * so it is built once and read as BnbConfig.name without an instance. Only balanceTypeIcon is
 * derived: it merges the name-keyed and code-keyed icon maps, so either key finds the same
 * drawable. PricePlatform pairs a platform with its integer id.
 */
package com.qs.bnb.config

import com.qs.bnb.R

class BnbConfig {
    companion object {
        /**
         * linkedMapOf keeps insertion order, so iterating yields channels 0 through 6 as written,
         * unlike the hashMapOf tables below.
         */
        private val channelNames = linkedMapOf(
            0 to "线下",
            1 to "Airbnb",
            2 to "小猪",
            3 to "途家",
            4 to "自如",
            5 to "蚂蚁",
            6 to "美团"
        )
        /**
         * The doubled backslash in the first label is a Kotlin escape and displays as a single
         * backslash.
         */
        private val lockTypes = hashMapOf(
            1 to "送钥匙\\门卡",
            2 to "密码盒子",
            3 to "自如门锁",
            4 to "智能门锁",
            5 to "普通密码锁",
            6 to "轻宿智能锁"
        )
        /**
         * Keys start at 1, so a mode of 0 or above 6 gets null from a lookup.
         */
        val paymentModes = hashMapOf(
            1 to "后付费，上门收",
            2 to "后付费，去物业交",
            3 to "预付费，用卡，去物业交费",
            4 to "预付费，无卡，去物业交费",
            5 to "预付费，有卡，去银行交费",
            6 to "预付费，无卡，支付宝交费"
        )
        val networkOperators = hashMapOf(
            1 to "联通",
            2 to "移动",
            3 to "电信",
            4 to "宽带通",
            5 to "歌华"
        )
        /**
         * Maps category ids 10 through 14 to drawables; any other id finds no icon.
         */
        val categoryIcons = hashMapOf<Int, Int>(
            10 to R.drawable.img_kitchen,
            11 to R.drawable.img_bathroom,
            12 to R.drawable.img_electric,
            13 to R.drawable.img_facility,
            14 to R.drawable.img_other
        )
        val personCounts = hashMapOf(
            1 to "单人",
            2 to "双人",
            3 to "三人"
        )
        val periodTypes = hashMapOf<Int, String>(
            0 to "自上线以来",
            1 to "合同完整周期"
        )
        /**
         * Two spellings of the service-fee name point at one icon, so either label resolves.
         */
        private val billIcons = hashMapOf<String, Int>(
            "水电燃气" to R.drawable.water_electricity_gas,
            "房屋维修" to R.drawable.house_maintenance,
            "消耗品" to R.drawable.img_consumable,
            "宽带" to R.drawable.img_network,
            "房租" to R.drawable.img_house_rent,
            "中介/服务费" to R.drawable.img_service_charge,
            "额外订单收入" to R.drawable.additional_order_revenue,
            "订单收入" to R.drawable.img_order_revenue,
            "软装装饰" to R.drawable.img_decorate,
            "家具家电" to R.drawable.img_furnishings,
            "硬装施工" to R.drawable.img_construction,
            "筹建物资" to R.drawable.img_preparation_material,
            "筹建劳务费" to R.drawable.img_labor_costs,
            "设计费" to R.drawable.img_design_cost,
            "拓客佣金" to R.drawable.img_commission,
            "补偿给客人" to R.drawable.img_restitution_guest,
            "刷单" to R.drawable.img_order,
            "其他" to R.drawable.img_balance_other,
            "房源额外收入" to R.drawable.img_house_income,
            "订单押金" to R.drawable.img_order_cash,
            "清洁费" to R.drawable.img_clean_cost,
            "中介服务费" to R.drawable.img_service_charge
        )
        /**
         * Keyed mostly by numeric bill codes held as strings, plus two names; "1009" appears twice
         * with the same icon, so the later pair just overwrites the earlier one.
         */
        val billCodeIcons = hashMapOf<String, Int>(
            "2004" to R.drawable.water_electricity_gas,
            "2002" to R.drawable.house_maintenance,
            "3001" to R.drawable.img_consumable,
            "1002" to R.drawable.img_network,
            "1001" to R.drawable.img_house_rent,
            "1009" to R.drawable.img_service_charge,
            "5" to R.drawable.additional_order_revenue,
            "4" to R.drawable.img_order_revenue,
            "3002" to R.drawable.img_decorate,
            "3003" to R.drawable.img_furnishings,
            "2001" to R.drawable.img_construction,
            "3004" to R.drawable.img_preparation_material,
            "1010" to R.drawable.img_labor_costs,
            "1008" to R.drawable.img_design_cost,
            "1011" to R.drawable.img_commission,
            "2003" to R.drawable.img_restitution_guest,
            "2005" to R.drawable.img_order,
            "9999" to R.drawable.img_balance_other,
            "3" to R.drawable.img_house_income,
            "订单押金" to R.drawable.img_order_cash,
            "2006" to R.drawable.img_clean_cost,
            "1009" to R.drawable.img_service_charge,
            "额外订单支出" to R.drawable.additional_order_pay
        )
        /**
         * Status codes are String keys here, not Ints.
         */
        val listingStatuses = hashMapOf(
            "1" to "已发布",
            "2" to "未发布",
            "3" to "已下线"
        )

        /**
         * 1普通租房、2业主委托、3托管服务
         */
        private val rentalTypes = hashMapOf<Int, String>(
            1 to "普通租房",
            2 to "业主委托",
            3 to "托管服务"
        )

        /**
         * A read-only list indexed from 0, holding three labels at positions 0, 1 and 2.
         */
        val statusLabels = listOf("未上线", "已下线", "未开始")
        /**
         * Ledger category icons, looked up by category name or by its code.
         */
        val balanceTypeIcon = HashMap(billIcons).apply { putAll(billCodeIcons) }
        /**
         * Colours of the first five cost shares in the ledger's pie chart.
         */
        val banancePieColor = hashMapOf<Int, Int>(
            0 to R.color.color_EF6147,
            1 to R.color.color_FFD93E,
            2 to R.color.color_7848E5,
            3 to R.color.color_78AEF9,
            4 to R.color.color_39C27D
        )
        /**
         * Colours for status indices 0 to 3, one entry more than statusLabels holds.
         */
        val statusColors = hashMapOf<Int, Int>(
            0 to R.color.color_EA5B55,
            1 to R.color.color_4073C1,
            2 to R.color.color_F7BC2A,
            3 to R.color.color_4C9FFF
        )
    }

    /**
     * Declared var, so the id can be reassigned; AIRBNB's 1 matches the Airbnb key in
     * channelNames.
     */
    enum class PricePlatform(var value: Int) {
        AIRBNB(1)
    }
}
