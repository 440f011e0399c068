/*
 * Runs once as a script under Robolectric, with a fixed 360x640 xhdpi screen and native graphics
 * so that drawing gives real pixels. The waits' results are ignored, so on a timeout it goes on
 * and records whatever is showing. The finally block stops the server even when a wait or the
 * drawing throws.
 */
package com.renritia

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.renritia.jetbrains.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test: `mvn test` leaves it out by its name). It starts the
 * backend replacement, runs the app from its launcher, follows the welcome's hand-over to the
 * first screen with content, prints the texts of each screen and writes that screen to
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = backend.Server.start()
        try {
            val welcome = TestSupport.launch().get()
            // The welcome counts as shown once its window has any text.
            TestSupport.waitFor { TestSupport.texts(welcome.window.decorView).isNotEmpty() }
            println("Welcome: " + TestSupport.texts(welcome.window.decorView))
            val app = RuntimeEnvironment.getApplication()
            // Either ending counts: finishing means a hand-over, while the pager showing means the
            // tabs stayed.
            TestSupport.waitFor(30) { welcome.isFinishing || welcome.findViewById<android.view.View>(R.id.view_pager).isShown }
            val next = shadowOf(app).nextStartedActivity
            // When the welcome did not finish or no start was recorded, the welcome itself is
            // drawn.
            val screen: Activity = if (welcome.isFinishing && next != null) {
                // The class is loaded by the name in the intent, so any screen the welcome starts
                // can be built.
                Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            } else welcome
            TestSupport.waitFor(30) {
                // Layouts use one of two ids for the list; with neither, the count is 0 and the
                // wait runs to its limit.
                val list = screen.findViewById<RecyclerView>(R.id.recyclerView) ?: screen.findViewById(R.id.recycler_view)
                (list?.adapter?.itemCount ?: 0) > 1
            }
            TestSupport.idle(500, 10)
            val root = screen.window.decorView
            println("First screen (${screen.javaClass.simpleName}): " + TestSupport.texts(root))
            // The bitmap takes the decor view's laid-out size, which the fixed qualifiers provide.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // mkdirs creates target/screenshots when it is missing.
            val file = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
