package com.kotlin

import android.content.Context
import java.io.IOException
import java.util.Base64

/**
 * Stand-in for the app's native library `com.kotlin.Core`, which can't be had. It hands out the
 * plain data that the app ships in src/main/assets, Base64-encoded as app.util.BookRepository
 * decodes it: typeJson(name) reads json/NAME.json, cartoon(id) the chapter list json/cartoon/ID.json,
 * chapter(n) the image list json/chapter/N.json. It decodes nothing and holds no data of its own;
 * a file that isn't there gives an empty answer.
 */
object Core {
    private const val DIR = "json/"

    /** Non-zero only when the bundled data can be read; App.onCreate aborts on 0. */
    fun init(context: Context): Int {
        return if (read(context, "json") != null && read(context, "config") != null) 1 else 0
    }

    fun typeJson(context: Context, name: String): String = encode(read(context, name))

    fun cartoon(context: Context, id: Int): String = encode(read(context, "cartoon/$id"))

    fun chapter(context: Context, num: Int): String = encode(read(context, "chapter/$num"))

    private fun read(context: Context, name: String): ByteArray? {
        return try {
            context.assets.open("$DIR$name.json").use { it.readBytes() }
        } catch (e: IOException) {
            null
        }
    }

    private fun encode(bytes: ByteArray?): String {
        return if (bytes == null) "" else Base64.getEncoder().encodeToString(bytes)
    }
}
