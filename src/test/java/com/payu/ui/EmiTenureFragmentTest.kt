/*
 * Drives the EMI tenure screen through the real checkout under Robolectric. Each test opens the
 * example payment, taps EMI, an EMI kind and a bank, then types into the form that kind's
 * eligibility state selects. Along the way it checks focus, validation, enabling of the
 * installment row and Pay button, tenure pricing, offers, and the save-card sheets. Payments are
 * recorded by wrapping the api layer's result callback, so assertions read the last `EMIOption`
 * sent. Bottom sheets are found among the activity's fragments, and a null sheet is the proof that
 * one was dismissed.
 */
package com.payu.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentResult
import com.payu.base.models.PaymentType
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.view.fragments.NetBankingFragment
import com.payu.ui.viewmodel.TenureViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The EMI tenure screen, reached from the checkout (EMI, a kind of EMI, a bank) as a user taps and types. */
@RunWith(RobolectricTestRunner::class)
class EmiTenureFragmentTest : CheckoutTestSupport() {

    /** The answers of the payments made. */
    private val paid = ArrayList<PaymentResult>()

    /** Opens the checkout (with a note for EMI) and taps EMI, the kind of EMI and the bank. */
    private fun start(kind: String, bank: String, note: String? = null) {
        // `open()` replaces `apiLayer`, so the callback wrapping and note setting must come after
        // it.
        activity = open()
        val host = apiLayer.onPaymentResult
        // The host's handler still runs after recording, and it produces the "not completed"
        // snackbar the assertions read.
        apiLayer.onPaymentResult = { paid += it; host?.invoke(it) }
        // The note is set before EMI is tapped, so the EMI screen finds it when it is built.
        note?.let { apiLayer.config?.customNoteDetails = mapOf(PaymentType.EMI to it) }
        tapRow(R.id.rv_other_options, "EMI")
        tapRow(R.id.rvAllBanks, kind)
        tapRow(R.id.rvAllBanks, bank)
        assertTrue(screen() is EmiTenureFragment)
    }

    /**
     * Only fragments still attached count, and the last one wins when sheets are stacked.
     */
    private fun sheet() = activity.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().lastOrNull()
    private fun shown(id: Int, root: View = screen().requireView()) = view<View>(id, root).isShown
    private fun enabled(id: Int) = view<View>(id).isEnabled

