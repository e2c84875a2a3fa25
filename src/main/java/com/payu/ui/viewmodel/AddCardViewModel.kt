package com.payu.ui.viewmodel

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.model.utils.Utils

/**
 * State shared by the card screens (CardViewModel) and the EMI tenure screens (TenureViewModel):
 * the card fields, PAN, mobile number and tenure selector, bottom sheets, the overlay and Pay.
 * A plain ViewModel, so getApplication() in the handlers stays the analytics one.
 *
 * The card fields follow the card rules below: the number's scheme from its first digits, its
 * length and Luhn check, the expiry (MM/YY, not before this month) and the CVV length of the
 * scheme. Errors show when a field is complete and wrong, or when it loses focus unfinished.
 */
open class AddCardViewModel(application: Application, map: Map<String, Any?>) : ViewModel() {

    /**
     * Kept because a plain ViewModel has no getApplication() for strings.
     */
    protected val app = application

    val cardNumberFocused = MutableLiveData<Boolean>()
    val cardNumberError = MutableLiveData<String?>()
    val expiryFocused = MutableLiveData<Boolean>()
    val expiryError = MutableLiveData<String?>()
    val cvvFocused = MutableLiveData<Boolean>()
    val cvvError = MutableLiveData<String?>()
    val cardScheme = MutableLiveData<CardScheme?>()
    /** Characters the number field takes, separators included. */
    val cardNumberMaxLength = MutableLiveData<Int>()
    val cvvMaxLength = MutableLiveData<Int>()
    val cardNumberValid = MutableLiveData<Boolean>()
    /** true empties the expiry field (its month cannot be). */
    val clearExpiry = MutableLiveData<Boolean>()
    val requestCvvFocus = MutableLiveData<Boolean>()
    val clearCvvFocus = MutableLiveData<Boolean>()
    /** true locks the PAN field. */
    val panInputDisabled = MutableLiveData<Boolean>()
    val panError = MutableLiveData<String?>()
    /** A colour resource id for the PAN field's stroke. */
    val panStrokeColor = MutableLiveData<Int>()
    val emiTenureFocused = MutableLiveData<Boolean>()
    /**
     * The tenure selector starts disabled.
     */
    val emiTenureDisabled = MutableLiveData(true)
    val tenureLabelText = MutableLiveData<String?>()
    val installmentLabelText = MutableLiveData<String?>()
    /** The tenure chosen in the tenure sheet. */
    val emiTenureValue = MutableLiveData<EMIOption?>()
    val emiTenureList = MutableLiveData<ArrayList<PaymentOption>?>()
    val tenureLabelVisible = MutableLiveData<Boolean>()
    val hintVisible = MutableLiveData<Boolean>()
    val emiErrorMessage = MutableLiveData<String?>()
    val mobileNumberProgress = MutableLiveData<Boolean>()
    val mobileNumberLabel = MutableLiveData<String?>()
    val verifyErrorMessage = MutableLiveData<String?>()
    val customNoteText = MutableLiveData<String?>()
    /**
     * Pay starts disabled until every field is valid.
     */
    val payButtonEnabled = MutableLiveData(false)
    val progressDialogVisible = MutableLiveData<Boolean>()
    /** true shows the overlay that blocks scrolling while a tooltip is open. */
    val overlayVisible = MutableLiveData<Boolean>()
    val hideToolTip = MutableLiveData<Boolean>()
    val hideKeyboard = MutableLiveData<Boolean>()
    val saveCardSwitchVisible = MutableLiveData<Boolean>()
    /** true opens the save-card sheet as information only, with a Back button. */
    val saveCardNudgeVisible = MutableLiveData<Boolean>()
    /** A layout id for the screen to show in a bottom sheet. */
    val bottomSheetLayout: MutableLiveData<Int> = RequestLiveData()
    val dismissBottomSheet = MutableLiveData<Boolean>()

    /** The card as typed: digits of the number, expiry digits (MMYY) and CVV. */
    var cardNumber = ""
    var expiry = ""
    var cvv = ""
    var isValidCard: Boolean? = false
    var isExpiryValid = false
    var isCvvValid = false

    open fun onCardNumberFocusChanged(hasFocus: Boolean) {
        cardNumberFocused.value = hasFocus
        // isValidCard is nullable; null counts as invalid, like false.
        if (!hasFocus && cardNumber.isNotEmpty() && isValidCard != true) showError(cardNumberError, R.string.payu_invalid_card_number)
    }

    open fun onExpiryFocusChanged(hasFocus: Boolean) {
        expiryFocused.value = hasFocus
        if (!hasFocus && expiry.isNotEmpty() && !isExpiryValid) showError(expiryError, R.string.payu_invalid_expiry)
    }

