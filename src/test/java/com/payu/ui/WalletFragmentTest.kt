/*
 * Drives the wallet and UPI collect screen through the checkout activity. The screen is reached
 * from the lists or from the api layer asking for an eligibility state; a number or UPI ID is then
 * typed, verified and paid. start sets the offer and the payment's phone, then wraps the host's
 * result callback so every message is recorded and still reaches the host. Focus, keyboard,
 * network and the credential picker are driven or read through Robolectric shadows. later()
 * advances the main looper so delayed work has run before the next check.
 */
package com.payu.ui

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.payu.base.models.DiscountDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.view.fragments.NetBankingFragment
import com.payu.ui.viewmodel.WalletViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The wallet / UPI collect screen, reached from the checkout, as a user types and taps. */
@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest : CheckoutTestSupport() {

    /**
     * Messages of the payments made, in order, filled by the wrapped callback.
     */
    private val paid = ArrayList<String>()
    /** The example's offer for the PhonePe wallet. */
    private val walletOffer = CheckoutExample.apiLayer().offers[3]

    /**
     * The offer is set before open() so screens built then see it. The phone is set on the payment
     * params after opening, before any wallet screen opens. A null phone makes the screen start
     * the picker.
     */
    private fun start(offer: OfferInfo? = null, phone: String? = "9876543210") {
        InternalConfig.offerInfo = offer
        activity = open()
        apiLayer.payUPaymentParams!!.phone = phone
        val host = apiLayer.onPaymentResult
        // The host's callback is captured before it is replaced, so it still receives each result.
        apiLayer.onPaymentResult = { paid += it.message; host?.invoke(it) }
    }

    /**
     * Searches every mode's options for the first whose otherParams has that bankCode. The as?
     * cast gives null for options without a map, so those never match.
     */
    private fun option(code: String) = apiLayer.paymentModes.flatMap { it.optionDetail.orEmpty() }
        .first { (it.otherParams as? Map<*, *>)?.get("bankCode") == code }

    /** The api layer asks the host for the eligibility screen, as it does for a wallet that needs a phone. */
    private fun openWallet(option: PaymentOption?, state: PaymentState = PaymentState.MobileEligibility) {
        // Passes a null callback. The state to show comes from the flow state built here.
        apiLayer.updatePaymentState(PaymentModel(option, PaymentFlowState().apply { paymentState = state }), null)
        idle()
        focusPhone()
    }

    /** The screen focuses the phone field; Robolectric's activity reports a focused view only when told. */
    private fun focusPhone() = shadowOf(activity).setCurrentFocus(view(R.id.etPhone))

    /**
     * Reads only the view's own visibility, unlike isShown, so a view counts as shown even inside
     * a hidden parent.
     */
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun enabled(id: Int) = view<View>(id).isEnabled
    private fun shownAmount() = activity.findViewById<TextView>(R.id.tvPayableAmount).text.toString()
    private fun type(text: String) = view<EditText>(R.id.etPhone).setText(text)
    /**
     * Every child of the chip list is itself a TextView.
     */
    private fun chips() = view<RecyclerView>(R.id.list).let { rv -> (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.toString() } }
    private fun keyboardShown() = shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible

    /** Lets the keyboard's 500 ms and Pay's one-second debounce pass. */
    private fun later() = shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))

    private fun tapRow(list: Int, name: String, button: Int? = null) {
        val rv = view<RecyclerView>(list)
        // Rows are matched by exact name. With a button id the click goes to that button in the
        // row, otherwise to the row itself.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvPaymentOptionName).text == name }
        (button?.let { row.findViewById<Button>(it) } ?: row).performClick()
        idle()
    }

    private fun verify(number: String) {
        type(number)
        tap(R.id.tvVerifyNumber)
    }

    private fun pay() {
        // Waits first so Pay's debounce has passed and the tap is not dropped.
        later()
        tap(R.id.btnPay)
    }

    @Test
    fun aUpiIdIsTypedVerifiedAndPaid() {
        start()
        tapRow(R.id.rv_other_options, "UPI")
        tap(R.id.rlHeaderAddNewCard)
        // The ID flow labels both the name and the field as UPI ID, starts empty and keeps Pay
        // disabled.
        assertEquals("UPI ID", text(R.id.tvWalletName))
        assertEquals("UPI ID", text(R.id.tvPhoneNumberLabel))
        assertEquals("", text(R.id.etPhone))
        assertFalse(enabled(R.id.btnPay))

        // An ID with no @ part keeps Verify disabled.
        type("ravi.k")
        assertFalse(enabled(R.id.tvVerifyNumber))
        verify("ravi.k@okhdfc")
        assertTrue(shown(R.id.ivVerified))
        assertFalse(shown(R.id.tvVerifyNumber))
        assertEquals("Verified", text(R.id.tvVerifiedText))
        assertTrue(enabled(R.id.btnPay))

        pay()
        assertEquals(listOf("Payment of 1000.00 by UPI ID not completed"), paid)
        assertEquals("Payment of 1000.00 by UPI ID not completed", snackbarText(activity))
        // The verified ID is written into the UPI option's vpa.
        assertEquals("ravi.k@okhdfc", (option("UPI") as UPIOption).vpa)
    }

    @Test
    fun aPhoneWalletShowsThePaymentsPhoneOpensTheKeyboardAndPaysWithTheNumberTyped() {
        start()
        tapRow(R.id.rv_other_options, "Wallets")
        tapRow(R.id.rvAllBanks, "PhonePe Wallet")
        // The first tap selects the wallet row, and its Proceed opens the phone screen.
        tapRow(R.id.rvAllBanks, "PhonePe Wallet", R.id.btnProceedToPay)
        focusPhone()
        val phone = view<EditText>(R.id.etPhone)
        assertTrue(phone.isFocused)
        assertEquals("Mobile number", text(R.id.tvPhoneNumberLabel))
        // The payment's phone is prefilled with the cursor at its end, 10. The field takes phone
        // input, with one length filter of 10.
        assertEquals("9876543210", phone.text.toString())
        assertEquals(10, phone.selectionStart)
        assertEquals(InputType.TYPE_CLASS_PHONE, phone.inputType)
        assertEquals(10, (phone.filters.single() as InputFilter.LengthFilter).max)
        // The keyboard opens only after the delay.
        assertFalse(keyboardShown())
        later()
        assertTrue(keyboardShown())

        // Nine digits keep Verify disabled. The number then verified and paid replaces the payment
        // params' phone.
        type("912345678")
        assertFalse(enabled(R.id.tvVerifyNumber))
        verify("9123456780")
        pay()
        assertEquals(listOf("Payment of 1000.00 by PhonePe Wallet not completed"), paid)
        assertEquals("9123456780", apiLayer.payUPaymentParams!!.phone)
    }

    @Test
    fun theHintPickerIsAskedWithoutAPhoneCancellingShowsTheKeyboardAndAPickedNumberFillsTheField() {
        start(phone = null)
        openWallet(option("PPEW"))
        // With no phone on the payment, opening the wallet starts the credential picker for a
        // result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", picker.intent.action)
        later()
        assertFalse(keyboardShown())
        // Cancelling the picker opens the keyboard, once the delay has passed.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        later()
        assertTrue(keyboardShown())

        openWallet(option("PPEW"))
        // A picked number with the +91 prefix is filled as its ten digits and enables Verify.
        val answer = Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919123456780").build())
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, answer)
        idle()
        assertEquals("9123456780", text(R.id.etPhone))
        assertTrue(enabled(R.id.tvVerifyNumber))
    }

    @Test
    fun verifyShowsTheErrorOfAWrongNumberOrOneWithoutAnAccountAndOfflineTheNoInternetSnackbar() {
        start()
        openWallet(option("PPEW"))
        verify("9000000001")
        // Both numbers get the same error, in the error colour and with an animation. Verify
        // stays, no tick shows and Pay stays disabled.
        assertEquals("Invalid mobile number", text(R.id.tvVerifiedText))
        verify("1234567890")
        assertEquals("Invalid mobile number", text(R.id.tvVerifiedText))
        assertEquals(ContextCompat.getColor(activity, R.color.payu_color_de350b), view<TextView>(R.id.tvVerifiedText).currentTextColor)
        assertTrue(shadowOf(view<TextView>(R.id.tvVerifiedText)).animations.isNotEmpty())
        assertTrue(shown(R.id.tvVerifyNumber))
        assertFalse(shown(R.id.ivVerified))
        assertFalse(enabled(R.id.btnPay))

        // Offline, Verify shows the no-internet snackbar and does not verify.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        verify("9123456780")
        assertEquals("No internet connection", snackbarText(activity))
        assertFalse(shown(R.id.ivVerified))
    }

    @Test
    fun anOfferThatFitsShowsItsChipAndBadgeIsValidatedAndPaysTheOfferPrice() {
        // Worked number: the example's offer takes 75 off the 1000, so the payment is for 925.
        start(offer = walletOffer)
        openWallet(option("PPEW"))
        // Before verifying, the badge reads Offer and no chip list shows. After verifying, the
        // badge reads Offer applied and one chip appears.
        assertTrue(shown(R.id.tvOfferAppliedView))
        assertEquals("Offer", text(R.id.tvOfferAppliedView))
        assertFalse(shown(R.id.list))

        verify("9123456780")
        assertEquals("Offer applied", text(R.id.tvOfferAppliedView))
        assertEquals(listOf("₹75 off"), chips())
        pay()
        assertEquals(listOf("Payment of 925.00 by PhonePe Wallet not completed"), paid)
    }

    @Test
    fun anOfferThatDoesNotFitIsDroppedAtPayAndTheNextPayIsInFull() {
        // Offer 0 does not fit this wallet, so no badge shows. The first Pay clears
        // InternalConfig.offerInfo and hides the offer row without paying, and the second pays the
        // full 1000.
        start(offer = CheckoutExample.apiLayer().offers[0])
        openWallet(option("PPEW"))
        assertFalse(shown(R.id.tvOfferAppliedView))
        verify("9123456780")
        pay()
        assertEquals(listOf<String>(), paid)
        assertNull(InternalConfig.offerInfo)
        assertFalse(shown(R.id.changeOfferOption))
        pay()
        assertEquals(listOf("Payment of 1000.00 by PhonePe Wallet not completed"), paid)
    }

    @Test
    fun changeOfferOpensTheOffers() {
        start(offer = walletOffer)
        openWallet(option("PPEW"))
        assertEquals("₹75 off", text(R.id.tvOfferTitle))
        assertEquals("On PhonePe Wallet", text(R.id.tvOfferDetails))
        // Change offer opens NetBankingFragment with the offers passed in offersList.
        tap(R.id.changeOfferButton)
        assertTrue(screen() is NetBankingFragment)
        assertNotNull(screen().requireArguments().getParcelableArrayList<OfferInfo>("offersList"))
    }

    @Test
    fun thePhoneCollectScreenShowsItsNameIconGpayMessageNoteAndAutopayTermsAndAMissingOptionsErrorOnPay() {
        start()
        // The note is set before the screen opens and is keyed by UPI.
        apiLayer.config!!.customNoteDetails = mapOf(PaymentType.UPI to "A collect request is sent to this number")
        // The TEZOMNI option is shown as Phone number with the UPI icon, a message row, the UPI
        // note and the autopay consent text.
        openWallet(option("TEZOMNI"))
        assertEquals("Phone number", text(R.id.tvWalletName))
        assertEquals("Phone number", text(R.id.tvFooterWalletName))
        assertEquals(R.drawable.payu_upi, shadowOf(view<ImageView>(R.id.ivWallet).drawable).createdFromResId)
        assertTrue(shown(R.id.rlGpayMessage))
        assertEquals("A collect request is sent to this number", text(R.id.tv_si_summary_title))
        assertEquals("Autopay of ₹1,000.00 every 1 month, from 2026-12-13 to 2027-12-13", text(R.id.tv_consent_text))

        // With a null option, Pay shows the unavailable snackbar and nothing is paid.
        openWallet(null)
        verify("9123456780")
        pay()
        assertEquals("This payment option is unavailable. Please try another one.", snackbarText(activity))
        assertEquals(listOf<String>(), paid)
    }

    @Test
    fun aProceedEventPaysWithThePhoneAsTyped() {
        start()
        openWallet(option("PPEW"))
        type("9123456780")
        // Setting offer validity to true on the shared view model makes the screen pay with the
        // typed phone without any Pay tap.
        shared().updateOfferValidity(true)
        idle()
        assertEquals(listOf("Payment of 1000.00 by PhonePe Wallet not completed"), paid)
        assertEquals("9123456780", apiLayer.payUPaymentParams!!.phone)
    }

    // Rules

    @Test
    fun phoneAndUpiIdRules() {
        // A valid phone has exactly ten digits and no spaces or prefix; the one refused here for a
        // different first digit starts with 5.
        assertTrue(WalletViewModel.isValidPhone("9876543210"))
        listOf("5876543210", "987654321", "98765432101", "98765 4321", "+919876543").forEach { assertFalse(it, WalletViewModel.isValidPhone(it)) }
        // Surrounding spaces are allowed. IDs are refused for a missing or empty part, a
        // one-letter name, a space, a digit in the handle or a second @.
        listOf("ravi.k@okhdfc", "ravi_k-1@ybl", " ab@paytm ").forEach { assertTrue(it, WalletViewModel.isValidVpa(it)) }
        listOf("ravi", "ravi@", "@okhdfc", "r@okhdfc", "ravi k@okhdfc", "ravi@ok1", "ravi@ok@hdfc").forEach { assertFalse(it, WalletViewModel.isValidVpa(it)) }
    }

    @Test
    fun theShownAmountTakesOffAnInstantOffersDiscountButNotACashback() {
        // Worked number: the payment is lowered to 500, and an instant 50 off for the wallet
        // category shows 450.00.
        start(offer = OfferInfo("W50", "₹50 off", null, "INSTANT", DiscountDetails(50.0), categories = arrayListOf("WALLET")))
        apiLayer.payUPaymentParams!!.amount = "500"
        openWallet(option("PPEW"))
        assertEquals("Amount to pay: ₹450.00", shownAmount())
        clearCheckout()

        // The cashback offer leaves the shown amount at 500.00.
        start(offer = CheckoutExample.apiLayer().offers[1])
        apiLayer.payUPaymentParams!!.amount = "500"
        openWallet(option("TEZOMNI"))
        assertEquals("Amount to pay: ₹500.00", shownAmount())
    }
}
