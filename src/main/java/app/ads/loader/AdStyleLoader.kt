/*
 * Builds an AdData for a numbered ad style from a JSON asset named after that number, such as
 * config/style3.json for style 3. Every key is read with a default, so a missing key becomes an
 * empty string or zero rather than an error. A missing asset or invalid JSON is caught, and the
 * result is AdData(style) with all content fields empty.
 */
package app.ads.loader

import android.content.Context
import app.ads.model.AdData
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

object AdStyleLoader {
    fun loadStyle(context: Context, style: Int): AdData {
        val file = "config/style$style.json"
        return try {
            val text = context.readAsset(file)
            val obj = JSONObject(text)
            // The styleType key in the JSON takes priority; the requested number is used only when
            // the key is absent.
            val styleType = obj.optInt("styleType", style)
            val title = obj.optString("title", "")
            val icon = obj.optString("icon", "")
            val description = obj.optString("description", "")
            // The rating is read as a double and narrowed to Float; a missing or non-numeric value
            // gives 0.
            val rating = obj.optDouble("rating", 0.0).toFloat()
            val videoUrl = obj.optString("videoUrl", "")
            val logoText = obj.optString("logoText", "")
            val downloadText = obj.optString("downloadText", "")
            val countdownText = obj.optString("countdownText", "{s}秒后可领取奖励")
            val zeroRewardSeconds = obj.optInt("zeroRewardSeconds", 0)
            val friendTag = obj.optString("friendTag", "")
            val playingTag = obj.optString("playingTag", "")
            val subTitle = obj.optString("subTitle", "")
            val developer = obj.optString("developer", "")
            val version = obj.optString("version", "")
            val ageRating = obj.optString("ageRating", "")
            val bottomButtonText = obj.optString("bottomButtonText", "")
            val topBannerText = obj.optString("topBannerText", "")
            val subDescription = obj.optString("subDescription", "")
            val bottomInfoText = obj.optString("bottomInfoText", "")
            // The arguments are positional and must follow the primary constructor's order; most
            // are Strings, so a swapped pair would still compile.
            AdData(
                styleType, title, icon, description, rating, videoUrl, logoText, downloadText, countdownText, zeroRewardSeconds,
                friendTag, playingTag, subTitle, developer, version, ageRating, bottomButtonText, topBannerText, subDescription, bottomInfoText
            )
        } catch (exception: Exception) {
            exception.message
            // Missing or malformed config: fall back to an empty style
            AdData(style)
        }
    }

    /**
     * Reads the whole asset as UTF-8 and joins its lines with no separator. For JSON this removes
     * only whitespace between tokens. A missing path makes assets.open throw, and loadStyle
     * handles that.
     */
    private fun Context.readAsset(path: String): String {
        val builder = StringBuilder()
        assets.open(path).use { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    builder.append(line)
                    line = reader.readLine()
                }
            }
        }
        return builder.toString()
    }
}
