package com.qs.bnb.config

/**
 * The companion object is empty, so this class currently holds no constants.
 */
class Constant {
    companion object
}
