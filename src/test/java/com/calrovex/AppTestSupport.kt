/*
 * Gives every test a freshly started ApiServer, stopped again after the test, plus the app's
 * "myApp" preferences and a polling wait that lets queued main-thread work run before checking a
 * condition.
 */
package com.calrovex

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.calrovex.stub.ApiServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in API server for each test and waits for Volley's answers on the main looper. */
abstract class AppTestSupport {
    lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("myApp", Context.MODE_PRIVATE)

    /**
     * Polls for up to 10 seconds: it idles the main looper, checks the condition and sleeps 20 ms
     * between tries. If the condition never holds, it fails the test with a message naming what.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
