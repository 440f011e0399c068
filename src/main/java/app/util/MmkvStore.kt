/*
 * Wraps the default MMKV instance, fetched lazily and then reused, so callers read and write keys
 * without holding it; init must run first so that MMKV is initialized.
 */
package app.util

import android.content.Context
import com.tencent.mmkv.MMKV

object MmkvStore {

    private var mmkv: MMKV? = null

    fun init(context: Context) {
        MMKV.initialize(context)
    }

    fun allKeys(): Array<String>? {
        return getMmkv()?.allNonExpireKeys()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        return getMmkv()?.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int = 0): Int? {
        return getMmkv()?.getInt(key, defaultValue)
    }


    fun getString(key: String, defaultValue: String = ""): String? {
        return getMmkv()?.getString(key, defaultValue)
    }

    /**
     * Fetched once on first use; getters return null and puts do nothing only while this stays
     * null.
     */
    fun getMmkv(): MMKV? {
        if (mmkv == null) {
            mmkv = MMKV.defaultMMKV()
        }
        return mmkv
    }


    fun putBoolean(key: String, value: Boolean) {
        getMmkv()?.putBoolean(key, value)
    }

    fun putInt(key: String, value: Int) {
        getMmkv()?.putInt(key, value)
    }

    fun putString(key: String, value: String) {
        getMmkv()?.putString(key, value)
    }
}