    open fun onCvvFocusChanged(hasFocus: Boolean) {
        cvvFocused.value = hasFocus
        if (!hasFocus && cvv.isNotEmpty() && !isCvvValid) showError(cvvError, R.string.payu_invalid_cvv)
    }

    /** The number as the field shows it, separators and all, e.g. "4111 1111 1111 1111". */
    open fun onCardNumberChanged(cardNumber: String) {
        // The rules below see digits only; e.g. "4111 1111" becomes "41111111".
        val number = cardNumber.replace(SEPARATOR, "")
        this.cardNumber = number
        val scheme = schemeOf(number)
        // A null limit forces this setup on the first call, when the scheme is still null and
        // equals cardScheme's starting value.
        if (scheme != cardScheme.value || cardNumberMaxLength.value == null) {
            cardScheme.value = scheme
            // The CVV is checked again because its length depends on the scheme. An AMEX CVV of 4
            // digits turns invalid when the number becomes VISA.
            cvvMaxLength.value = cvvLengthOf(scheme)
            checkCvv()
            // VISA: 16 digits give 19 characters; AMEX: 15 give 18; unknown: 19 give 23.
            cardNumberMaxLength.value = groupedLength(lengthsOf(scheme).last)
            // A number over the new limit is cut by its field, and the cut number has come in meanwhile.
            if (this.cardNumber != number) return
        }
        // Both the scheme's length and the Luhn check must pass.
        isValidCard = number.length in lengthsOf(scheme) && isLuhnValid(number)
        cardNumberValid.value = isValidCard
        // The error shows while typing only at the scheme's longest length. For MAESTRO or no
        // scheme that is 19 digits, so a shorter invalid number errs only on focus loss.
        val complete = number.length >= lengthsOf(scheme).last
        updateError(cardNumberError, complete && isValidCard != true, R.string.payu_invalid_card_number)
        validateCardDetails()
    }

    /** The expiry as the field shows it, e.g. "12/27". An impossible month empties the field. */
    open fun onExpiryChanged(expiry: String) {
        val digits = expiry.replace("/", "")
        // A first digit above 1, or two digits outside 1..12 such as "13" or "00", cannot be a
        // month. A lone "0" or "1" passes.
        if (digits.isNotEmpty() && (digits[0] > '1' || digits.length > 1 && digits.take(2).toIntOrNull() !in 1..12)) {
            clearExpiry.signal()
            return
        }
        this.expiry = digits
        isExpiryValid = Utils.isValidExpiry(digits)
        // No error before all four digits are in.
        updateError(expiryError, digits.length >= 4 && !isExpiryValid, R.string.payu_invalid_expiry)
        // A valid expiry moves the focus on to the CVV.
        if (isExpiryValid) requestCvvFocus.signal()
        validateCardDetails()
    }

    open fun onCvvChanged(cvv: String) {
        this.cvv = cvv
        checkCvv()
        // A complete CVV drops its focus; the focus-loss check then finds it valid and shows no
        // error.
        if (isCvvValid) clearCvvFocus.signal()
        validateCardDetails()
    }

    private fun checkCvv() {
        // The length is compared with the current scheme's CVV length: 3 while no scheme is known.
        isCvvValid = cvv.length == cvvLengthOf(cardScheme.value) && cvv.all { it.isDigit() }
        // Only clears a shown error; a wrong CVV errs on focus loss, not while typing.
        if (isCvvValid) updateError(cvvError, false, R.string.payu_invalid_cvv)
    }

    /** Pay is enabled only when every card field is valid. */
    open fun validateCardDetails() {
        payButtonEnabled.value = isValidCard == true && isExpiryValid && isCvvValid
    }

    /** Sets the error, or clears it; a value that is already there is not sent again. */
    protected fun updateError(error: MutableLiveData<String?>, show: Boolean, @StringRes message: Int) {
        val text = if (show) app.getString(message) else null
        // showError, unlike this, always sets the text, so a focus-loss error is sent again each
        // time.
        if (error.value != text) error.value = text
    }

    protected fun showError(error: MutableLiveData<String?>, @StringRes message: Int) {
        error.value = app.getString(message)
    }

    /** The tenure sheet is opening: the selector looks focused until a sheet closes. */
    fun onEmiTenureClicked() {
        hideKeyboard.signal()
        emiTenureFocused.value = true
    }

    /** A tenure tapped in the tenure sheet: it becomes the chosen one and the sheet closes. */
    fun onEmiTenureSelected(tenure: EMIOption?) {
        emiTenureValue.value = tenure
        closeBottomSheet()
        showTenure(tenure)
    }

