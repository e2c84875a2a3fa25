/*
 * Exercises the add card fragment inside the checkout activity set up by CheckoutTestSupport.
 * start() opens the checkout and records every payment answer in paid while still passing it to
 * the earlier handler. It can select an offer, then reaches the fragment by tapping the Cards row
 * or by opening it with arguments. Tests type into the card, expiry, CVV and name fields and tap
 * buttons and bottom sheets. They check labels, errors, snackbars and the CardOption handed to the
 * payment. A null sheet() means no bottom sheet is open.
 */
package com.payu.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentResult
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.NetBankingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The add card screen, reached from the checkout's Cards row, as a user types and taps. */
@RunWith(RobolectricTestRunner::class)
class AddCardFragmentTest : CheckoutTestSupport() {

    /** The answers of the payments made. */
    private val paid = ArrayList<PaymentResult>()

    /** Opens the checkout (with an offer selected) and taps Cards, or opens the screen with these arguments. */
    private fun start(offer: Int? = null, arguments: Bundle? = null) {
        activity = open()
        val host = apiLayer.onPaymentResult
        // The earlier handler is still called, so the checkout's own handling of the answer, such
        // as its snackbar, goes on as before.
        apiLayer.onPaymentResult = { paid += it; host?.invoke(it) }
        // Offer 0 is the "Flat ₹50 off" HDFC Bank offer the tests expect.
        offer?.let { shared().selectOffer(apiLayer.offers[it]) }
        // Without arguments the fragment is reached as a user would. With them it is opened
        // directly so initiated_from and paymentOption reach it.
        if (arguments == null) tapRow("Cards (Credit/Debit)")
        else shared().openFragment(AddCardFragment().apply { this.arguments = arguments }, null)
        // Idling completes the fragment transaction so its views exist before the test reads them.
        idle()
    }

    /**
     * Returns the topmost open bottom sheet, or null when none is attached.
     */
    private fun sheet() = activity.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().lastOrNull()
    /**
     * isShown is false when the view or any ancestor is hidden.
     */
    private fun shown(id: Int) = view<View>(id).isShown
    private fun payEnabled() = view<View>(R.id.btnPay).isEnabled

