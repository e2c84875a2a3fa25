package com.calrovex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calrovex.stub.ApiServer
import com.payu.ui.CheckoutActivity
import com.payu.ui.CheckoutExample
import com.payu.ui.SdkUiInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command, not a test (the test run leaves it out): opens the screen named by the "screen"
 * property (Home by default; any activity of com.calrovex, or Checkout: the payment screens with the
 * example payment) under Robolectric with the stand-in API server up, prints the texts it shows and
 * saves a screenshot to target/<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartScreen {
    @Test
    fun start() {
        val server = ApiServer.start()
        // An empty property counts as unset, so -Dscreen= opens Home.
        val name = System.getProperty("screen")?.takeIf { it.isNotEmpty() } ?: "Home"
        prefs(System.getProperty("mobile") ?: "9876543210")
        // Must be set before CheckoutActivity is built, which happens on the next lines.
        if (name == "Checkout") SdkUiInitializer.apiLayer = CheckoutExample.apiLayer()
        @Suppress("UNCHECKED_CAST")
        val screen = (if (name == "Checkout") CheckoutActivity::class.java else Class.forName("com.calrovex.$name")) as Class<out Activity>
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Let the API's answers arrive and be shown.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        show(activity, name)
        server.stop()
    }

    private fun prefs(mobile: String) {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("myApp", Activity.MODE_PRIVATE)
            .edit().putString("mobile", mobile).commit()
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Matches the qualifiers: at xxhdpi (3×), 411dp × 891dp is 1233 × 2673 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1233, 2673)
        println("== $name shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        // Creates target/ when it does not exist yet.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and everything inside them are left out of the printed texts.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
