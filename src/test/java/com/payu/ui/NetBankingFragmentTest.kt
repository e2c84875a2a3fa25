/*
 * Drives the bank-list screen through the whole checkout activity under Robolectric. The screen is
 * reached from the other-options row, and tests assert on the visible rows, texts and the messages
 * payments return. Helpers find rows by their shown name, click them and then call idle(), so each
 * assertion reads the screen after the tap. start sets the global offer before the activity opens
 * and wraps the host's payment callback: every payment's message is recorded and still reaches the
 * host. Search filtering runs off the main thread, so search tests poll with waitFor instead of
 * checking once.
 */
package com.payu.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.view.fragments.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bank list screen, reached from the checkout's other options as a user taps and types. */
@RunWith(RobolectricTestRunner::class)
class NetBankingFragmentTest : CheckoutTestSupport() {

    /**
     * The order the example lists its net-banking banks in. The top grid is expected to show the
     * first six, and the last entry is the bank reported as down.
     */
    private val allBanks = listOf("SBI", "HDFC Bank", "ICICI Bank", "Axis Bank", "Kotak Bank", "Yes Bank", "Punjab National Bank", "Bank of India")

    /** The answers of the payments made, as the host's snackbar shows them. */
    private val paid = ArrayList<String>()

    /**
     * Setting InternalConfig.offerInfo before open() lets the screens read the offer as they are
     * built. The index points into a fresh example layer's offers, and a null index leaves the
     * current offer as it is.
     */
    private fun start(offer: Int? = null) {
        offer?.let { InternalConfig.offerInfo = CheckoutExample.apiLayer().offers[it] }
        activity = open()
        // The host's callback is read before it is replaced. The new callback records the message
        // and then forwards it, so snackbar assertions still see the result.
        val host = apiLayer.onPaymentResult
        apiLayer.onPaymentResult = { paid += it.message; host?.invoke(it) }
    }

    private fun shown(id: Int) = view<View>(id).isShown

    /**
     * Only the RecyclerView's attached children are read, so a row scrolled out of the list is not
     * found.
     */
    private fun rows(list: Int) = view<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun names(list: Int = R.id.rvAllBanks) = rows(list).map { it.findViewById<TextView>(R.id.tvPaymentOptionName).text.toString() }
    /**
     * Matches the exact name and throws NoSuchElementException when no row shows it.
     */
    private fun row(name: String, list: Int = R.id.rvAllBanks) = rows(list).first { it.findViewById<TextView>(R.id.tvPaymentOptionName).text == name }

    private fun tap(name: String, list: Int = R.id.rvAllBanks) {
        row(name, list).performClick()
        idle()
    }

