package com.payu.ui

import com.payu.base.StandInApiLayer
import com.payu.base.models.DiscountDetails
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentResult
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.TenureViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the EMI tenure screen rests on: the mobile and PAN checks, the EMI amounts, the tenure choice. */
@RunWith(RobolectricTestRunner::class)
class EmiTenureRulesTest {

    private val apiLayer: StandInApiLayer = CheckoutExample.apiLayer().also { SdkUiInitializer.apiLayer = it }

    @After
    fun clear() {
        SdkUiInitializer.apiLayer = null
        InternalConfig.offerInfo = null
    }

    /** The view model of the first bank of that eligibility form, as the screen makes it. */
    private fun viewModel(state: PaymentState): TenureViewModel {
        val bank = apiLayer.paymentModes.first { it.type == PaymentType.EMI }.optionDetail!!
            .first { (it.otherParams as Map<*, *>)["paymentState"] == state }.optionList!!.first()
        return TenureViewModel(RuntimeEnvironment.getApplication(), mapOf("emiList" to arrayListOf(bank), "paymentState" to state))
    }

    /** Sends the view model's pricing request to the api layer, as the screen does. */
    private fun TenureViewModel.price() = apiLayer.calculateEmiApi(s0.value!!, this)

    private fun TenureViewModel.amounts() = emiTenureList.value!!.map { (it as EMIOption).run { listOf(months, emiValue, interestCharged) } }

    private fun TenureViewModel.typePan(pan: String) {
        panNumber = pan
        isPanValid = Utils.isValidPanNumber(pan)
        updatePanState(panState)
    }

    @Test
    fun theMobileNumberAndThePanAreChecked() {
        val invalid = listOf("ABCDE1234", "ABCD1234EF", "ABCDE12345", "1BCDE1234F", "ABCDE1234FG")
        assertEquals(listOf(false, false, false, false, false), invalid.map { Utils.isValidPanNumber(it) })
        assertTrue(Utils.isValidPanNumber("abcde1234f"))

        val vm = viewModel(PaymentState.MobilePanTenureEligibility)
        assertEquals(true, vm.panInputDisabled.value)
        vm.onMobileNumberChanged("98765")
        assertNull(vm.verifyErrorMessage.value)
        vm.onMobileNumberFocusChanged(false, "98765")
        assertEquals("Invalid mobile number", vm.verifyErrorMessage.value)
        vm.onMobileNumberChanged("1234567890")
        assertEquals("Invalid mobile number", vm.verifyErrorMessage.value)
        assertEquals(true, vm.panInputDisabled.value)

        vm.onMobileNumberChanged("9123456789")
        assertNull(vm.verifyErrorMessage.value)
        assertEquals(false, vm.panInputDisabled.value)
        assertEquals(true, vm.mobileNumberProgress.value)
        vm.price()
        assertEquals(false, vm.mobileNumberProgress.value)
        assertEquals(true, vm.emiTenureDisabled.value)

        vm.typePan("ABCDE1234")
        assertNull(vm.panError.value)
        vm.typePan("ABCDE12345")
        assertEquals("Invalid PAN number", vm.panError.value)
        assertEquals(R.color.payu_color_de350b, vm.panStrokeColor.value)
        vm.typePan("ABCDE1234F")
        assertNull(vm.panError.value)
        assertEquals(R.color.one_payu_colorPrimary, vm.panStrokeColor.value)
        assertEquals(false, vm.emiTenureDisabled.value)
    }

    @Test
    fun theEmiAmountFollowsThePrincipalRateAndMonths() {
        val vm = viewModel(PaymentState.CardTenureEligibility)
        assertEquals(listOf("HDFC"), vm.s0.value!!.bankCodes)
        vm.price()
        // 1000 at 13, 14 and 15 % a year over 3, 6 and 9 months.
        assertEquals(listOf(listOf(3, 340.58, 21.74), listOf(6, 173.54, 41.23), listOf(9, 118.17, 63.53)), vm.amounts())

        // An instant discount of 100 for this bank's EMI prices the tenures on 900; removing it restores 1000.
        InternalConfig.offerInfo = OfferInfo("EMI100", offerType = "INSTANT", discountDetailsOfOffers = DiscountDetails(100.0),
            categories = arrayListOf("EMI"), bankCodes = arrayListOf("HDFC"))
        vm.e(true)
        assertEquals(900.0, vm.s0.value!!.amount, 0.0)
        vm.price()
        assertEquals(listOf(3, 306.52, 19.57), vm.amounts()[0])
        vm.C()
        assertEquals(900.0, vm.r0.value!!, 0.0)
        InternalConfig.offerInfo = null
        vm.e(false)
        vm.price()
        assertEquals(listOf(3, 340.58, 21.74), vm.amounts()[0])
    }

    @Test
    fun aChosenTenureIsShownPaidOnlyOnPayAndClearedByNewPrices() {
        val paid = ArrayList<PaymentResult>()
        apiLayer.onPaymentResult = { paid += it }
        val vm = viewModel(PaymentState.CardnumTenureEligibility)
        vm.price()
        vm.onCardNumberChanged("4111 1111 1111 1111")
        val nine = vm.emiTenureList.value!![2] as EMIOption
        vm.onEmiTenureSelected(nine)
        assertEquals("₹118.17 × 9 months", vm.installmentLabelText.value)
        assertEquals("Interest of ₹63.53 charged by the bank", vm.tenureLabelText.value)
        assertEquals("Total of ₹1,063.53 in 9 installments", vm.p0.value)
        assertEquals("Processing fee of ₹99.00", vm.q0.value)
        assertEquals(true, vm.payButtonEnabled.value)

        vm.K()
        assertTrue(paid.isEmpty())
        InternalConfig.offerInfo = apiLayer.offers[0]
        vm.I()
        assertEquals(true, vm.w0.value)
        vm.K()
        assertTrue(paid.isEmpty())
        InternalConfig.offerInfo = null
        vm.I()
        assertEquals(listOf<Any?>(9, "4111111111111111"), (paid.single().paymentModel.paymentOption as EMIOption).run { listOf(months, cardNumber) })

        vm.price()
        assertEquals(true, vm.z0.value)
        assertNull(vm.emiTenureValue.value)
        assertEquals("Select installment", vm.installmentLabelText.value)
        assertNull(vm.p0.value)
        assertFalse(vm.payButtonEnabled.value!!)
    }
}
