/*
 * Listener contract for the local fallback ad; AdRegistry keeps the one in use and gives out an
 * empty one when it holds none.
 */
package adlistener

/**
 * Events of the local fallback ad that VideoActivity shows: shown, reward earned, closed, and a
 * tap on its download button.
 */
interface AdEventListener {
    fun onAdShow()

    fun onAdReward()

    fun onAdClose()

    fun onAdClick()
}
