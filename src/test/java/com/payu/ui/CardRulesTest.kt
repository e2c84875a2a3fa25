/*
 * Checks the pure card rules the add card screen uses: the scheme from leading digits, the allowed
 * lengths and CVV length per scheme, the Luhn check, and expiry against a fixed date.
 */
package com.payu.ui

import com.payu.base.models.CardScheme
import com.payu.ui.model.utils.Utils.isValidExpiry
import com.payu.ui.viewmodel.AddCardViewModel.Companion.cvvLengthOf
import com.payu.ui.viewmodel.AddCardViewModel.Companion.isLuhnValid
import com.payu.ui.viewmodel.AddCardViewModel.Companion.lengthsOf
import com.payu.ui.viewmodel.AddCardViewModel.Companion.schemeOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** The card rules the add card screen rests on. */
class CardRulesTest {

    @Test
    fun theSchemeComesFromTheFirstDigits() {
        // Too short, unknown or empty prefixes give a null scheme. Each assertion carries the
        // number as its message, so a failure names the prefix.
        mapOf("4111" to CardScheme.VISA, "5105" to CardScheme.MASTERCARD, "2221" to CardScheme.MASTERCARD,
            "3782" to CardScheme.AMEX, "3056" to CardScheme.DINERS, "3530" to CardScheme.JCB, "6011" to CardScheme.DISCOVER,
            "6521" to CardScheme.RUPAY, "6075" to CardScheme.RUPAY, "5081" to CardScheme.RUPAY, "6375" to CardScheme.SODEXO,
            "6304" to CardScheme.MAESTRO, "5" to null, "9111" to null, "" to null)
            .forEach { (number, scheme) -> assertEquals(number, scheme, schemeOf(number)) }
    }

    @Test
    fun lengthsAndCvvFollowTheScheme() {
        // A null scheme falls back to the widest range, 12 to 19 digits, and to a 3 digit CVV.
        assertEquals(listOf(15..15, 14..14, 16..16, 12..19), listOf(CardScheme.AMEX, CardScheme.DINERS, CardScheme.VISA, null).map(::lengthsOf))
        assertEquals(listOf(4, 3, 3, 3), listOf(CardScheme.AMEX, CardScheme.VISA, CardScheme.RUPAY, null).map(::cvvLengthOf))
    }

    @Test
    fun theLuhnCheckTakesOnlyNumbersWhoseDigitsAddUp() {
        // For 4111111111111111, doubling every second digit from the right gives 7×2 + 8 + 8×1 =
        // 30, a multiple of 10, so it passes. Changing the last digit to 2 makes 31, which fails.
        // Spaces and the empty string are rejected.
        listOf("4111111111111111", "5555555555554444", "378282246310005", "6375123456789019").forEach { assertTrue(it, isLuhnValid(it)) }
        listOf("4111111111111112", "378282246310006", "4111 1111", "").forEach { assertFalse(it, isLuhnValid(it)) }
    }

    @Test
    fun theExpiryIsAMonthNotBeforeToday() {
        // Pinning today to 15 June 2025 keeps the test from depending on the run date. The current
        // month passes, and so do both the MMYY and MM/YY forms.
        val today = Calendar.getInstance().apply { set(2025, Calendar.JUNE, 15) }
        listOf("0625", "12/25", "0126", "0199").forEach { assertTrue(it, isValidExpiry(it, today)) }
        listOf("0525", "12/24", "1325", "0025", "062", "06//25").forEach { assertFalse(it, isValidExpiry(it, today)) }
    }
}