    private fun tapView(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** The checkout's other-options row of that mode. */
    private fun openMode(mode: String) = tap(mode, R.id.rv_other_options)

    private fun proceed(name: String) {
        // The Proceed button sits inside the bank's row and is shown only once the row is
        // selected.
        row(name).findViewById<Button>(R.id.btnProceedToPay).performClick()
        idle()
    }

    /** The list filters off the main thread. */
    private fun waitFor(done: () -> Boolean) {
        // Deadline of five seconds. The condition is checked before the deadline, so a condition
        // met on the last pass still succeeds. The 10 ms sleep gives the filtering thread time
        // between checks.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /**
     * Sets the text of the appcompat SearchView's inner field. The filtered list appears only
     * later, so callers follow this with waitFor.
     */
    private fun type(text: String) = view<EditText>(androidx.appcompat.R.id.search_src_text).setText(text)

    private fun options(type: PaymentType) = apiLayer.paymentModes.first { it.type == type }.optionDetail!!

    /**
     * Reads the bankCode entry of otherParams; the cast throws if otherParams is not a map.
     */
    private fun code(option: PaymentOption) = (option.otherParams as Map<*, *>)["bankCode"]

    @Test
    fun pickingABankFromTheListOrTheTopGridPays() {
        // Offer 0 takes a flat 50 off the example's 1000, so payments in this test are for 950.
        start(offer = 0)
        openMode("Net Banking")
        assertEquals("All banks", text(R.id.tvAllBanks))
        assertEquals(allBanks.take(6), names(R.id.rvTopBanks))
        assertEquals(allBanks, names())
        // The down bank's row is disabled and explains why, so it cannot be picked.
        val down = row("Bank of India")
        assertFalse(down.isEnabled)
        assertEquals("This bank is down right now", down.findViewById<TextView>(R.id.tvPaymentOptionDetail).text)

        tap("HDFC Bank")
        assertTrue(row("HDFC Bank").findViewById<View>(R.id.btnProceedToPay).isShown)
        // Selecting a bank only reveals Proceed; nothing has been paid yet.
        assertEquals(listOf<String>(), paid)
        proceed("HDFC Bank")
        assertEquals("Payment of 950.00 by HDFC Bank not completed", snackbarText(activity))

        // A tap in the top grid pays at once with no Proceed step, adding a second identical
        // message to the record.
        tap("HDFC Bank", R.id.rvTopBanks)
        assertEquals(listOf("HDFC Bank", "HDFC Bank").map { "Payment of 950.00 by $it not completed" }, paid)
    }

    @Test
    fun deselectingABankRestoresTheAmountOfTheOffer() {
        start(offer = 0)
        // Worked number: the second net-banking option, the bank tapped below, gets a charge of
        // 10. With the offer, 1000 less 50 plus 10 makes 960, and deselecting the bank drops the
        // charge back to 950.
        options(PaymentType.NB)[1].additionalCharge = 10.0
        openMode("Net Banking")
        tap("HDFC Bank")
        assertEquals(960.0, shared().payableAmount.value!!, 0.001)
        tap("HDFC Bank")
        assertFalse(row("HDFC Bank").findViewById<View>(R.id.btnProceedToPay).isShown)
        assertEquals(950.0, shared().payableAmount.value!!, 0.001)
    }

    @Test
    fun searchFiltersByNameShowsNoResultsAndResets() {
        start()
        openMode("Net Banking")
        // Opening the search hides the section title.
        tapView(androidx.appcompat.R.id.search_button)
        assertFalse(shown(R.id.tvAllBanks))
        type("hdfc")
        // A lower-case query finds the mixed-case name. While a query is active, the top grid is
        // hidden and the close button is shown.
        waitFor { names() == listOf("HDFC Bank") }
        assertFalse(shown(R.id.rvTopBanks))
        assertTrue(shown(androidx.appcompat.R.id.search_close_btn))

        // A query that matches nothing swaps the list for the error view, which quotes the query
        // back.
        type("xyz")
        waitFor { shown(R.id.llSearchError) }
        assertEquals("No results found related to \"xyz\"", text(R.id.tvSearchErrorText))
        assertFalse(shown(R.id.rvAllBanks))

        // Closing the search brings back the full list and the top grid.
        tapView(androidx.appcompat.R.id.search_close_btn)
        waitFor { names() == allBanks }
        assertFalse(shown(R.id.llSearchError))
        assertTrue(shown(R.id.rvTopBanks))

        // Leaving the empty search closes it and brings the title back.
        tapView(R.id.llOtherOptions)
        assertTrue(shown(R.id.tvAllBanks))
        assertFalse(shown(androidx.appcompat.R.id.search_src_text))
    }

    @Test
    fun changeOfferListsTheOffersAndChoosingOneAppliesIt() {
        start(offer = 0)
        openMode("Net Banking")
        // With an offer set, the change-offer row shows that offer's title.
        assertTrue(shown(R.id.changeOfferOption))
        assertEquals("Flat ₹50 off", text(R.id.tvOfferTitle))

        tapView(R.id.changeOfferButton)
        // Change offer fills the same list with the example's four offers, each with its detail
        // text, and renames the section to Offers.
        assertEquals(listOf("Flat ₹50 off", "₹100 cashback", "No cost EMI", "₹75 off"), names())
        assertEquals("On payments by UPI", row("₹100 cashback").findViewById<TextView>(R.id.tvPaymentOptionDetail).text)
        assertEquals("Offers", text(R.id.tvAllBanks))
        // Picking an offer returns to the bank list and puts the picked offer in the offer row.
        tap("₹100 cashback")

        assertEquals(allBanks, names())
        assertEquals("₹100 cashback", text(R.id.tvOfferTitle))
        assertEquals("On payments by UPI", text(R.id.tvOfferDetails))
    }

    @Test
    fun upiIdOrPhoneNumberOpensTheWalletScreen() {
        start()
        openMode("UPI")
        // UPI lists only the app options. The header row then leads to entering an ID instead.
        assertEquals("Pay using UPI apps", text(R.id.tvAllBanks))
        assertEquals(listOf("PhonePe", "Paytm"), names())
        assertEquals("Pay by UPI ID", text(R.id.tvAccessSavedOption))
        assertEquals("or phone number", text(R.id.tvAccessSavedOptionDetails))
        assertTrue(shown(R.id.tvAccessSavedOptionDetails))

        tapView(R.id.rlHeaderAddNewCard)
        // The header opens the wallet screen with a payment model in VPA eligibility state whose
        // bank name is the ID entry.
        val model = (screen() as WalletFragment).requireArguments().getParcelable<PaymentModel>("paymentModel")!!
        assertEquals(PaymentState.VPAEligibility, model.paymentFlowState?.paymentState)
        assertEquals("UPI ID", model.paymentOption?.bankName)
    }

    @Test
    fun anEmiKindListsItsBanksAndABankContinuesToItsTenures() {
        start()
        openMode("EMI")
        assertEquals("EMI options", text(R.id.tvAllBanks))
        // EMI first lists the kinds of EMI, and tapping a kind lists that kind's banks under the
        // usual title.
        assertEquals(listOf("Credit Card EMI", "Debit Card EMI", "Cardless EMI", "Pay Later EMI", "Card and Mobile EMI"), names())
        tap("Cardless EMI")
        assertEquals("All banks", text(R.id.tvAllBanks))
        assertEquals(listOf("ZestMoney", "Bajaj Finserv"), names())

        tap("ZestMoney")
        val tenure = screen() as EmiTenureFragment
        // A cardless bank continues to the tenure screen in the mobile-and-PAN eligibility state,
        // with the tapped bank passed in emiList.
        assertEquals(PaymentState.MobilePanTenureEligibility, tenure.requireArguments().getSerializable("paymentState"))
        assertEquals("ZestMoney", tenure.requireArguments().getParcelableArrayList<PaymentOption>("emiList")!![0].bankName)
    }

    @Test
    fun walletsListAsksTheChosenWalletForThePhone() {
        start()
        openMode("Wallets")
        assertEquals("Wallets", text(R.id.tvAllBanks))
        // Wallets have no top grid.
        assertFalse(shown(R.id.rlTopBankView))
        tap("Amazon Pay")
        // Proceed on a wallet opens the phone screen in mobile eligibility state and pays nothing.
        proceed("Amazon Pay")
        val model = (screen() as WalletFragment).requireArguments().getParcelable<PaymentModel>("paymentModel")!!
        assertEquals(PaymentState.MobileEligibility, model.paymentFlowState?.paymentState)
        assertEquals("Amazon Pay", model.paymentOption?.bankName)
        assertEquals(listOf<String>(), paid)
    }

    @Test
    fun aListOfCurrenciesShowsTheConversionHeader() {
        start()
        // Builds two card-type options that carry a currency in otherParams. They are shown
        // through the shared view model directly, without going through the other-options row.
        val currencies = listOf("USD", "EUR").mapTo(ArrayList()) { c ->
            PaymentOption().apply { bankName = c; paymentType = PaymentType.CARD; otherParams = hashMapOf<String, Any?>("currency" to c) }
        }
        shared().showPaymentOptionList(currencies, PaymentType.CARD)
        idle()
        assertEquals(listOf("USD", "EUR"), names())
        assertTrue(shown(R.id.rlHeaderAddNewCard))
        assertEquals("Choose a currency to pay in", text(R.id.tvAccessSavedOption))
        // The header shows the order amount of 1000 in rupees, and the row's arrow is hidden.
        assertEquals("Equivalent to ₹1,000.00", text(R.id.tvAccessSavedOptionDetails))
        assertFalse(shown(R.id.ivRightArrow))
    }

    @Test
    fun theSiSummaryShowsTheNoteOfThePaymentType() {
        start()
        // The note is set on the config before the screen opens and is keyed by the payment type
        // that screen shows.
        apiLayer.config!!.customNoteDetails = mapOf(PaymentType.NB to "Your account is debited on the 5th of every month")
        openMode("Net Banking")
        assertTrue(shown(R.id.tv_si_summary_title_layout))
        assertEquals("Your account is debited on the 5th of every month", text(R.id.tv_si_summary_title))
    }

    // Rules

    @Test
    fun searchMatchesAnyPartOfTheNameInAnyCaseAndOffersByTitle() {
        start(offer = 0)
        openMode("Net Banking")
        tapView(androidx.appcompat.R.id.search_button)
        type("BANK")
        // The match ignores case and may start mid-word. "BANK" keeps every name that contains
        // "Bank", which is all but the first, and "ank of" keeps one.
        waitFor { names() == allBanks.filter { it.contains("Bank") } }
        type("ank of")
        waitFor { names() == listOf("Bank of India") }

        // In the offer list, the query is matched against titles as a single piece. "emi" finds
        // one offer, and "upi cash" appears in no title, so the error view shows.
        tapView(R.id.changeOfferButton)
        tapView(androidx.appcompat.R.id.search_button)
        type("emi")
        waitFor { names() == listOf("No cost EMI") }
        type("upi cash")
        waitFor { shown(R.id.llSearchError) }
        assertEquals("No results found related to \"upi cash\"", text(R.id.tvSearchErrorText))
    }

    @Test
    fun offerAmountRules() {
        // A cashback offer leaves the amount.
        start(offer = 1)
        // The cashback offer keeps the UPI app payment at 1000, as the message list at the end
        // shows.
        openMode("UPI")
        tap("PhonePe")
        proceed("PhonePe")
        // Ends the first checkout before the second start in this test.
        clearCheckout()

        // An offer that does not fit the bank is dropped at Proceed; the next tap pays in full.
        start(offer = 0)
        openMode("Net Banking")
        tap("SBI")
        // The first Proceed pays nothing, drops the offer that does not fit this bank and hides
        // the offer row.
        proceed("SBI")
        assertFalse(shown(R.id.changeOfferOption))
        // The second Proceed pays in full. The top-grid tap after it does too, so all three
        // messages are for 1000.
        proceed("SBI")
        tap("Axis Bank", R.id.rvTopBanks)
        assertEquals(listOf("PhonePe", "SBI", "Axis Bank").map { "Payment of 1000.00 by $it not completed" }, paid)
    }

    @Test
    fun upiWithNoAppToPayByListsNoneAndStillTakesAnId() {
        start(offer = 0)
        // Only the options whose bankCode is UPI or TEZOMNI are shown, so the list has no app
        // rows.
        shared().showPaymentOptionList(options(PaymentType.UPI).filterTo(ArrayList()) { code(it) == "UPI" || code(it) == "TEZOMNI" }, PaymentType.UPI)
        idle()
        tapView(R.id.changeOfferButton)
        // After the cashback offer is picked, the empty list still shows the offer text, and the
        // header still offers an ID.
        tap("₹100 cashback")
        assertEquals(emptyList<String>(), names())
        assertEquals("Pay by UPI ID", text(R.id.tvAccessSavedOption))
        assertTrue(shown(R.id.tvOfferText))
    }

    @Test
    fun upiCollectAndOfferTextRules() {
        // Phone number collect alone: the mobile number flow.
        start(offer = 1)
        val upi = options(PaymentType.UPI)
        // Every UPI option except the one with bankCode UPI. The header then leads to the mobile
        // eligibility flow.
        shared().showPaymentOptionList(upi.filterTo(ArrayList()) { code(it) != "UPI" }, PaymentType.UPI)
        idle()
        assertTrue(shown(R.id.tvOfferText))
        tapView(R.id.rlHeaderAddNewCard)
        val model = (screen() as WalletFragment).requireArguments().getParcelable<PaymentModel>("paymentModel")!!
        assertEquals(PaymentState.MobileEligibility, model.paymentFlowState?.paymentState)

        // Without a collect option the header asks for another payment option.
        shared().showPaymentOptionList(upi.filterTo(ArrayList()) { code(it) != "UPI" && code(it) != "TEZOMNI" }, PaymentType.UPI)
        idle()
        assertFalse(shown(R.id.tvAccessSavedOptionDetails))
        tapView(R.id.rlHeaderAddNewCard)
        assertEquals("Please try another payment option", snackbarText(activity))
        clearCheckout()

        // An offer that is not for UPI shows no offer text.
        start(offer = 0)
        openMode("UPI")
        assertFalse(shown(R.id.tvOfferText))
    }
}
