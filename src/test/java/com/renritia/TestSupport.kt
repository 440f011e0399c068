/*
 * Shared helpers for the Robolectric tests. They set how long the shadow media player's clips run,
 * step the paused main looper with short real sleeps so background threads can deliver results,
 * and poll conditions against wall time. They also collect the visible texts of a view tree and
 * start or follow activities. launch() resets two static fields of the app's singletons by
 * reflection before it builds MainActivity, so a test that starts from the launcher calls it
 * first. next() and open() work as a pair: next takes started intents off the application's shadow
 * queue until one matches, and open builds and sets up that activity from the matching intent.
 */
package com.renritia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renritia.ui.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** What the tests share: the media the splash and ad videos play, the main looper, the screen's texts, the screens the app starts. */
object TestSupport {
    /** Lets Robolectric's media player play any data source (the app's mp4 assets) for one second. */
    fun playableMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    /** Gives media set up from now on ten minutes, so that Robolectric's player never has to loop the screens' looping videos (looping them hangs it). */
    fun longMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }

    /** Runs the main looper's clock forward, giving the IO threads real time to answer between steps. */
    fun idle(millis: Long = 500, rounds: Int = 1) = repeat(rounds) {
        // idleFor moves the looper's clock forward and runs every task due in that span, so with
        // the defaults one round moves the clock 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // The short real sleep gives worker threads time to post their results before the next
        // round; without it the loop could race ahead of them.
        Thread.sleep(20)
    }

    /** Idles until [done] holds or about [seconds] of wall time pass; returns whether it held. */
    fun waitFor(seconds: Int = 15, done: () -> Boolean): Boolean {
        // The deadline is in wall time, while each poll also moves the looper 200 ms. With the
        // default 15 s this allows at most about 68 polls, each 200 ms of idling plus the 20 ms
        // sleep.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            idle(200)
        }
        // One last check after the deadline, so a condition that became true during the final idle
        // still counts.
        return done()
    }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // isShown also looks at the ancestors, so a hidden view silences its whole subtree and the
        // recursion stops here.
        !view.isShown -> emptyList()
        // A blank label adds nothing to the list.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Children are visited by index, so nested texts come out depth first in child order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Starts the app from its launcher, as a user does. The app's singletons outlive a test in
     * Robolectric, so a load whose answer was dropped with an earlier test's looper, and the
     * screens that an earlier test left listening for events, are let go first, as a new process
     * would.
     */
    fun launch(): ActivityController<MainActivity> {
        playableMedia()
        // Clears the static loading flag so that a load whose answer went to an earlier test's
        // looper does not hold back the new one.
        app.util.BookRepository::class.java.getDeclaredField("loading").apply { isAccessible = true }.set(null, false)
        // A fresh dispatcher drops every listener that screens from earlier tests registered.
        app.util.EventCenter::class.java.getDeclaredField("dispatcher").apply { isAccessible = true }
            .set(null, app.util.EventCenter.EventDispatcher())
        // setup() runs create, start, post-create, resume and visible, so the launcher screen is
        // fully shown when this returns.
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Waits for the app to start [cls]; screens it starts meanwhile (the delayed VIP screen) are passed over. */
    fun next(cls: Class<out Activity>): Intent {
        var found: Intent? = null
        // Each poll removes one intent from the queue. Intents for other classes are thrown away,
        // not kept for later calls.
        assertTrue("${cls.simpleName} not started", waitFor(30) {
            found = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            found != null
        })
        // assertTrue has already failed when nothing matched, so found is set whenever this line
        // is reached.
        return found!!
    }

    /**
     * The default argument waits for the app to start cls. So open(cls) both checks that the
     * screen was started and builds it from the very intent the app sent.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = next(cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * No adapter counts as zero rows.
     */
    fun rows(list: RecyclerView) = list.adapter?.itemCount ?: 0

    fun row(list: RecyclerView, position: Int): View {
        // Scrolling makes RecyclerView bind the row, and the idle lets the layout pass run.
        // Without them, findViewHolderForAdapterPosition gives null for a row that was off screen.
        list.scrollToPosition(position)
        idle()
        // Throws when the position has no bound holder, for example when it is at or past
        // itemCount.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
