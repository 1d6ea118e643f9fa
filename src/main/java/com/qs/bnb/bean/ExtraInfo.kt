/*
 * Holds one integer place value, and gets the generated equals, hashCode and copy of a data class.
 */
package com.qs.bnb.bean

data class ExtraInfo(
    var place: Int
);