    private fun tapRow(name: String) {
        val list = view<RecyclerView>(R.id.rv_other_options)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvPaymentOptionName).text == name }.performClick()
    }

    /**
     * The defaults make a card the tests treat as a valid HDFC Bank credit card expiring 12/99.
     */
    private fun typeCard(number: String = "4111111111111111", expiry: String = "1299", cvv: String = "123") {
        type(R.id.et_add_card, number)
        type(R.id.etExpiry, expiry)
        type(R.id.etCvv, cvv)
    }

    /**
     * Throws if no payment was made or its option is not a CardOption.
     */
    private fun lastOption() = paid.last().paymentModel.paymentOption as CardOption

    @Test
    fun typingACardShowsItsBankGroupsAndLimitsItAndEnablesPayOnlyWhenValid() {
        start()
        // Seventeen digits typed: the field keeps sixteen and groups them by four.
        type(R.id.et_add_card, "41111111111111119")
        assertEquals("4111 1111 1111 1111", text(R.id.et_add_card))
        assertEquals("HDFC Bank Credit Card", text(R.id.tvCardNumberLabel))
        assertFalse(payEnabled())
        // Month typed digit by digit: 1 then 3 would make month 13, which is refused, leaving the
        // field empty.
        type(R.id.etExpiry, "1")
        type(R.id.etExpiry, "3")
        assertEquals("", text(R.id.etExpiry))
        // 0120 is accepted as 01/20 but flagged because that month has passed.
        type(R.id.etExpiry, "0120")
        assertEquals("01/20", text(R.id.etExpiry))
        assertEquals("Invalid expiry date", text(R.id.tvErrorExpiry))
        view<EditText>(R.id.etExpiry).setText("")
        type(R.id.etExpiry, "1299")
        assertFalse(shown(R.id.tvErrorExpiry))
        // A valid expiry moves focus on to the CVV.
        assertTrue(view<EditText>(R.id.etCvv).hasFocus())
        type(R.id.etCvv, "12")
        assertFalse(payEnabled())
        // CVV is capped at three digits, so 12 then 34 keeps 123.
        type(R.id.etCvv, "34")
        assertEquals("123", text(R.id.etCvv))
        assertTrue(payEnabled())

        // A changed last digit fails the card-number checksum, so pay is disabled again.
        view<EditText>(R.id.et_add_card).setText("4111111111111112")
        idle()
        assertEquals("Invalid card number", text(R.id.tvOfferText))
        assertTrue(shown(R.id.tvOfferText))
        assertFalse(payEnabled())
    }

    @Test
    fun payOnlinePaysTheCardAndOfflineShowsNoInternet() {
        start()
        typeCard()
        // The save switch is turned on so Pay does not stop at the save-card nudge.
        tap(R.id.switchSaveCard)
        val network = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val online = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // No active network makes the screen see no internet; the old network info is kept to
        // restore it.
        network.setActiveNetworkInfo(null)
        tap(R.id.btnPay)
        assertEquals("No internet connection", snackbarText(activity))
        assertTrue(paid.isEmpty())

        network.setActiveNetworkInfo(online)
        tap(R.id.btnPay)
        // The payment answer is unsuccessful, so the snackbar says not completed. The test then
        // checks the option that was sent.
        assertEquals("Payment of 1000.00 by HDFC Bank not completed", snackbarText(activity))
        with(lastOption()) {
            assertEquals(PaymentType.CARD, paymentType)
            // Expiry 1299 becomes month "12" and year "2099"; shouldSaveCard is true because the
            // switch was tapped.
            assertEquals(listOf("4111111111111111", "12", "2099", "123", true), listOf(cardNumber, expiryMonth, expiryYear, cvv, shouldSaveCard))
        }
    }

    @Test
    fun payWithAnOfferValidatesItForTheCardFirst() {
        start(offer = 0)
        // This Axis Bank number does not match the HDFC Bank offer.
        type(R.id.et_add_card, "5555555555554444")
        assertEquals("This offer is not applicable on this card", text(R.id.tvOfferText))
        type(R.id.etExpiry, "1299")
        type(R.id.etCvv, "123")
        tap(R.id.switchSaveCard)
        tap(R.id.btnPay)
        // The first Pay stops without paying and hides the change-offer row; the second pays the
        // full 1000.00 without the offer.
        assertTrue(paid.isEmpty())
        assertFalse(shown(R.id.changeOfferOption))
        tap(R.id.btnPay)
        assertEquals("Payment of 1000.00 by Axis Bank not completed", paid.single().message)

        // start() builds a fresh checkout but paid keeps the earlier answer, hence last() below.
        start(offer = 0)
        typeCard()
        assertEquals("Flat ₹50 off", text(R.id.tvOfferText))
        tap(R.id.switchSaveCard)
        tap(R.id.btnPay)
        // With the offer applied, 1000.00 − 50 = 950.00.
        assertEquals("Payment of 950.00 by HDFC Bank not completed", paid.last().message)
    }

    @Test
    fun theSaveCardToggleChangesTheHeadingAndSaysSo() {
        start()
        // Each tap flips the switch, and the heading and snackbar follow its new state.
        tap(R.id.switchSaveCard)
        assertEquals("Add new card", text(R.id.tvAddNewCard))
        assertEquals("This card will be saved", snackbarText(activity))
        tap(R.id.switchSaveCard)
        assertEquals("Enter card details", text(R.id.tvAddNewCard))
        assertEquals("This card will not be saved", snackbarText(activity))
    }

    @Test
    fun payWithoutSavingOffersToSaveFirst() {
        start()
        typeCard()
        // An unsaved card makes Pay open a nudge sheet instead of paying.
        tap(R.id.btnPay)
        assertTrue(paid.isEmpty())
        // Pay now in the sheet closes it and pays with the card saved.
        tap(R.id.btnSaveCardNudgePayNow, sheet()!!.requireView())
        assertNull(sheet())
        assertTrue(lastOption().shouldSaveCard)

        start()
        typeCard()
        tap(R.id.btnPay)
        // Continue without saving closes the sheet and pays with shouldSaveCard false.
        tap(R.id.tvContinueWithoutSaving, sheet()!!.requireView())
        assertNull(sheet())
        assertFalse(lastOption().shouldSaveCard)
    }

    @Test
    fun theNudgeIconExplainsSavingWithABackButton() {
        start()
        // Opened from the icon, the same sheet's button reads Back and only closes it, paying
        // nothing.
        tap(R.id.ivSavedCardNudge)
        val sheet = sheet()!!.requireView()
        assertEquals("Back", text(R.id.btnSaveCardNudgePayNow, sheet))
        assertFalse(view<View>(R.id.tvContinueWithoutSaving, sheet).isShown)
        tap(R.id.btnSaveCardNudgePayNow, sheet)
        assertNull(sheet())
        assertTrue(paid.isEmpty())
    }

    @Test
    fun tooltipsShowOverAnOverlayThatClosesThem() {
        start()
        tap(R.id.ivToolTipExpiry)
        // The tooltip is the latest popup window; a transparent overlay behind it closes it when
        // tapped.
        val tip = shadowOf(activity.application).latestPopupWindow
        assertTrue(tip.isShowing)
        assertTrue((tip.contentView as TextView).text.contains("MM/YY"))
        assertTrue(shown(R.id.transparentView))
        tap(R.id.transparentView)
        assertFalse(tip.isShowing)
        assertFalse(shown(R.id.transparentView))

        tap(R.id.ivToolTipCvv)
        // The CVV tooltip shows an image rather than text.
        assertTrue(shadowOf(activity.application).latestPopupWindow.contentView is ImageView)
        tap(R.id.transparentView)
        assertFalse(shadowOf(activity.application).latestPopupWindow.isShowing)
    }

    @Test
    fun theCameraSaysWhenItCannotScan() {
        start()
        // The test device has no camera, so the scan icon only shows a toast.
        tap(R.id.iv_camera_image)
        assertEquals("No camera is available to scan the card", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emiPaysInTheChosenTenure() {
        start()
        type(R.id.et_add_card, "5555555555554444")
        // The EMI switch stays hidden for the Axis Bank card and appears once the HDFC Bank card
        // is typed.
        assertFalse(shown(R.id.switchEmiLayout))
        view<EditText>(R.id.et_add_card).setText("")
        typeCard()
        tap(R.id.switchEmiLayout)
        assertTrue(shown(R.id.rlEmiInstallment))
        // With EMI on but no tenure chosen, Pay is disabled.
        assertFalse(payEnabled())
        tap(R.id.rlEmiInstallment)
        val sheet = sheet()!!.requireView()
        assertEquals("Pay ₹1,000.00", text(R.id.tvAmount, sheet))
        val tenures = view<RecyclerView>(R.id.rvEmiTenures, sheet)
        assertEquals(listOf("3 months", "6 months", "9 months"),
            (0 until tenures.childCount).map { text(R.id.tvEmiTenureMonths, tenures.getChildAt(it)) })
        // The second row is the 6 months tenure; choosing it closes the sheet.
        tenures.getChildAt(1).performClick()
        idle()
        assertNull(sheet())
        assertEquals("₹173.54 × 6 months", text(R.id.tvSelectInstallment))
        assertEquals("Interest of ₹41.23 charged by the bank", text(R.id.tvEmiInterest))
        tap(R.id.switchSaveCard)
        tap(R.id.btnPay)
        with(lastOption() as EMIOption) {
            // The payment goes as an EMIOption carrying the 6 months tenure and the typed card.
            assertEquals(listOf<Any?>(PaymentType.EMI, 6, "4111111111111111", true), listOf(paymentType, months, cardNumber, shouldSaveCard))
        }
    }

    @Test
    fun theOfferRowShowsTheOfferAndChangesIt() {
        start(offer = 0)
        assertTrue(shown(R.id.changeOfferOption))
        assertEquals("Flat ₹50 off", text(R.id.tvOfferTitle))
        assertEquals("On HDFC Bank cards and net banking", text(R.id.tvOfferDetails))
        // Change offer leaves the card screen for net banking.
        tap(R.id.changeOfferButton)
        assertTrue(screen() is NetBankingFragment)
    }

    @Test
    fun aCardOfABankThatIsDownSaysSoUntilAnotherCard() {
        start()
        // This number's bank is reported down; the message stays until another bank's card is
        // typed.
        type(R.id.et_add_card, "4012888888881881")
        assertEquals("This bank is down right now", text(R.id.tvOfferText))
        assertTrue(shown(R.id.tvOfferText))
        view<EditText>(R.id.et_add_card).setText("")
        type(R.id.et_add_card, "5555555555554444")
        assertFalse(shown(R.id.tvOfferText))
    }

    @Test
    fun aSodexoCardAsksTheNameShowsTheNoteAndIsSaved() {
        // initiated_from "Sodexo" shows the name field and the note, and hides the save switch,
        // yet the card is sent with shouldSaveCard true.
        start(arguments = Bundle().apply { putString("initiated_from", "Sodexo") })
        assertTrue(shown(R.id.llNameOnCard))
        assertEquals("Sodexo meal cards pay for food and groceries only", text(R.id.tv_si_summary_title))
        assertFalse(shown(R.id.rlSwitchSaveCard))
        typeCard(number = "6375123456789019")
        assertFalse(payEnabled())
        // Pay is enabled only once the name on card is filled.
        type(R.id.etNameOnCard, "Asha Rao")
        assertTrue(payEnabled())
        tap(R.id.btnPay)
        with(lastOption() as SodexoCardOption) {
            assertEquals(listOf<Any?>(PaymentType.SODEXO, "Asha Rao", true), listOf(paymentType, nameOnCard, shouldSaveCard))
        }
    }

    @Test
    fun aGlobalVaultCardTakesTheLeadingDigitsBeforeTheSavedOnes() {
        // GlobalVault with a saved card whose token holds the last four digits hides the normal
        // card field, so only the leading digits are typed.
        start(arguments = Bundle().apply {
            putString("initiated_from", "GlobalVault")
            putParcelable("paymentOption", SavedCardOption().apply { cardToken = "1111" })
        })
        assertFalse(shown(R.id.et_add_card))
        assertEquals("1111", text(R.id.last4digitCards))
        // Thirteen digits typed, twelve kept and grouped by four. Joined with the saved 1111, they
        // give 4111111111111111.
        type(R.id.etAddCardGv, "4111111111119")
        assertEquals("4111 1111 1111", text(R.id.etAddCardGv))
        type(R.id.etExpiry, "1299")
        type(R.id.etCvv, "123")
        tap(R.id.btnPay)
        assertEquals("4111111111111111", lastOption().cardNumber)
    }

    @Test
    fun aGlobalVaultCardWithAnOfferIsCheckedByItsWholeNumber() {
        start(offer = 0, arguments = Bundle().apply {
            putString("initiated_from", "GlobalVault")
            putParcelable("paymentOption", SavedCardOption().apply { cardToken = "1111" })
        })
        // The offer is checked against the leading digits plus the saved 1111, an HDFC Bank
        // number, so 950.00 is paid.
        type(R.id.etAddCardGv, "411111111111")
        type(R.id.etExpiry, "1299")
        type(R.id.etCvv, "123")
        tap(R.id.btnPay)
        assertEquals("Payment of 950.00 by HDFC Bank not completed", paid.single().message)
    }

    @Test
    fun pastingMovesTheCursorToTheEnd() {
        start()
        val field = view<MonitoringEditText>(R.id.et_add_card)
        // With the cursor moved to 0, pasting 41 before 4111 gives 414111. That shows as "4141
        // 11", with the cursor at the end: six digits plus one space is 7.
        type(R.id.et_add_card, "4111")
        field.setSelection(0)
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("card", "41"))
        field.onTextContextMenuItem(android.R.id.paste)
        assertEquals("4141 11", text(R.id.et_add_card))
        assertEquals(7, field.selectionStart)
    }

    @Test
    fun aBankWithoutTenuresShowsThePaymentOptionError() {
        start()
        // Empties HDFC's EMI tenure list before typing, so detecting the HDFC Bank card finds no
        // tenures.
        apiLayer.paymentModes.first { it.type == PaymentType.EMI }.optionDetail!!.flatMap { it.optionList!! }
            .first { (it.otherParams as Map<*, *>)["bankCode"] == "HDFC" }.optionList = ArrayList<PaymentOption>()
        type(R.id.et_add_card, "4111111111111111")
        assertEquals("This payment option is unavailable. Please try another one.", snackbarText(activity))
        // The EMI switch row stays hidden when the bank has no tenures.
        assertFalse(shown(R.id.rlSwitchEmi))
    }
}
