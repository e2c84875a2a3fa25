/*
 * Tests TenureViewModel on its own, with no screen, against the example api layer. It checks how
 * an instant offer changes the amount the tenures are priced on, and when a chosen tenure becomes
 * a payment. Each test builds a view model for one eligibility state and calls it the way the
 * screen would. It then reads the view model's live data values. The api layer and the offer are
 * process-wide settings, so the field installs the first and the After method clears both, keeping
 * one test from leaking into the next.
 */
package com.payu.ui

import com.payu.base.StandInApiLayer
import com.payu.base.models.DiscountDetails
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentResult
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.viewmodel.TenureViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the EMI tenure screen rests on: an offer's discount on the amount priced, the tenure choice. */
@RunWith(RobolectricTestRunner::class)
class EmiTenureRulesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh example api layer
     * installed as the global one before any view model reads it.
     */
    private val apiLayer: StandInApiLayer = CheckoutExample.apiLayer().also { SdkUiInitializer.apiLayer = it }

    @After
    fun clear() {
        // Both globals are reset after every test, including one that failed partway after setting
        // an offer.
        SdkUiInitializer.apiLayer = null
        InternalConfig.offerInfo = null
    }

    /** The view model of the first bank of that eligibility form, as the screen makes it. */
    private fun viewModel(state: PaymentState): TenureViewModel {
        // Takes the EMI mode, then the option whose otherParams map carries that paymentState,
        // then the first bank of its option list. A missing mode, option or list throws instead of
        // returning null.
        val bank = apiLayer.paymentModes.first { it.type == PaymentType.EMI }.optionDetail!!
            .first { (it.otherParams as Map<*, *>)["paymentState"] == state }.optionList!!.first()
        return TenureViewModel(RuntimeEnvironment.getApplication(), mapOf("emiList" to arrayListOf(bank), "paymentState" to state))
    }

    /** Sends the view model's pricing request to the api layer, as the screen does. */
    private fun TenureViewModel.price() = apiLayer.calculateEmiApi(emiRequest.value!!, this)

    @Test
    fun anInstantOfferForTheBankLowersTheAmountTheTenuresArePricedOn() {
        // Worked number: the example prices on 1000, and an instant offer of 100 for the EMI
        // category and this bank's code lowers it to 900.
        val vm = viewModel(PaymentState.CardTenureEligibility)
        assertEquals(1000.0, vm.emiRequest.value!!.amount, 0.0)
        InternalConfig.offerInfo = OfferInfo("EMI100", offerType = "INSTANT", discountDetailsOfOffers = DiscountDetails(100.0),
            categories = arrayListOf("EMI"), bankCodes = arrayListOf("HDFC"))
        vm.applyOffer(true)
        assertEquals(900.0, vm.emiRequest.value!!.amount, 0.0)
        // amountAfterOffer follows the offer only after onOfferChanged is called, as the screen
        // does.
        vm.onOfferChanged()
        assertEquals(900.0, vm.amountAfterOffer.value!!, 0.0)
        InternalConfig.offerInfo = null
        // With the offer cleared, applyOffer(false) puts the request back at the full 1000.
        vm.applyOffer(false)
        assertEquals(1000.0, vm.emiRequest.value!!.amount, 0.0)
    }

    @Test
    fun aChosenTenureIsPaidOnlyOnPayAndAnOfferNotValidForItIsDroppedFirst() {
        val paid = ArrayList<PaymentResult>()
        apiLayer.onPaymentResult = { paid += it }
        // price() must run first so the tenure list has rows to choose from.
        val vm = viewModel(PaymentState.CardnumTenureEligibility)
        vm.price()
        // The card number is typed with spaces, and the paid option carries it without them.
        vm.onCardNumberChanged("4111 1111 1111 1111")
        // The third tenure of the example list is the one later paid, with 9 months.
        vm.onEmiTenureSelected(vm.emiTenureList.value!![2] as EMIOption)
        assertEquals(true, vm.payButtonEnabled.value)

        // makePayment on its own records nothing; the payment is made only through pay().
        vm.makePayment()
        assertTrue(paid.isEmpty())
        InternalConfig.offerInfo = apiLayer.offers[0]
        // An offer that does not fit this tenure is flagged invalid at pay(), and even makePayment
        // still pays nothing.
        vm.pay()
        assertEquals(true, vm.offerInvalid.value)
        vm.makePayment()
        assertTrue(paid.isEmpty())
        InternalConfig.offerInfo = null
        // With the offer dropped, pay() goes through, and exactly one payment is recorded.
        vm.pay()
        assertEquals(listOf<Any?>(9, "4111111111111111"), (paid.single().paymentModel.paymentOption as EMIOption).run { listOf(months, cardNumber) })
    }
}
