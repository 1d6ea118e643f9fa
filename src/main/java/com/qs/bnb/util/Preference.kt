/*
 * Property delegate that ties one key of the private "bnb_preferences" file to a typed value. The
 * type of default picks the getter, while the runtime type of the assigned value picks the putter.
 * The file opens lazily through the application instance, and every read or write goes straight to
 * it.
 */
package com.qs.bnb.util

import android.content.Context
import android.content.SharedPreferences
import com.qs.bnb.application.BnbApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes one key of the app's SharedPreferences. Supported types: String, Int, Long,
 * Boolean and Float. `Preference<Any>()` has no key of its own and serves only for [delete].
 */
class Preference<T>(private val name: String = "", private val default: T? = null) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "bnb_preferences"
    }

    private val prefs: SharedPreferences by lazy {
        BnbApplication.instance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return findPreference(name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(name, value)
    }

    /**
     * Removes any key, not only this delegate's name, so a keyless Preference<Any>() can serve it.
     */
    fun delete(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * Preference("count", 0) reads with getInt; a null default or an unsupported type such as
     * Double throws even when the key exists.
     */
    @Suppress("UNCHECKED_CAST")
    private fun findPreference(name: String, default: T?): T = with(prefs) {
        val res: Any = when (default) {
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type can not be read from Preferences")
        }
        res as T
    }

    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    private fun putPreference(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can not be saved into Preferences")
        }.apply()
    }
}
