/*
 * Decodes Base64 text and produces MD5 hex digests of strings. Both hashing methods hash the UTF-8
 * bytes and return an empty string instead of throwing when hashing fails: md5Hex returns the full
 * lowercase digest, and md5Half returns the 16 characters from its middle. decodeBase64 uses
 * Android's default flags and reads the decoded bytes as UTF-8.
 */
package app.info

import android.util.Base64
import app.util.TextChecks
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 加密工具类
 */
object CryptoUtils {

    fun decodeBase64(json: String): String {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and
            // nothing here catches it.
            val bytes = Base64.decode(json, Base64.DEFAULT)
        return (bytes.toString(Charsets.UTF_8))
    }

    fun md5Hex(s: String?): String {
        // The s!! below relies on this check having turned away null before hashing.
        if (TextChecks.isEmpty(s)) {
            return ""
        }

            try {
                val digest = MessageDigest.getInstance("MD5")
                val bytes = s!!.toByteArray(Charsets.UTF_8)

                val md5 = digest.digest(bytes)
                val buf = StringBuffer()
                for (i in md5.indices) {
                    // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff"
                    // rather than "ffffffff". A value such as 0x0a gives "a" and gets a leading
                    // zero, so each byte adds exactly two characters.
                    var hex = Integer.toHexString(0xFF and md5[i].toInt())
                    if (hex.length == 1) {
                        buf.append("0$hex")
                    }
                    if (hex.length != 1) {
                        buf.append(hex)
                    }
                }
                return buf.toString()
            } catch (e: Throwable) {
                e.printStackTrace()
                return ""
            }
    }

    /**
     * 取 MD5 的中间16个字符，小写
     */
    fun md5Half(input: String): String {
        var result = ""
        result = try {
            val md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(input.toByteArray(Charsets.UTF_8))
            val stringBuilder = StringBuilder()
            for (b in bytes) {
                stringBuilder.append(String.format("%02x", b))
            }
            val hex = stringBuilder.toString()
            // The MD5 digest is 16 bytes, each formatted as two hex digits, which gives 32
            // characters. substring(8, 24) keeps characters 8 to 23, which are the hex of digest
            // bytes 4 to 11.
            if (hex.length == 32) {
                hex.substring(8, 24)
            } else {
                ""
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
        return result
    }
}
