/*
 * Drives the Result screen against the ApiServer, with the saved "mobile" choosing the answer.
 * 9876543210 gives three games, 9000000001 status "0", and 5555555555 is unregistered. Tests check
 * the game rows, the details the screen saves to preferences (wallet, admin_whatsapp, status), the
 * error toasts when the server is down, pull-to-refresh, the chart button, the Rate item's
 * WhatsApp link and the saved language.
 */
package com.calrovex

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResultTest : AppTestSupport() {

    private fun open(mobile: String): Result {
        // The mobile is saved before the screen is built so the screen finds it when it starts its
        // requests.
        prefs().edit().putString("mobile", mobile).commit()
        return Robolectric.buildActivity(Result::class.java).setup().get()
    }

    private fun rows(result: Result): List<String> {
        val recycler = result.findViewById<RecyclerView>(R.id.gameRecycle)
        // childCount counts the rows laid out, not adapter items; all three games fit on screen.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.result).text.toString() }
    }

    /** Pulls the list down: the spinner shows and the screen's refresh listener runs. */
    private fun pullDown(result: Result): SwipeRefreshLayout {
        val swipe = result.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipe.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter.
        // Reflection fetches it and calls onRefresh as a finished drag would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipe
    }

    @Test
    fun listsTheGamesAndStoresTheDetails() {
        val result = open("9876543210")
        // Waits for both the rows and the saved wallet. The games and the details come from
        // separate requests that may finish in either order.
        waitFor("the games") { rows(result).size == 3 && prefs().getString("wallet", null) != null }
        assertEquals("123-68-459", rows(result)[0])
        assertEquals("270-91-489", rows(result)[1])
        assertEquals("1250", prefs().getString("wallet", null))
        assertEquals("9123456780", prefs().getString("admin_whatsapp", null))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.bottom).visibility)
    }

    @Test
    fun statusZeroHidesTheBottomBar() {
        val result = open("9000000001")
        waitFor("the details") { prefs().getString("status", null) == "0" }
        assertEquals(View.GONE, result.findViewById<View>(R.id.bottom).visibility)
    }

    @Test
    fun anUnknownMobileShowsTheServersMessage() {
        open("5555555555")
        waitFor("the dialog") { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("This mobile number is not registered.", message.text.toString())
    }

    @Test
    fun aFailedRequestShowsTheToast() {
        // With the server stopped before opening, both requests fail, one toast each, so the wait
        // is for exactly two.
        server.stop()
        val result = open("9876543210")
        waitFor("a toast for the details and one for the games") { ShadowToast.shownToastCount() == 2 }
        // ShadowToast holds the text in a private field named text; reflection reads it from every
        // toast shown.
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        val texts = shadowOf(result.application).shownToasts.map { text.get(shadowOf(it)) as String }
        // The details error starts with "register error" followed by more text, so only the prefix
        // is checked.
        assertTrue(texts.any { it.startsWith("register error") })
        assertTrue("The results could not be loaded" in texts)
    }

    @Test
    fun pullDownFetchesAgain() {
        val result = open("9876543210")
        waitFor("the games") { rows(result).size == 3 && prefs().contains("wallet") }
        // Clearing the wallet and detaching the adapter removes the first load's results. The wait
        // below then passes only if the refresh fetched both again.
        prefs().edit().remove("wallet").commit()
        result.findViewById<RecyclerView>(R.id.gameRecycle).adapter = null
        pullDown(result)
        waitFor("the games again") { rows(result).size == 3 && prefs().getString("wallet", null) == "1250" }
    }

    @Test
    fun aFailedRefreshStopsTheSpinnerAndSaysSo() {
        val result = open("9876543210")
        waitFor("the games") { rows(result).size == 3 }
        // The server stops only after the first load, so just the refresh fails.
        server.stop()
        val swipe = pullDown(result)
        waitFor("the spinner to stop") { !swipe.isRefreshing }
        assertTrue(ShadowToast.showedToast("The results could not be loaded"))
    }

    @Test
    fun aRowsChartButtonOpensChartWithItsGame() {
        val result = open("9876543210")
        waitFor("the games") { rows(result).size == 3 }
        val recycler = result.findViewById<RecyclerView>(R.id.gameRecycle)
        // Taps the chart button of the second row, whose game is Milan Day.
        recycler.getChildAt(1).findViewById<View>(R.id.btnChart).performClick()
        val intent = shadowOf(result).nextStartedActivity
        assertEquals(Chart::class.java.name, intent.component?.className)
        // The captured intent is replayed into a real Chart screen to show it carries the game
        // name.
        val chart = Robolectric.buildActivity(Chart::class.java, intent).setup().get()
        assertEquals("Milan Day", chart.findViewById<TextView>(R.id.gameName).text.toString())
    }

    @Test
    fun rateOpensTheWhatsAppChatOrSaysItIsMissing() {
        val result = open("9876543210")
        waitFor("the details") { prefs().contains("admin_whatsapp") }
        val bottom = result.findViewById<BottomNavigationView>(R.id.bottom)
        // No WhatsApp package is installed yet, so Rate only shows the toast.
        bottom.selectedItemId = R.id.itemRate
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast())

        // Once com.whatsapp is installed, the same tap starts an ACTION_VIEW link to the
        // admin_whatsapp number saved from the details, written as "+91 " and the number.
        shadowOf(result.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        bottom.selectedItemId = R.id.itemRate
        val intent = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://api.whatsapp.com/send?phone=+91 9123456780", intent.data.toString())
    }

    @Test
    fun theSavedLanguageReachesTheScreen() {
        // "lang" is saved before opening; the screen must apply it to its resources'
        // configuration.
        prefs().edit().putString("lang", "hi").commit()
        val result = open("9876543210")
        assertEquals("hi", result.resources.configuration.locales[0].language)
    }
}
