/*
 * Runs the app once under Robolectric with native graphics, so `View.draw` produces real pixels.
 * The run starts `StandInServer`, launches MainActivity and pumps the main looper for a while. It
 * then prints every text in the Compose semantics tree and writes the window as a PNG. The server
 * is stopped even if the launch or drawing fails.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.example.stubs.StandInServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program: `mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the stand-ins in-process, launches MainActivity, prints the texts on screen and writes
 * target/screen.png (or -Dscreen=path).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class RunApp {
    @Test fun run() {
        StandInServer.start(0)
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // The unmerged tree is used so text inside merged nodes is listed separately.
                    composeRoot(view)?.let { root -> println("RunApp texts: " + texts(root.semanticsOwner.unmergedRootSemanticsNode).joinToString(" | ")) }
                    // The bitmap matches the decor view's measured size.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    // The `screen` system property overrides the default output path.
                    val out = File(System.getProperty("screen", "target/screen.png"))
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("RunApp: ${activity.javaClass.name} drawn ${view.width}x${view.height} -> ${out.absolutePath}")
                }
            }
        } finally {
            StandInServer.stop()
        }
    }

    /**
     * A depth-first search through the view tree returns the first Compose root it finds, or null
     * if there is none.
     */
    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    /**
     * Collects texts in pre-order: a node's own texts come before its children's.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
