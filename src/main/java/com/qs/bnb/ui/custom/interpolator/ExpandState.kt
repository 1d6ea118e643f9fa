/*
 * An empty interface with an empty companion object.
 */
package com.qs.bnb.ui.custom.interpolator

interface ExpandState {
    companion object
}
