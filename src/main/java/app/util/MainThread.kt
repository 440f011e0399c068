package app.util

import android.os.Handler
import android.os.Looper

object MainThread {

    fun runDelayed(runnable: Runnable, delayInMs: Long) {
        // A zero or negative delay runs the task at once, on the caller's thread.
        if (delayInMs > 0) {
            Handler(Looper.getMainLooper()).postDelayed(runnable, delayInMs)
        } else {
            runnable.run()
        }
    }

    fun postDelayed(runnable: Runnable, delayInMs: Long) = runDelayed(runnable, delayInMs)

}
