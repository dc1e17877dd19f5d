/*
 * Stores and reads app settings in the default shared preferences of the application context,
 * through one instance that initialise creates and callers reach via shared. Getters read straight
 * from the preferences. Each setter and remove writes through a single editor kept for the
 * object's life and commits it at once. Objects and maps are kept as JSON strings via Gson, and
 * map values are nested JSON strings decoded per entry.
 */
package com.allavia.lbf2018.ui.general

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.HashMap

/**
 * Wrapper for Shared Preferences
 */
class AppPreferences private constructor(context: Context) {
    private val preferences: SharedPreferences
    private val preferencesEditor: SharedPreferences.Editor

    init {
        // Using the application context means the instance does not hold on to the caller's
        // context.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        preferencesEditor = preferences.edit()
    }

    fun getString(key: String, def: String?): String? {
        // When def is null, a marker string stands in as the default so a missing key returns
        // null; a stored value equal to the marker also comes back as null.
        val string = preferences.getString(key, def ?: "&&&")
        return if (string == "&&&") {
            null
        } else string
    }

    fun setString(key: String, value: String) {
        preferencesEditor.putString(key, value)
        preferencesEditor.commit()
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        return preferences.getBoolean(key, def)
    }

    fun setBoolean(key: String, value: Boolean) {
        preferencesEditor.putBoolean(key, value)
        preferencesEditor.commit()
    }

    fun getLong(key: String, def: Long): Long {
        return preferences.getLong(key, def)
    }

    fun setLong(key: String, value: Long) {
        preferencesEditor.putLong(key, value)
        preferencesEditor.commit()
    }

    fun remove(key: String) {
        preferencesEditor.remove(key)
        preferencesEditor.commit()
    }

    fun <T> getObject(key: String, def: T?, clazz: Class<T>): T? {
        // A missing key returns def; when the key exists, def is ignored and the string is parsed
        // with clazz.
        val objStr = preferences.getString(key, null) ?: return def

        val gson = Gson()
        return gson.fromJson(objStr, clazz)
    }

    fun <T> setObject(key: String, obj: T) {
        val objStr = Gson().toJson(obj)
        preferencesEditor.putString(key, objStr)
        preferencesEditor.commit()
    }

    fun <T> getMap(key: String, clazz: Class<T>): Map<String, T> {
        val objStr = preferences.getString(key, null) ?: return HashMap()

        val gson = Gson()
        // For example, {"a":"{\"x\":1}"} gives key a, whose inner string is then decoded with
        // clazz.
        val stringMap: Map<String, String>? = gson.fromJson(objStr, object : TypeToken<Map<String, String>>() {}.type)
        return if (stringMap != null) {
            val tMap = HashMap<String, T>()
            for (key in stringMap.keys) {
                val obj = gson.fromJson(stringMap[key], clazz)
                tMap[key] = obj
            }
            tMap
        } else {
            HashMap()
        }
    }

    fun <T> setMap(key: String, map: Map<String, T>) {
        // Each value is stored as its own JSON string, as getMap reads it.
        this.setObject(key, map.mapValues { Gson().toJson(it.value) })
    }

    companion object {
        /**
         * Stays null until initialise runs; each call replaces the instance.
         */
        var shared: AppPreferences? = null
            private set

        fun initialise(context: Context) {
            shared = AppPreferences(context)
        }
    }
}
