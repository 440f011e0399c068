package app.util

import android.os.Handler
import android.os.Looper

object MainThread {

    fun runDelayed(runnable: Runnable, delayInMs: Long) {
        // A zero or negative delay on the main thread runs the task at once; any other call is
        // posted to the main thread.
        if (delayInMs > 0 || Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).postDelayed(runnable, delayInMs)
        } else {
            runnable.run()
        }
    }

}
