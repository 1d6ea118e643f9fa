/*
 * Holds payout account details for a rent bill. Gson fills it from JSON, and it is passed between
 * Android components as a Parcelable. writeToParcel writes all eleven strings in constructor
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RentPayInfo(@SerializedName("ali_account") val aliPayAccount: String?,
                       @SerializedName("ali_name") val aliPayName: String?,
                       @SerializedName("wechat_account") val wechatAccount: String?,
                       @SerializedName("ziroom_account") val ziroomAccount: String?,
                       @SerializedName("ziroom_mobile_num") val ziroomMobile: String?,
                       @SerializedName("bankcard_number") val bankcardNumber: String?,
                       @SerializedName("bank") val bank: String?,
                       @SerializedName("province") val province: String?,
                       @SerializedName("city") val city: String?,
                       @SerializedName("name") val name: String?,
                       @SerializedName("method") val method: String) : Parcelable {
  /**
   * Each readString call takes the next value, so its position must match the writeToParcel
   * sequence; adding or reordering a field means changing both together.
   */
  constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString());


  /**
   * No file descriptors are written, so no special contents are reported.
   */
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(aliPayAccount)
    dest.writeString(aliPayName)
    dest.writeString(wechatAccount)
    dest.writeString(ziroomAccount)
    dest.writeString(ziroomMobile)
    dest.writeString(bankcardNumber)
    dest.writeString(bank)
    dest.writeString(province)
    dest.writeString(city)
    dest.writeString(name)
    dest.writeString(method)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<RentPayInfo> = object : Parcelable.Creator<RentPayInfo> {
      override fun createFromParcel(source: Parcel): RentPayInfo = RentPayInfo(source);
      // Returns the requested number of null slots for the caller to fill.
      override fun newArray(size: Int): Array<RentPayInfo?> = arrayOfNulls(size);
    }
  }
}
