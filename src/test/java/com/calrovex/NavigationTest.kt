/*
 * Checks screen-to-screen navigation under Robolectric. The bottom bar is judged from a table of
 * expected outcomes: each tap gives the activity it starts and whether the tapping screen
 * finishes. Other tests cover the Rate item's toast, the Wallet balance read from the saved
 * "wallet" preference and its five cards, and the title and back button of three screens.
 */
package com.calrovex

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest : AppTestSupport() {

    /** Taps [item] on a new [screen]'s bottom bar; returns the screen opened (null: none) and whether it finished. */
    private fun tap(screen: Class<out Activity>, item: Int): Pair<String?, Boolean> {
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Setting the selected item runs the bar's item listener, the same as a user tap.
        activity.findViewById<BottomNavigationView>(R.id.bottom).selectedItemId = item
        // nextStartedActivity is null when nothing was started, so the class name becomes null for
        // a screen's own tab.
        return Pair(shadowOf(activity).nextStartedActivity?.component?.className, activity.isFinishing)
    }

    @Test
    fun eachBottomBarItemOpensWhatItsScreenSays() {
        // Each row is the screen, the tapped item and the expected (started class, finishing)
        // pair. Result's wallet item opens Add, not Wallet. Wallet and Transaction finish
        // themselves after starting another screen, while Home and Result stay open.
        val expected = listOf(
            Triple(Home::class.java, R.id.itemWallet, Pair(Wallet::class.java.name, false)),
            Triple(Home::class.java, R.id.itemHistory, Pair(Result::class.java.name, false)),
            Triple(Home::class.java, R.id.itemBids, Pair(Bids::class.java.name, false)),
            Triple(Result::class.java, R.id.itemHome, Pair(Home::class.java.name, true)),
            Triple(Result::class.java, R.id.itemWallet, Pair(Add::class.java.name, false)),
            Triple(Result::class.java, R.id.itemBids, Pair(Bids::class.java.name, false)),
            Triple(Wallet::class.java, R.id.itemHome, Pair(Home::class.java.name, true)),
            Triple(Wallet::class.java, R.id.itemBids, Pair(Bids::class.java.name, true)),
            Triple(Wallet::class.java, R.id.itemHistory, Pair(Transaction::class.java.name, true)),
            Triple(Transaction::class.java, R.id.itemHome, Pair(Home::class.java.name, true)),
            Triple(Transaction::class.java, R.id.itemWallet, Pair(Wallet::class.java.name, true)),
            Triple(Transaction::class.java, R.id.itemBids, Pair(Bids::class.java.name, true)),
        )
        for ((screen, item, opens) in expected) {
            // The message names the screen and the item's resource entry, so a failing row can be
            // identified.
            assertEquals("${screen.simpleName} ${org.robolectric.RuntimeEnvironment.getApplication().resources.getResourceEntryName(item)}", opens, tap(screen, item))
        }
        // A screen's own tab stays on it.
        assertEquals(Pair(null, false), tap(Result::class.java, R.id.itemHistory))
        assertEquals(Pair(null, false), tap(Wallet::class.java, R.id.itemWallet))
        assertEquals(Pair(null, false), tap(Transaction::class.java, R.id.itemHistory))
    }

    @Test
    fun homeRateWithoutWhatsAppShowsTheToast() {
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        // The test device has no WhatsApp package, so Rate only shows a toast and starts nothing.
        home.findViewById<BottomNavigationView>(R.id.bottom).selectedItemId = R.id.itemRate
        assertEquals("Whatsapp app not installed in your phone", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun walletShowsTheSavedBalanceAndEachCardOpensItsScreen() {
        // With no saved "wallet" value the balance reads "0".
        assertEquals("0", Robolectric.buildActivity(Wallet::class.java).setup().get().findViewById<TextView>(R.id.tvWallet).text.toString())
        // commit() writes before returning, so the next screen built below sees 1250.
        prefs().edit().putString("wallet", "1250").commit()
        val wallet = Robolectric.buildActivity(Wallet::class.java).setup().get()
        assertEquals("1250", wallet.findViewById<TextView>(R.id.tvWallet).text.toString())
        val cards = mapOf(R.id.llAdd to Add::class.java, R.id.llWithdraw to Withdraw::class.java, R.id.llTransaction to Transaction::class.java,
            R.id.llBids to Bids::class.java, R.id.llWins to Wins::class.java)
        for ((card, screen) in cards) {
            // Each card starts exactly its mapped screen. nextStartedActivity also removes the
            // intent it returns, so each check sees only that card's intent.
            wallet.findViewById<View>(card).performClick()
            assertEquals(screen.name, shadowOf(wallet).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun eachTitledScreenShowsItsTitleAndBackFinishesIt() {
        val titles = mapOf(Add::class.java to "Add Fund", Withdraw::class.java to "Withdraw Funds", Bids::class.java to "Bid History")
        for ((screen, title) in titles) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            assertEquals(title, activity.findViewById<TextView>(R.id.tvTitle).text.toString())
            assertFalse(activity.isFinishing)
            activity.findViewById<View>(R.id.ivBack).performClick()
            // isFinishing turns true once the back icon calls finish().
            assertTrue(activity.isFinishing)
        }
    }
}
