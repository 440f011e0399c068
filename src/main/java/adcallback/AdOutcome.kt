/*
 * Immutable result of one ad, made once when the ad ends.
 */
package adcallback

/**
 * The end result of an ad: success, whether a reward was earned, and the message shown when it
 * failed. isSuccess reads as a property and as a call.
 */
class AdOutcome(success: Boolean, val rewarded: Boolean, val message: String?) {
    /**
     * The getter gets another JVM name because it and isSuccess() would otherwise both compile to
     * isSuccess().
     */
    @get:JvmName("success")
    val isSuccess: Boolean = success

    fun isSuccess(): Boolean = isSuccess
}