    /** The installment and interest of the chosen tenure (none: the placeholder), then Pay. */
    protected open fun showTenure(tenure: EMIOption?) {
        // A null tenure also clears the chosen one, as when the EMI switch goes off.
        if (tenure == null) emiTenureValue.value = null
        installmentLabelText.value = tenure?.let { app.getString(R.string.payu_emi_installment, money(it.emiValue), it.months) }
            ?: app.getString(R.string.payu_select_installment)
        tenureLabelText.value = tenure?.let {
            // A positive discount shows the no-cost message with the discount; otherwise the
            // interest charged.
            if ((it.discount ?: 0.0) > 0) app.getString(R.string.payu_no_cost_emi_interest, money(it.discount))
            else app.getString(R.string.payu_emi_interest, money(it.interestCharged))
        }
        tenureLabelVisible.value = tenure != null
        validateCardDetails()
    }

    protected fun money(value: Double?) = Utils.formatAmount(value.toString())

    open fun onMobileNumberFocusChanged(hasFocus: Boolean, mobileNumber: String) {
    }

    open fun onMobileNumberChanged(mobileNumber: String) {
    }

    /** Opens the save-card sheet that offers saving before paying. */
    fun showSaveCardNudge() {
        // false gives the offering version rather than the information-only one; it is set before
        // the layout request.
        saveCardNudgeVisible.value = false
        bottomSheetLayout.value = R.layout.save_card_nudge_bottomsheet
    }

    fun closeBottomSheet() {
        // Closing any sheet ends the selector's focused look.
        emiTenureFocused.value = false
        dismissBottomSheet.signal()
    }

    /**
     * Sends a one-off request (true) and puts the flag back, so that a screen that observes again
     * (its view made anew on return) does not repeat it.
     */
    protected fun MutableLiveData<Boolean>.signal() {
        // Active observers see true, then false. One that observes later gets only false, so it
        // acts on nothing.
        value = true
        value = false
    }

    /** The card rules. */
    companion object {
        /**
         * The number field's group separator, stripped before any rule applies.
         */
        const val SEPARATOR = " "

        /** Number prefixes of each scheme, as ranges of prefixes of one length; the first match wins. */
        private val SCHEMES = listOf(
            Triple("6375", "6375", CardScheme.SODEXO), Triple("4", "4", CardScheme.VISA),
            Triple("51", "55", CardScheme.MASTERCARD), Triple("2221", "2720", CardScheme.MASTERCARD),
            Triple("34", "34", CardScheme.AMEX), Triple("37", "37", CardScheme.AMEX),
            Triple("300", "305", CardScheme.DINERS), Triple("36", "36", CardScheme.DINERS), Triple("38", "39", CardScheme.DINERS),
            Triple("3528", "3589", CardScheme.JCB), Triple("6011", "6011", CardScheme.DISCOVER),
            Triple("60", "60", CardScheme.RUPAY), Triple("6521", "6522", CardScheme.RUPAY),
            Triple("508", "508", CardScheme.RUPAY), Triple("81", "82", CardScheme.RUPAY),
            Triple("644", "649", CardScheme.DISCOVER), Triple("65", "65", CardScheme.DISCOVER),
            Triple("50", "50", CardScheme.MAESTRO), Triple("56", "58", CardScheme.MAESTRO), Triple("6", "6", CardScheme.MAESTRO)
        )

        /** The scheme of a number (digits only) from its first digits, null while none matches. */
        fun schemeOf(number: String): CardScheme? = SCHEMES.firstOrNull { (from, to) ->
            number.length >= from.length && number.take(from.length) in from..to
        }?.third

        /** The lengths a number of the scheme may have; any from 12 to 19 for an unknown scheme. */
        fun lengthsOf(scheme: CardScheme?): IntRange = when (scheme) {
            CardScheme.AMEX -> 15..15
            CardScheme.DINERS -> 14..14
            // Any length from 12 to 19 is accepted, but the number counts as complete only at 19.
            CardScheme.MAESTRO, null -> 12..19
            else -> 16..16
        }

        /**
         * Unknown schemes take 3 digits.
         */
        fun cvvLengthOf(scheme: CardScheme?) = if (scheme == CardScheme.AMEX) 4 else 3

        /** The characters of a number of that many digits grouped by four, e.g. 16 gives 19. */
        fun groupedLength(digits: Int) = digits + (digits - 1) / 4

        /** The Luhn check: from the right, every second digit doubled (less 9 above 9); the sum ends in 0. */
        fun isLuhnValid(number: String): Boolean = number.isNotEmpty() && number.all { it.isDigit() } &&
            number.reversed().mapIndexed { i, c ->
                val d = (c - '0') * (i % 2 + 1)
                // A doubled digit above 9 less 9 is the sum of its digits, e.g. 8 doubled is 16,
                // counted as 7.
                if (d > 9) d - 9 else d
            }.sum() % 10 == 0
    }
}
