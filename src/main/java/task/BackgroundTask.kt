/*
 * Pairs one worker thread with a handler on the main looper. start runs onPreExecute on the thread
 * that calls it, then the worker computes the result and passes onPostExecute to execute. The
 * cancel flag is checked on the main thread when the posted step comes up.
 */
package task

import android.content.Context
import android.os.Handler

/**
 * Runs doInBackground on its own thread: onPreExecute before it and onPostExecute after it on
 * the main thread. execute posts a step to the main thread; once cancelled, nothing more is
 * posted or delivered.
 */
abstract class BackgroundTask<P, Pr, R>(context: Context) {
    private val mainHandler = Handler(context.mainLooper)

    /**
     * Volatile so that a cancel from another thread is seen by the check inside the posted step.
     */
    @Volatile
    private var cancelled = false
    /**
     * Replaced on each start, so cancelTask interrupts only the latest worker.
     */
    private var worker: Thread? = null

    abstract fun doInBackground(vararg params: P): R?

    open fun onPreExecute() {}

    open fun onPostExecute(result: R?) {}

    // The caller's call makes the params array, of its own element type, which a subclass's
    // doInBackground casts to; an array made here would be Object[].
    fun start(vararg params: P) {
        // Cleared so that a cancelled task can be started again; a step posted by an earlier run
        // and not yet run is then delivered too.
        cancelled = false
        onPreExecute()
        worker = Thread {
            val result = doInBackground(*params)
            execute { onPostExecute(result) }
        }.apply {
            // A daemon worker does not keep the process alive on its own.
            isDaemon = true
            start()
        }
    }

    fun execute(step: () -> Unit) {
        mainHandler.post {
            // Checked when the step runs, not when it is posted, so a cancel that comes between
            // the two still drops it.
            if (!cancelled) {
                step()
            }
        }
    }

    fun cancelTask() {
        cancelled = true
        // Interrupt only wakes blocking calls, so doInBackground runs on unless it checks; its
        // result is then dropped by the check in execute.
        worker?.interrupt()
    }
}
