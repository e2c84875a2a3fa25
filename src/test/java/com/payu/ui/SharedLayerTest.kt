package com.payu.ui

import android.widget.EditText
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {

    @Test
    fun theWatcherGroupsTheDigitsAndReportsTheFieldsId() {
        val reported = ArrayList<Pair<String, Int>>()
        val field = EditText(RuntimeEnvironment.getApplication()).apply { id = 42 }
        field.addTextChangedListener(CardTextWatcher(field, 5, ' ', object : InputListener {
            override fun onInputChanged(input: String, requestCode: Int) {
                reported.add(input to requestCode)
            }
        }))
        field.setText("4111111111111111")
        assertEquals("4111 1111 1111 1111", field.text.toString())
        assertEquals("4111 1111 1111 1111" to 42, reported.last())
        val expiry = EditText(RuntimeEnvironment.getApplication())
        expiry.addTextChangedListener(CardTextWatcher(expiry, 3, '/', object : InputListener {
            override fun onInputChanged(input: String, requestCode: Int) {}
        }))
        expiry.setText("1229")
        assertEquals("12/29", expiry.text.toString())
    }

    @Test
    fun aClickWithinTheIntervalAfterAnAcceptedOneIsRefused() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10_000))
        assertTrue(MultipleClickHandler.isSafeOnClickListener(2000L))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        assertFalse(MultipleClickHandler.isSafeOnClickListener(2000L))
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        assertTrue(MultipleClickHandler.isSafeOnClickListener(2000L))
    }

    @Test
    fun amountsAreFormattedInRupees() {
        assertEquals("₹1,000.00", Utils.formatAmount("1000"))
        assertEquals("₹102.50", Utils.formatAmount("102.5"))
        assertNull(Utils.formatAmount("abc"))
    }

    @Test
    fun nameAndPanChecks() {
        assertTrue(Utils.isValidNameOnCard("A. K. O'Neil"))
        assertFalse(Utils.isValidNameOnCard("4111"))
        assertTrue(Utils.isValidPanNumber("abcde1234f"))
        assertFalse(Utils.isValidPanNumber("ABCD12345F"))
    }

    @Test
    fun upiOptionLookUps() {
        fun upi(code: String) = UPIOption().apply { paymentType = PaymentType.UPI; otherParams = hashMapOf<String, Any?>("bankCode" to code) }
        val phoneOnly = arrayListOf<PaymentOption>(upi("PHONEPE"), upi("TEZOMNI"))
        val both = arrayListOf<PaymentOption>(upi("TEZOMNI"), upi("UPI"), upi("PAYTM"))
        assertEquals("TEZOMNI", (Utils.getUpiCollectPaymentOption(phoneOnly)?.otherParams as Map<*, *>)["bankCode"])
        assertEquals("UPI", (Utils.getUpiCollectPaymentOption(both)?.otherParams as Map<*, *>)["bankCode"])
        assertEquals(listOf("PAYTM"), Utils.getIntentAppsList(both)!!.map { (it.otherParams as Map<*, *>)["bankCode"] })
        assertTrue(Utils.isPaymentOptionAvailable(both, "UPI"))
        assertFalse(Utils.isPaymentOptionAvailable(phoneOnly, "UPI"))
    }
}
