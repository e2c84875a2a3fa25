/*
 * Runs the whole checkout activity under Robolectric on the example api layer and checks the
 * options screen. It covers the other-options list, the quick-option rows for saved options and
 * closed-loop wallets, the offer row, the stored vault phone and its sheets, and the
 * standing-instruction summary. start builds each test's layer and lets the test change it before
 * the activity is created. Tests then click views and read texts, the current screen and the
 * snackbar. Rows are found by their visible name, which comes from one of two text views depending
 * on the row kind. Sheets are looked up among both the activity's fragments and the screen's child
 * fragments.
 */
package com.payu.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.StandInApiLayer
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.view.fragments.SavedCardsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The checkout's options screen and its quick option rows, as a user taps them. */
@RunWith(RobolectricTestRunner::class)
class PaymentOptionFragmentTest : CheckoutTestSupport() {


    /** Opens the checkout with the example payment, changed first as a test needs. */
    private fun start(change: StandInApiLayer.() -> Unit = {}) {
        // The change runs on a fresh example layer before it is installed and before the activity
        // is built, so the screen reads the changed data when it is created.
        apiLayer = CheckoutExample.apiLayer().apply(change)
        SdkUiInitializer.apiLayer = apiLayer
        activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        idle()
    }

    /**
     * Looks in the current screen's root by default; views inside a sheet pass the sheet as root.
     */
    private fun shown(id: Int, root: View = screen().requireView()) = view<View>(id, root).isShown
    /**
     * A sheet may be added by the activity or by the screen, so both fragment lists are joined.
     * last takes the final sheet in that joined order and throws when no sheet is open.
     */
    private fun sheet() = (activity.supportFragmentManager.fragments + screen().childFragmentManager.fragments)
        .filterIsInstance<RoundedCornerBottomSheet>().last().requireView()
    private fun tap(v: View) {
        v.performClick()
        idle()
    }

    private fun rows(list: Int = R.id.rv_quick_options) = view<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Closed-loop wallet rows have no tvPaymentOptionName and show their name in tvWalletName.
     */
    private fun name(row: View) = (row.findViewById<TextView>(R.id.tvPaymentOptionName) ?: row.findViewById(R.id.tvWalletName)).text.toString()
    private fun names(list: Int = R.id.rv_quick_options) = rows(list).map { name(it) }
    private fun row(name: String, list: Int = R.id.rv_quick_options) = rows(list).first { name(it) == name }
    /**
     * These two helpers depend on the example's quickOptions order: the wallet is at index 2 and
     * the SodexoCardOption at index 1. Inserting or removing at the front shifts both.
     */
    private fun clw() = apiLayer.quickOptions[2].optionDetail!![0] as SodexoCardOption
    private fun sodexo() = apiLayer.quickOptions[1].optionDetail!![0] as SodexoCardOption
    /**
     * commit writes at once, so the token and phone are stored before start builds the screen that
     * reads them.
     */
    private fun storeGvSession() = RuntimeEnvironment.getApplication().getSharedPreferences("payu_global_vault", Context.MODE_PRIVATE).edit()
        .putString("gv_user_token", "token").putString("gv_phone", "9876543210").commit()

    // PaymentOptionFragment jobs

