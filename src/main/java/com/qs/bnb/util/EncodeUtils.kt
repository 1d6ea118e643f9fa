package com.qs.bnb.util

import java.net.URLEncoder

/**
 * HTTP header values may hold only printable ASCII, so device names with other characters are
 * percent-encoded (UTF-8) before they go into the User-Agent.
 */
object EncodeUtils {

    /**
     * This range is space through tilde, 0x20..0x7E. Tabs, newlines and all non-ASCII characters
     * fall outside it.
     */
    private fun isPrintableAscii(c: Char): Boolean = c in ' '..'~'

    fun isSpecialChar(str: String): Boolean = str.any { !isPrintableAscii(it) }

    fun encodeSpecialChar(str: String): String {
        val builder = StringBuilder()
        var i = 0
        while (i < str.length) {
            val c = str[i]
            if (isPrintableAscii(c)) {
                builder.append(c)
                i++
            } else {
                // A surrogate pair is encoded as one code point.
                val end = if (Character.isHighSurrogate(c) && i + 1 < str.length) i + 2 else i + 1
                // A high surrogate in last place has no partner and is encoded alone. Spaces never
                // reach this call, so URLEncoder's '+' for a space cannot appear.
                builder.append(URLEncoder.encode(str.substring(i, end), "UTF-8"))
                i = end
            }
        }
        return builder.toString()
    }
}
