/*
 * Each key holds one list as JSON text in the default preferences; putListString writes it and
 * getListString parses it back in the same order.
 */
package com.elvovik.snackvideo.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import org.json.JSONArray

/**
 * Lists of strings kept in the default SharedPreferences, each stored as a JSON array.
 */
class TinyDB(context: Context) {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getListString(key: String): ArrayList<String> {
        // A missing key reads as "[]", so an unknown key gives an empty list.
        val array = JSONArray(preferences.getString(key, "[]"))
        val list = ArrayList<String>()
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    fun putListString(key: String, list: ArrayList<String>) {
        preferences.edit().putString(key, JSONArray(list).toString()).apply()
    }
}
