/*
 * Request failure details; message returns errorMessage instead of the default.
 */
package com.qs.bnb.net

class HException : Exception() {
    var status: Int = 0
    var httpCode = 200
    var networkState = true
    var errorMessage: String = ""

    override val message: String?
        get() = errorMessage
}
