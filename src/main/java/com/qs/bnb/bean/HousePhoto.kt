package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Name 房源图片
 */

class HousePhoto(
                      //图片类型的名称
                      @SerializedName("category_name")
                      var categoryName:String?,

                      //图片集合
                      var photos : ArrayList<Photo>)
