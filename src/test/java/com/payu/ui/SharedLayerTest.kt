/*
 * Checks three shared helpers on their own: the repeated-click guard against Robolectric's clock,
 * rupee formatting of amount strings, and the name-on-card check.
 */
package com.payu.ui

import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {

    @Test
    fun aClickWithinTheIntervalAfterAnAcceptedOneIsRefused() {
        // Timeline: a click at 10 000 ms is accepted. At 11 500, 1500 after it, a click is
        // refused. At 14 000, 4000 after the accepted click and 2500 after the refused one, a
        // click is accepted again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10_000))
        assertTrue(MultipleClickHandler.isSafeOnClickListener(2000L))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        assertFalse(MultipleClickHandler.isSafeOnClickListener(2000L))
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        assertTrue(MultipleClickHandler.isSafeOnClickListener(2000L))
    }

    @Test
    fun amountsAreFormattedInRupees() {
        // Adds grouping and two decimals; a string that is not a number gives null.
        assertEquals("₹1,000.00", Utils.formatAmount("1000"))
        assertEquals("₹102.50", Utils.formatAmount("102.5"))
        assertNull(Utils.formatAmount("abc"))
    }

    @Test
    fun aNameOnCardTakesLettersDotsAndApostrophes() {
        // Dots, spaces and apostrophes pass, while digits fail.
        assertTrue(Utils.isValidNameOnCard("A. K. O'Neil"))
        assertFalse(Utils.isValidNameOnCard("4111"))
    }
}