    /**
     * Only laid-out child rows are searched. `first` throws if no visible row has that exact name,
     * which fails the test at the tap.
     */
    private fun tapRow(list: Int, name: String) {
        val rows = view<RecyclerView>(list)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvPaymentOptionName).text == name }.performClick()
        idle()
    }

    private fun clear(id: Int) {
        // This sets the whole text at once, unlike `type`, which appends key by key.
        view<EditText>(id).setText("")
        idle()
    }

    private fun typeCard(number: String = "4111111111111111") {
        type(R.id.et_add_card, number)
        type(R.id.etExpiry, "1299")
        type(R.id.etCvv, "123")
    }

    /** The tenure sheet's rows: months and the amount a month. */
    private fun tenures(): List<String> {
        // The sheet must already be open, or the `!!` throws.
        val list = view<RecyclerView>(R.id.rvEmiTenures, sheet()!!.requireView())
        return (0 until list.childCount).map { text(R.id.tvEmiTenureMonths, list.getChildAt(it)) + " " + text(R.id.tvEmiTenureAmount, list.getChildAt(it)) }
    }

    /** Opens the tenure sheet (unless it is open) and picks the tenure of that many months. */
    private fun choose(months: Int) {
        // Opening the sheet needs the installment row enabled, or the tap does nothing and
        // `sheet()!!` throws.
        if (sheet() == null) tap(R.id.rlEmiInstallment)
        val list = view<RecyclerView>(R.id.rvEmiTenures, sheet()!!.requireView())
        (0 until list.childCount).map { list.getChildAt(it) }.first { text(R.id.tvEmiTenureMonths, it) == "$months months" }.performClick()
        idle()
    }

    /**
     * The cast holds because every payment here comes from the EMI screen.
     */
    private fun lastOption() = paid.last().paymentModel.paymentOption as EMIOption

    private fun assertPaid(bank: String, months: Int) {
        // The amount in the message is the total charged, not the principal.
        assertEquals("Payment of 1000.00 by $bank not completed", snackbarText(activity))
        assertEquals(listOf<Any?>(PaymentType.EMI, bank, months), lastOption().run { listOf(paymentType, bankName, months) })
    }

    @Test
    fun theCardFormTakesTheWholeCardThenATenureAndPays() {
        start("Credit Card EMI", "HDFC Bank")
        assertFalse(enabled(R.id.rlEmiInstallment))
        type(R.id.et_add_card, "4111111111111111")
        type(R.id.etExpiry, "1299")
        assertFalse(enabled(R.id.rlEmiInstallment))
        type(R.id.etCvv, "123")
        // Typed digits are reformatted: spaces every four digits and a slash after the month.
        assertEquals(listOf("4111 1111 1111 1111", "12/99"), listOf(text(R.id.et_add_card), text(R.id.etExpiry)))
        assertTrue(enabled(R.id.rlEmiInstallment))
        assertFalse(enabled(R.id.btnPay))
        choose(3)
        tap(R.id.switchSaveCard)
        tap(R.id.btnPay)
        assertPaid("HDFC Bank", 3)
        // The two digit year 99 is sent as 2099. `shouldSaveCard` is true because the switch was
        // tapped, and that also means no save nudge appears before paying.
        assertEquals(listOf<Any?>("4111111111111111", "12", "2099", "123", true),
            lastOption().run { listOf(cardNumber, expiryMonth, expiryYear, cvv, shouldSaveCard) })
    }

    @Test
    fun theCardNumberFormTakesTheNumberAlone() {
        start("Debit Card EMI", "Axis Debit")
        assertTrue(view<EditText>(R.id.et_add_card).hasFocus())
        // Luhn fails here, so the error is shown and the installment row stays disabled.
        type(R.id.et_add_card, "4111111111111112")
        assertEquals("Invalid card number", text(R.id.tvOfferText))
        assertFalse(enabled(R.id.rlEmiInstallment))
        clear(R.id.et_add_card)
        type(R.id.et_add_card, "4111111111111111")
        assertTrue(enabled(R.id.rlEmiInstallment))
        choose(6)
        tap(R.id.btnPay)
        assertPaid("Axis Debit", 6)
        assertEquals("4111111111111111", lastOption().cardNumber)
    }

    @Test
    fun theMobileAndPanFormTakesTheNumberThenThePan() {
        start("Cardless EMI", "ZestMoney")
        assertFalse(enabled(R.id.rlEmiInstallment))
        type(R.id.etPanNumber, "ABCDE1234F")
        assertTrue(enabled(R.id.rlEmiInstallment))
        choose(9)
        tap(R.id.btnPay)
        // 1099.00 is the 1000.00 amount plus the 99.00 processing fee of the 9 month tenure.
        assertEquals("Payment of 1099.00 by ZestMoney not completed", snackbarText(activity))
        assertEquals("ABCDE1234F", (lastOption().otherParams as Map<*, *>)["panNumber"])
        // The prefilled number was left alone, so the payment params keep it.
        assertEquals("9876543210", apiLayer.payUPaymentParams?.phone)
    }

    @Test
    fun theCardNumberAndMobileFormTakesBoth() {
        start("Pay Later EMI", "SBI Pay Later")
        clear(R.id.etMobileNumber)
        type(R.id.et_add_card, "4111111111111111")
        assertFalse(enabled(R.id.rlEmiInstallment))
        type(R.id.etMobileNumber, "9123456789")
        assertTrue(enabled(R.id.rlEmiInstallment))
        choose(3)
        tap(R.id.btnPay)
        assertPaid("SBI Pay Later", 3)
        // The typed number replaces the phone in the shared payment params.
        assertEquals("9123456789", apiLayer.payUPaymentParams?.phone)
    }

    @Test
    fun theCardAndMobileFormTakesTheCardAndTheNumber() {
        start("Card and Mobile EMI", "RBL Bank")
        typeCard()
        assertTrue(enabled(R.id.rlEmiInstallment))
        clear(R.id.etMobileNumber)
        assertFalse(enabled(R.id.rlEmiInstallment))
        type(R.id.etMobileNumber, "9876543210")
        choose(6)
        tap(R.id.switchSaveCard)
        tap(R.id.btnPay)
        assertPaid("RBL Bank", 6)
        assertEquals("123", lastOption().cvv)
    }

    @Test
    fun theMobileNumberIsPrefilledLabelledAndChecked() {
        start("Cardless EMI", "ZestMoney")
        assertEquals("9876543210", text(R.id.etMobileNumber))
        assertEquals("Mobile number registered with ZestMoney", text(R.id.tvMobileNumberLabel))
        assertFalse(shown(R.id.pbMobileNumber))
        assertTrue(enabled(R.id.etPanNumber))
        clear(R.id.etMobileNumber)
        // While typing, a partial number only locks the PAN field. The error appears only once the
        // field loses focus.
        type(R.id.etMobileNumber, "98765")
        assertFalse(shown(R.id.layoutVerifyError))
        assertFalse(enabled(R.id.etPanNumber))
        view<EditText>(R.id.etMobileNumber).clearFocus()
        idle()
        assertEquals("Invalid mobile number", text(R.id.tvVerifyError))
        assertTrue(shown(R.id.layoutVerifyError))
        // Appending the rest restores the known number 9876543210, which clears the error and
        // unlocks the PAN.
        type(R.id.etMobileNumber, "43210")
        assertFalse(shown(R.id.layoutVerifyError))
        assertTrue(enabled(R.id.etPanNumber))
        clear(R.id.etMobileNumber)
        type(R.id.etMobileNumber, "1234567890")
        // Ten digits alone do not pass: this number still shows the error.
        assertTrue(shown(R.id.layoutVerifyError))
    }

    @Test
    fun thePanIsCheckedOnTypingAndOnLeaving() {
        start("Cardless EMI", "ZestMoney")
        val pan = view<EditText>(R.id.etPanNumber)
        fun stroke() = shadowOf(view<View>(R.id.rlPanNumber).background as GradientDrawable).strokeColor
        pan.requestFocus()
        type(R.id.etPanNumber, "ABCDE1234")
        assertFalse(shown(R.id.tvPanNumberError))
        // A valid prefix draws no error and keeps the stroke in the configured primary color while
        // focused.
        assertEquals(Color.parseColor("#2E7D32"), stroke())
        type(R.id.etPanNumber, "5")
        assertEquals("Invalid PAN number", text(R.id.tvPanNumberError))
        assertTrue(shown(R.id.tvPanNumberError))
        view<EditText>(R.id.etMobileNumber).requestFocus()
        idle()
        // Leaving the field with an invalid PAN turns the stroke red, and refocusing hides the
        // message.
        assertEquals(activity.getColor(R.color.payu_color_de350b), stroke())
        pan.requestFocus()
        idle()
        assertFalse(shown(R.id.tvPanNumberError))
        clear(R.id.etPanNumber)
        type(R.id.etPanNumber, "abcde1234f")
        view<EditText>(R.id.etMobileNumber).requestFocus()
        idle()
        assertFalse(shown(R.id.tvPanNumberError))
        // Lowercase input passes, and the field returns to its unfocused stroke color.
        assertEquals(activity.getColor(R.color.payu_color_338f9dbd), stroke())
        assertTrue(enabled(R.id.rlEmiInstallment))
    }

    @Test
    fun theTenureSheetListsTheBanksTenuresAndTheChoiceShows() {
        start("Credit Card EMI", "HDFC Bank")
        assertFalse(enabled(R.id.rlEmiInstallment))
        // The disabled installment row is drawn at half alpha.
        assertEquals(0.5f, view<View>(R.id.rlEmiInstallment).alpha)
        typeCard()
        assertTrue(enabled(R.id.rlEmiInstallment))
        assertEquals(1f, view<View>(R.id.rlEmiInstallment).alpha)
        assertEquals("Select installment", text(R.id.tvSelectInstallment))
        tap(R.id.rlEmiInstallment)
        // These follow P·r(1+r)^n/((1+r)^n−1). For 3 months at 13%, r = 0.13/12 ≈ 0.010833 and
        // (1+r)^3 ≈ 1.032854, giving 1000 × 0.010833 × 1.032854 / 0.032854 ≈ 340.58.
        assertEquals(listOf("3 months ₹340.58", "6 months ₹173.54", "9 months ₹118.17"), tenures())
        choose(6)
        assertNull(sheet())
        assertEquals("₹173.54 × 6 months", text(R.id.tvSelectInstallment))
        // 6 × 173.54 would be 1041.24. The 41.23 comes from the unrounded installment, about
        // 173.538, times 6, minus 1000.
        assertEquals("Interest of ₹41.23 charged by the bank", text(R.id.tvEmiInterest))
        assertTrue(shown(R.id.tvEmiInterest))
    }

    @Test
    fun theSummaryFeeNoteAndFooterRowsShow() {
        start("Credit Card EMI", "HDFC Bank", note = "Your card is charged each month")
        assertEquals("Your card is charged each month", text(R.id.tv_si_summary_title))
        assertTrue(shown(R.id.tv_si_summary_title_layout))
        assertEquals("HDFC Bank", text(R.id.tvFooterEmiName))
        assertEquals(R.drawable.payu_emi, shadowOf(view<ImageView>(R.id.ivEmiIcon).drawable).createdFromResId)
        assertFalse(shown(R.id.emiSummary))
        typeCard()
        choose(9)
        val summary = view<View>(R.id.emiSummary)
        val fee = view<View>(R.id.emiSummaryProcessingFee)
        // 9 × 118.17 = 1063.53. The 99.00 fee is shown in its own row.
        assertEquals("Total of ₹1,063.53 in 9 installments", text(R.id.tv_emi_summary_title, summary))
        assertEquals("Processing fee of ₹99.00", text(R.id.tv_emi_summary_title, fee))
        assertTrue(summary.isShown && fee.isShown)
        choose(3)
        // 3 × 340.58 = 1021.74. The fee row hides because only the 9 month tenure has a fee.
        assertEquals("Total of ₹1,021.74 in 3 installments", text(R.id.tv_emi_summary_title, summary))
        assertFalse(fee.isShown)
    }

    @Test
    fun aNoCostEmiOfferSelectedByTheCallingAppIsShownPricedAndChanged() {
        // A fresh layer's third offer is the no cost EMI offer, set as if the calling app had
        // picked it.
        InternalConfig.offerInfo = CheckoutExample.apiLayer().offers[2]
        start("Credit Card EMI", "HDFC Bank")
        assertEquals("No cost EMI", text(R.id.tvOfferTitle))
        assertEquals("On HDFC Bank credit card EMI", text(R.id.tvOfferDetails))
        assertTrue(shown(R.id.changeOfferOption))
        typeCard()
        tap(R.id.rlEmiInstallment)
        // With no cost EMI each installment is 1000 divided by the months, for example 1000 / 3 ≈
        // 333.33.
        assertEquals(listOf("3 months ₹333.33", "6 months ₹166.67", "9 months ₹111.11"), tenures())
        choose(3)
        // 1000 / 1.02174 ≈ 978.72 is the principal whose 3 month interest totals 1000, so 1000 −
        // 978.72 = 21.28 is waived.
        assertEquals("No cost EMI: interest of ₹21.28 waived", text(R.id.tvEmiInterest))
        assertEquals("Total of ₹1,000.00 in 3 installments", text(R.id.tv_emi_summary_title, view(R.id.emiSummary)))
        tap(R.id.btnPay)
        // The switch was not tapped, so Pay first shows the save-card sheet.
        tap(R.id.tvContinueWithoutSaving, sheet()!!.requireView())
        assertPaid("HDFC Bank", 3)

        // Picking a non-EMI offer brings back the interest-bearing prices and clears the chosen
        // tenure.
        tap(R.id.changeOfferButton)
        tapRow(R.id.rvAllBanks, "₹100 cashback")
        assertTrue(screen() is EmiTenureFragment)
        assertEquals("₹100 cashback", text(R.id.tvOfferTitle))
        assertEquals("Please revisit the EMI tenure", snackbarText(activity))
        assertNull(sheet())
        tap(R.id.rlEmiInstallment)
        assertEquals(listOf("3 months ₹340.58", "6 months ₹173.54", "9 months ₹118.17"), tenures())
        choose(6)
        assertNull(sheet())
    }

    @Test
    fun leavingTheScreenForTheOffersLetsGoOfItsViews() {
        InternalConfig.offerInfo = CheckoutExample.apiLayer().offers[2]
        start("Card and Mobile EMI", "RBL Bank")
        // The fragment-scoped view model is captured before the screen is left, so it can be
        // inspected afterwards.
        val tenure = ViewModelProvider(screen())[TenureViewModel::class.java]
        tap(R.id.changeOfferButton)
        assertTrue(screen() is NetBankingFragment)
        val observed = tenure.run { listOf(bottomSheetLayout, emiTenureList, dismissBottomSheet, emiTenureDisabled, cardNumberError, expiryError, verifyErrorMessage, mobileNumberLabel) }
        // Every listed LiveData must have lost its observers once the view is gone.
        assertEquals(emptyList<Any>(), observed.filter { it.hasObservers() })
    }

    @Test
    fun payIsEnabledByTheTenureAndAsksToSaveTheCardFirst() {
        start("Credit Card EMI", "HDFC Bank")
        typeCard()
        // A complete card is not enough: Pay waits for a tenure.
        assertFalse(enabled(R.id.btnPay))
        choose(3)
        assertTrue(enabled(R.id.btnPay))
        tap(R.id.btnPay)
        val nudge = sheet()!!.requireView()
        assertEquals("Save card and pay", text(R.id.btnSaveCardNudgePayNow, nudge))
        tap(R.id.tvContinueWithoutSaving, nudge)
        assertNull(sheet())
        assertPaid("HDFC Bank", 3)
        // Continuing without saving pays with `shouldSaveCard` false. Paying again through the
        // sheet's main button saves the card.
        assertFalse(lastOption().shouldSaveCard)
        tap(R.id.btnPay)
        tap(R.id.btnSaveCardNudgePayNow, sheet()!!.requireView())
        assertNull(sheet())
        assertEquals(2, paid.size)
        assertTrue(lastOption().shouldSaveCard)

        // The info icon reuses the nudge sheet as a plain explanation. Its button only closes it,
        // so no third payment is made.
        tap(R.id.ivSavedCardNudge)
        val info = sheet()!!.requireView()
        assertEquals("Back", text(R.id.btnSaveCardNudgePayNow, info))
        assertFalse(shown(R.id.tvContinueWithoutSaving, info))
        tap(R.id.btnSaveCardNudgePayNow, info)
        assertNull(sheet())
        assertEquals(2, paid.size)
    }

    @Test
    fun theSaveSwitchSaysWhetherTheCardWillBeSaved() {
        start("Card and Mobile EMI", "IDFC First")
        assertTrue(shown(R.id.rlSwitchSaveCard))
        tap(R.id.switchSaveCard)
        // Each switch tap reports the new state in a snackbar.
        assertEquals("This card will be saved", snackbarText(activity))
        tap(R.id.switchSaveCard)
        assertEquals("This card will not be saved", snackbarText(activity))
    }

    @Test
    fun newPricesAskToRevisitTheTenureAndTheSheetHidesTheKeyboard() {
        start("Pay Later EMI", "Kotak Pay Later")
        type(R.id.et_add_card, "4111111111111111")
        val keyboard = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        view<EditText>(R.id.etMobileNumber).requestFocus()
        ViewUtils.showSoftKeyboard(view<EditText>(R.id.etMobileNumber))
        assertTrue(keyboard.isSoftInputVisible)
        choose(3)
        // Choosing a tenure hides the soft keyboard.
        assertFalse(keyboard.isSoftInputVisible)
        assertTrue(enabled(R.id.btnPay))
        clear(R.id.etMobileNumber)
        type(R.id.etMobileNumber, "9123456789")
        // Editing the mobile number after a tenure was chosen clears the choice and disables Pay
        // again.
        assertEquals("Please revisit the EMI tenure", snackbarText(activity))
        assertEquals("Select installment", text(R.id.tvSelectInstallment))
        assertFalse(enabled(R.id.btnPay))
    }
}
