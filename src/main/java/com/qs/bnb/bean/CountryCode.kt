package com.qs.bnb.bean

/**
 * A country and its dialling code, read from assets/country.txt; isFirst marks the first of a
 * letter group.
 */
class CountryCode(
    var chName: String,
    var enName: String,
    var firstLetter: String,
    var countryCode: String,
    var countryNum: String
) {
    /**
     * Not a constructor field, so it stays false until set after parsing.
     */
    var isFirst: Boolean = false
}
