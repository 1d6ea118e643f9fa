package com.qs.bnb.ui.custom

/**
 * Declared with no members or constructor arguments.
 */
class CheckinLinkDialog