    @Test
    fun theCheckoutListsTheOtherOptionsAndClosesWithoutAny() {
        start()
        // Five other options are listed. With no api layer installed, a newly built checkout
        // finishes straight away.
        assertEquals(listOf("Cards (Credit/Debit)", "Net Banking", "UPI", "Wallets", "EMI"), names(R.id.rv_other_options))
        SdkUiInitializer.apiLayer = null
        assertTrue(Robolectric.buildActivity(CheckoutActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun tappingAnOtherOptionOpensItsScreenAndBackReturns() {
        start()
        // Each other option opens its own screen, and back returns to the options screen so the
        // next row can be tapped.
        tap(row("Net Banking", R.id.rv_other_options))
        assertEquals("NetBankingFragment", screen()::class.simpleName)
        assertEquals("SBI", names(R.id.rvAllBanks).first())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        tap(row("EMI", R.id.rv_other_options))
        assertEquals(listOf("Credit Card EMI", "Debit Card EMI", "Cardless EMI", "Pay Later EMI", "Card and Mobile EMI"), names(R.id.rvAllBanks))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        tap(row("Cards (Credit/Debit)", R.id.rv_other_options))
        assertTrue(screen() is AddCardFragment)
    }

    @Test
    fun quickOptionsShowTwoThenAllThenTwo() {
        start()
        // Two quick rows show at first. View all shows all four and turns into View less, which
        // goes back to two.
        assertEquals(listOf("HDFC Bank", "ICICI Bank"), names())
        tap(view(R.id.tvViewAll))
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "Sodexo", "Closed loop wallet"), names())
        assertEquals("View less", text(R.id.tvViewAll))
        tap(view(R.id.tvViewAll))
        assertEquals(listOf("HDFC Bank", "ICICI Bank"), names())
    }

    @Test
    fun aRecommendedOptionShowsInTheStripAndOpensItsList() {
        start()
        // The recommended strip holds one option, and tapping it opens that option's app list.
        assertTrue(shown(R.id.inrecommendedoption))
        assertEquals(listOf("UPI"), names(R.id.rvrecommendedoptions))
        tap(row("UPI", R.id.rvrecommendedoptions))
        assertEquals(listOf("PhonePe", "Paytm"), names(R.id.rvAllBanks))
    }

    @Test
    fun theOfferRowShowsTheOfferAndChangeOfferListsTheOffers() {
        // The offer is set globally before start, so the offer row shows it as the screen is
        // built.
        InternalConfig.offerInfo = CheckoutExample.apiLayer().offers[0]
        start()
        assertEquals("Flat ₹50 off", text(R.id.tvOfferTitle))
        assertEquals("On HDFC Bank cards and net banking", text(R.id.tvOfferDetails))
        tap(view(R.id.changeOfferButton))
        assertEquals(listOf("Flat ₹50 off", "₹100 cashback", "No cost EMI", "₹75 off"), names(R.id.rvAllBanks))
    }

    @Test
    fun theGvInfoIconOpensTheInfoSheet() {
        storeGvSession()
        // With a stored vault session and the first quick option removed, the unlock result reads
        // No saved options. Its info icon opens a sheet whose root is the text view.
        start { quickOptions.removeAt(0) }
        assertEquals("No saved options", text(R.id.tvUnlockSavedOptionsResult))
        assertTrue(shown(R.id.tvUnlockSavedOptionsResult))
        tap(view(R.id.tvGvUnlockSavedOptionsResultInfo))
        assertEquals(activity.getString(R.string.payu_gv_info), (sheet() as TextView).text)
    }

    @Test
    fun theStoredGvPhoneOpensTheSettingsSheetWhoseLogOutEndsTheSession() {
        storeGvSession()
        start()
        // The stored phone is shown, and tapping it opens the settings sheet. Logging out clears
        // the stored token, hides the phone layout and leaves only the two wallet rows.
        assertEquals("9876543210", text(R.id.tvGlobalVaultPhoneNumber))
        assertTrue(shown(R.id.tvGlobalVaultPhoneNumber))
        tap(view(R.id.tvGlobalVaultPhoneNumber))
        assertEquals("token", com.payu.ui.model.utils.Utils.getGlobalVaultStoredUserToken(activity).first)
        tap(view(R.id.btnGvLogout, sheet()))
        assertNull(com.payu.ui.model.utils.Utils.getGlobalVaultStoredUserToken(activity).first)
        assertFalse(shown(R.id.phonesettinglayout))
        assertEquals(listOf("Sodexo", "Closed loop wallet"), names())
    }

    @Test
    fun manageCardsInTheGvSettingsSheetListsEverySavedOptionOnce() {
        storeGvSession()
        start()
        tap(view(R.id.ivGvSettings))
        tap(view(R.id.btnManageCards, sheet()))
        assertTrue(screen() is SavedCardsFragment)
        // Manage cards opens the saved-cards screen, whose root view is the list itself. It shows
        // each of the four saved options once, and back returns to the options screen.
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "Sodexo", "Closed loop wallet"), (screen().requireView() as RecyclerView).let { rv ->
            (0 until rv.childCount).map { name(rv.getChildAt(it)) } })
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen() is PaymentOptionFragment)
    }

    @Test
    fun theStandingInstructionsSummaryShowsOnlyForOne() {
        start()
        assertTrue(shown(R.id.tv_si_summary_title))
        // The summary is built from the example's standing-instruction params. The second start in
        // this test nulls them, and the summary is hidden.
        assertEquals("Autopay of ₹1,000.00 every 1 month, from 2026-12-13 to 2027-12-13", text(R.id.tv_si_summary_title))
        start { payUPaymentParams!!.payUSIParams = null }
        assertFalse(shown(R.id.tv_si_summary_title))
    }

    @Test
    fun aLowClosedLoopBalanceLoadsTheShortfallAndPays() {
        start()
        tap(view(R.id.tvViewAll))
        val row = row("Closed loop wallet")
        // Worked number: a balance of 400 against 1000 leaves 600 to load, which the sheet
        // prefills. The 700 typed instead is what reaches loadAmount, and the payment is still for
        // 1000.
        assertEquals("Balance: ₹400.0", text(R.id.tvWalletBalance, row))
        assertTrue(shown(R.id.tvLowBalance, row))
        tap(view<TextView>(R.id.btnClosedLoopWalletProceedToPay, row).also { assertEquals("Recharge and pay", it.text) })
        assertEquals("Store Wallet", text(R.id.tvWalletName, sheet()))
        assertEquals("Balance: ₹400.00", text(R.id.tvWalletBalance, sheet()))
        assertEquals("600.0", text(R.id.etLoadAmount, sheet()))
        view<EditText>(R.id.etLoadAmount, sheet()).setText("700")
        tap(view(R.id.btnLoadAndPay, sheet()))
        assertEquals("700.0", clw().loadAmount)
        assertEquals("Payment of 1000.00 by Store Wallet not completed", snackbarText(activity))
    }

    // QuickOptionsAdapter jobs

    @Test
    fun aSavedRowSelectsToShowProceedAndDeselects() {
        start()
        // The row's inner layout toggles selection. Only the selected row shows Proceed, and a
        // second tap hides it again.
        tap(view(R.id.rlQuickOptions, row("HDFC Bank")))
        assertTrue(shown(R.id.btnProceedToPay, row("HDFC Bank")))
        assertFalse(shown(R.id.btnProceedToPay, row("ICICI Bank")))
        tap(view(R.id.rlQuickOptions, row("HDFC Bank")))
        assertFalse(shown(R.id.btnProceedToPay, row("HDFC Bank")))
    }

    @Test
    fun aSodexoRowWithEnoughBalancePaysOnTap() {
        start()
        tap(view(R.id.tvViewAll))
        // A balance of 1500 covers the 1000, so one tap on the row pays with no Proceed step.
        assertEquals("Balance: ₹1500.00", text(R.id.tvPaymentOptionDetail, row("Sodexo")))
        tap(view(R.id.rlQuickOptions, row("Sodexo")))
        assertEquals("Payment of 1000.00 by Sodexo Meal Card not completed", snackbarText(activity))
    }

    @Test
    fun aFailedBalanceFetchRetriesOnTap() {
        // With both balances null, the rows show retry texts. Setting the balances and then
        // tapping those texts fetches them again and shows them.
        start { (quickOptions[1].optionDetail!![0] as SodexoCardOption).balance = null; (quickOptions[2].optionDetail!![0] as SodexoCardOption).balance = null }
        tap(view(R.id.tvViewAll))
        assertEquals("Tap to try again", text(R.id.tvPaymentOptionDetail, row("Sodexo")))
        assertEquals("Balance not fetched. Tap to try again", text(R.id.tvWalletBalance, row("Closed loop wallet")))
        sodexo().balance = "1500.00"
        clw().balance = "400.00"
        tap(view(R.id.tvPaymentOptionDetail, row("Sodexo")))
        tap(view(R.id.tvWalletBalance, row("Closed loop wallet")))
        assertEquals("Balance: ₹1500.00", text(R.id.tvPaymentOptionDetail, row("Sodexo")))
        assertEquals("Balance: ₹400.0", text(R.id.tvWalletBalance, row("Closed loop wallet")))
    }

    @Test
    fun proceedPaysASavedCardAndIsRefusedOffline() {
        start()
        tap(view(R.id.rlQuickOptions, row("HDFC Bank")))
        tap(view(R.id.btnProceedToPay, row("HDFC Bank")))
        assertEquals("Payment of 1000.00 by HDFC Bank not completed", snackbarText(activity))
        // With no active network, the same Proceed shows the offline snackbar and pays nothing.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(view(R.id.btnProceedToPay, row("HDFC Bank")))
        assertEquals("No internet connection", snackbarText(activity))
    }

    @Test
    fun proceedWithATokenCardAsksForItInTheGlobalVaultCardScreen() {
        start()
        // The second saved card's Proceed does not pay. It opens the add-card screen with
        // initiated_from set to GlobalVault.
        tap(view(R.id.rlQuickOptions, row("ICICI Bank")))
        tap(view(R.id.btnProceedToPay, row("ICICI Bank")))
        assertTrue(screen() is AddCardFragment)
        assertEquals("GlobalVault", screen().requireArguments().getString("initiated_from"))
    }

    @Test
    fun proceedWithASavedUpiIdPaysThroughTheGateway() {
        start {
            // Inserted at the front as a vault mode with one UPI ID. The row shows the vpa and
            // pays through the same result callback.
            quickOptions.add(0, PaymentMode("UPI", PaymentType.UPI, arrayListOf(UPIOption().apply { bankName = "My UPI"; vpa = "me@bank" }),
                isGlobalVaultPaymentMode = true))
        }
        assertEquals("me@bank", text(R.id.tvPaymentOptionDetail, row("My UPI")))
        tap(view(R.id.rlQuickOptions, row("My UPI")))
        tap(view(R.id.btnProceedToPay, row("My UPI")))
        assertEquals("Payment of 1000.00 by My UPI not completed", snackbarText(activity))
    }

    @Test
    fun bankDownRowsAreGreyedAndOfferRowsTagged() {
        // The first row is marked bank down and disabled, and the second gets the offer tag.
        start { quickOptions[0].isBankDown = true; quickOptions[1].isOfferAvailable = true }
        tap(view(R.id.tvViewAll))
        assertTrue(shown(R.id.tvBankDown, row("HDFC Bank")))
        assertFalse(view<View>(R.id.rlQuickOptions, row("HDFC Bank")).isEnabled)
        assertTrue(shown(R.id.tvOfferText, row("Sodexo")))
    }

    @Test
    fun aClosedLoopWalletCoveringTheAmountPaysOnProceed() {
        // A balance of exactly 1000 equals the amount, so there is no low-balance note and the
        // button reads Proceed to pay.
        start { (quickOptions[2].optionDetail!![0] as SodexoCardOption).balance = "1000.00" }
        tap(view(R.id.tvViewAll))
        val row = row("Closed loop wallet")
        assertFalse(shown(R.id.tvLowBalance, row))
        tap(view<TextView>(R.id.btnClosedLoopWalletProceedToPay, row).also { assertEquals("Proceed to pay", it.text) })
        assertEquals("Payment of 1000.00 by Store Wallet not completed", snackbarText(activity))
    }

    // Rules

    @Test
    fun quickOptionsShowARowPerSavedOptionAndNoneForAModeWithout() {
        // A mode with an empty option list adds no row, and the unlock-vault layout stays hidden.
        start { quickOptions.add(PaymentMode("Empty", PaymentType.NB, arrayListOf())) }
        tap(view(R.id.tvViewAll))
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "Sodexo", "Closed loop wallet"), names())
        assertFalse(shown(R.id.llUnlockSavedOptionsGlobalVault))
    }

    @Test
    fun aClosedLoopBalanceBelowTheAmountIsGreyedAndDoesNotPay() {
        // 999.99 is 0.01 below the 1000 to pay, so the row is marked low and a tap leaves no
        // snackbar.
        start { (quickOptions[1].optionDetail!![0] as SodexoCardOption).balance = "999.99" }
        tap(view(R.id.tvViewAll))
        assertTrue(shown(R.id.tvLowBalance, row("Sodexo")))
        tap(view(R.id.rlQuickOptions, row("Sodexo")))
        assertNull(snackbarText(activity))
    }
}
