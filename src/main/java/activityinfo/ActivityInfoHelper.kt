/*
 * Names an activity by the full name of its runtime class; a null activity gives null.
 */
package activityinfo

import android.app.Activity

object ActivityInfoHelper {
    /** The class name of the activity that shows an ad, sent with its impression report. */
    fun getActivityKey(activity: Activity?): String? = activity?.javaClass?.name
}
