package com.qs.bnb.config

/**
 * This class currently holds no constants.
 */
class Constant
