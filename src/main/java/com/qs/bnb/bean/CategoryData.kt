/*
 * Groups the category lists that one JSON response carries, each as an ArrayList of Category. Gson
 * fills every property from the key in its @SerializedName annotation, so those key strings, not
 * the Kotlin property names, must match the payload.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these by reflection, so a key missing from the JSON can leave one of these non-null
 * lists null at runtime. Note that platFormList is read from platform_type_list.
 */
data class CategoryData (@SerializedName("facility_category_list")
                         var facilityCategoryList: ArrayList<Category>,
                         @SerializedName("photo_category_list")
                         var photoCategoryList: ArrayList<Category>,
                         @SerializedName("room_detail_category_list")
                         var roomDetailCategoryList: ArrayList<Category>,
                         @SerializedName("room_category_list")
                         var roomCategoryList: ArrayList<Category>,
                         @SerializedName("bed_category_list")
                         var bedCategoryList: ArrayList<Category>,
                         @SerializedName("rent_category_list")
                         var rentCategoryList: ArrayList<Category>,
                         @SerializedName("sku_category_list")
                         var skuCategoryList: ArrayList<Category>,
                         @SerializedName("platform_type_list")
                         var platFormList: ArrayList<Category>,
                         @SerializedName("lock_type_list")
                         var lockTypeList: ArrayList<Category>,
                         @SerializedName("contract_type_list")
                         var contractTypeList: ArrayList<Category>)
