package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * State of the EMI tenure screens, built from the "emiList" (the EMI bank chosen at the checkout,
 * its tenures in optionList) and the "paymentState" (which fields the bank asks for) in the map.
 * The form's fields are checked (the card as on the add card screen, a mobile number of ten digits,
 * a PAN); once all are valid the tenure selector opens. The api layer prices the tenures
 * (calculateEmiApi, answered in onEmiDetailsReceived): at the start, for a verified mobile number,
 * and again when an offer changes the amount or makes the EMI cost-free.
 */
class TenureViewModel(application: Application, map: Map<String, Any?>) :
    AddCardViewModel(application, map), OnEmiDetailsListener {

    private val state = map["paymentState"] as? PaymentState
    private val bank = (map["emiList"] as? List<*>)?.firstOrNull() as? EMIOption
    /**
     * With no bank, bankCode is null: no offer applies, no bank code is priced, and no tenures are
     * found.
     */
    private val bankCode = Utils.bankCode(bank)
    /**
     * A missing or non-numeric amount counts as 0.
     */
    private val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
    /** The form asks for the whole card (number, expiry, CVV), the number alone, the mobile, the PAN. */
    private val hasCard = state == PaymentState.CardTenureEligibility || state == PaymentState.CardMobileTenureEligibility
    /**
     * hasCard implies hasCardNumber.
     */
    private val hasCardNumber = hasCard || state == PaymentState.CardnumTenureEligibility || state == PaymentState.CardnumMobileTenureEligibility
    private val hasMobile = state == PaymentState.MobilePanTenureEligibility || state == PaymentState.CardnumMobileTenureEligibility ||
        state == PaymentState.CardMobileTenureEligibility
    private val hasPan = state == PaymentState.MobilePanTenureEligibility
    /** The instant discount of an offer applied to the tenures (not a no-cost EMI one). */
    private var discount = 0.0
    private var verifiedNumber: String? = null
    /** Set by pay(), so that makePayment() pays once for it and never for a repeated signal. */
    private var payRequested = false

    val panFocused = MutableLiveData<Boolean>()
    var isPanValid = false
    var panNumber = ""
    val panState get() = isPanValid
    var mobileNumber = ""

    val internalFlag = MutableLiveData<Boolean?>()
    /** The EMI bank's icon and name, in the footer. */
    val emiIcon = MutableLiveData<ImageDetails?>()
    val footerEmiName = MutableLiveData(bank?.bankName)
    /** The chosen tenure's summary row and its processing-fee row; null hides a row. */
    val emiSummary = MutableLiveData<String?>()
    val processingFee = MutableLiveData<String?>()
    /** The amount the offer leaves to pay (null: no offer), for the checkout's amount. */
    val amountAfterOffer = MutableLiveData<Double?>()
    /** A request to price the tenures; the screen sends it to the api layer with a progress dialog. */
    val emiRequest: MutableLiveData<CalculateEmiRequest> = RequestLiveData()
    val proceedToPay = MutableLiveData<Boolean?>()
    /** true: the offer does not apply to this payment, and the checkout drops it. */
    val offerInvalid: MutableLiveData<Boolean?> = RequestLiveData()
    /** Asks the screen to show the chosen tenure's summary rows again (showTenureSummary()). */
    val refreshSummary = MutableLiveData<Boolean?>()
    /** The tenures were priced anew, so the chosen one was cleared: the user picks it again. */
    val tenureCleared: MutableLiveData<Boolean?> = RequestLiveData()
    /** The chosen tenure, paid with. */
    var tenureToPay: EMIOption? = null
    /** The offer keys of the last no-cost EMI request; the first asks with a no-cost offer selected before. */
    var noCostOfferKeys = ArrayList(listOfNotNull(InternalConfig.offerInfo?.takeIf { it.isNoCostEmi }?.offerKey))
    /** true once the tenures of the last request are priced. */
    var tenuresPriced = false

    init {
        customNoteText.value = Utils.getCustomeNoteDetails(PaymentType.EMI, SdkUiInitializer.apiLayer?.config?.customNoteDetails)
        saveCardSwitchVisible.value = hasCard
        if (hasMobile) mobileNumberLabel.value = app.getString(R.string.payu_mobile_number_with_bank, bank?.bankName)
        // The PAN field stays disabled until a valid mobile number is typed.
        if (hasPan) panInputDisabled.value = true
        bank?.let {
            val offerAvailable = bankCode != null && Utils.isOfferAvailable(bankCode, PaymentType.EMI)
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(it, offerAvailable, R.drawable.payu_emi), object : OnFetchImageListener {
                override fun onImageGenerated(result: ImageDetails) {
                    emiIcon.value = result
                }
            })
        }
        // A mobile number is verified first, and its check prices the tenures.
        if (!hasMobile) priceTenures()
    }

    /**
     * Each part counts only when the state asks for that field. The mobile number must be the one
     * last sent for pricing.
     */
    private val isFormValid
        get() = (!hasCardNumber || isValidCard == true) && (!hasCard || isExpiryValid && isCvvValid) &&
            (!hasMobile || verifiedNumber == mobileNumber) && (!hasPan || isPanValid)

    /** Every field change ends here: the tenure selector opens on a valid form, Pay also needs a tenure. */
    override fun validateCardDetails() {
        val valid = isFormValid
        // Set only when it changes, so each keystroke does not re-post the same value.
        if (emiTenureDisabled.value != !valid) emiTenureDisabled.value = !valid
        payButtonEnabled.value = valid && emiTenureValue.value != null
    }

    /**
     * A number of ten digits is verified: the bank's plans for it are asked for (the progress shows
     * until they come); the PAN field opens. A complete number that is not valid shows the error.
     */
    override fun onMobileNumberChanged(mobileNumber: String) {
        this.mobileNumber = mobileNumber
        val valid = WalletViewModel.isValidPhone(mobileNumber)
        // Fewer than ten characters count as still typing and show no error.
        val wrong = mobileNumber.length >= MOBILE_LENGTH && !valid
        verifyErrorMessage.value = if (wrong) app.getString(R.string.payu_invalid_mobile_number) else null
        if (hasPan) panInputDisabled.value = !valid
        // A number is priced once. Retyping the verified number sends no new request.
        if (valid && mobileNumber != verifiedNumber) {
            verifiedNumber = mobileNumber
            mobileNumberProgress.value = true
            priceTenures()
        }
        validateCardDetails()
    }

    /**
     * The field reports its number with its focus (the prefilled one first); leaving it with a
     * number that is not valid shows the error.
     */
    override fun onMobileNumberFocusChanged(hasFocus: Boolean, mobileNumber: String) {
        // The field may report a number with its focus that no change event reported.
        if (mobileNumber != this.mobileNumber) onMobileNumberChanged(mobileNumber)
        // Unlike typing, leaving the field flags a number of any length that is not valid.
        if (!hasFocus && !WalletViewModel.isValidPhone(mobileNumber)) {
            verifyErrorMessage.value = app.getString(R.string.payu_invalid_mobile_number)
        }
    }

    /** After each PAN edit: a complete PAN that is not valid shows the error and the error stroke. */
    fun updatePanState(panState: Boolean) {
        // For example, a nine-character PAN shows no error yet; at ten characters an invalid one
        // does.
        val wrong = !panState && panNumber.length >= PAN_LENGTH
        panError.value = if (wrong) app.getString(R.string.payu_invalid_pan_number) else null
        panStrokeColor.value = if (wrong) R.color.payu_color_de350b else R.color.one_payu_colorPrimary
        validateCardDetails()
    }

    /** The chosen tenure is the one paid with, and its summary rows show. */
    override fun showTenure(tenure: EMIOption?) {
        super.showTenure(tenure)
        // A null tenure clears tenureToPay too, so Pay has nothing to pay with.
        tenureToPay = tenure?.clone()
        showTenureSummary()
    }

    /**
     * The summary rows of the chosen tenure: what its installments come to (the interest less what
     * a no-cost offer waives) and its processing fee.
     */
    fun showTenureSummary() {
        val tenure = emiTenureValue.value
        emiSummary.value = tenure?.let {
            // For example, 10000 less a discount of 500, plus 300 interest, less a 300 no-cost
            // discount, gives 9500 over the tenure's months.
            app.getString(R.string.payu_emi_total, money(amount - discount + (it.interestCharged ?: 0.0) - (it.discount ?: 0.0)), it.months)
        }
        // The fee row shows only for a fee above 0.
        processingFee.value = tenure?.additionalCharge?.takeIf { it > 0 }?.let { app.getString(R.string.payu_processing_fee, money(it)) }
    }

    /** The bank codes to price the tenures of. */
    fun bankCodes(): List<String> = listOfNotNull(bankCode)

    private fun priceTenures() {
        // Stays false until onEmiDetailsReceived answers this request.
        tenuresPriced = false
        // For example, 10000 with an instant discount of 500 is priced on 9500.
        emiRequest.value = CalculateEmiRequest(bankCodes(), noCostOfferKeys, amount - discount)
    }

    /** The tenures priced by the api layer. A tenure chosen before is cleared, to be chosen again. */
    override fun onEmiDetailsReceived(emiDetails: HashMap<String, ArrayList<EMIOption>>) {
        progressDialogVisible.value = false
        if (hasMobile) mobileNumberProgress.value = false
        tenuresPriced = true
        // Only this bank's entry is used. A missing entry counts as no plans and shows the error.
        val tenures = emiDetails[bankCode].orEmpty()
        emiErrorMessage.value = if (tenures.isEmpty()) app.getString(R.string.payu_no_emi_plans, bank?.bankName) else null
        // A tenure chosen before was priced on other terms, so it is cleared.
        if (emiTenureValue.value != null) {
            showTenure(null)
            tenureCleared.value = true
        }
        emiTenureList.value = ArrayList<PaymentOption>(tenures)
        // A new list restyles the selector as enabled; the form decides again.
        emiTenureDisabled.value = !isFormValid
    }

    /**
     * An offer that is not a no-cost EMI one was applied (true) or removed (false): its instant
     * discount, if it holds for this bank, lowers the amount the tenures are priced on.
     */
    fun applyOffer(isOfferApplied: Boolean) {
        val offer = InternalConfig.offerInfo?.takeIf {
            isOfferApplied && it.offerType != "CASHBACK" && bankCode != null && Utils.isOfferAvailable(bankCode, PaymentType.EMI)
        }
        val newDiscount = offer?.discountDetailsOfOffers?.discount ?: 0.0
        // Reprices only when the discount changes or no-cost keys remain to be dropped.
        if (newDiscount == discount && noCostOfferKeys.isEmpty()) return
        discount = newDiscount
        noCostOfferKeys = ArrayList()
        priceTenures()
    }

    /** After an offer change: the amount left to pay goes to the checkout, and the summary rows show again. */
    fun onOfferChanged() {
        // Null when no offer is selected.
        amountAfterOffer.value = InternalConfig.offerInfo?.let { amount - discount }
        refreshSummary.value = true
    }

    /**
     * Pay: with an offer selected, the api layer checks it for this bank (and card) first. Valid, it
     * pays; not valid, the checkout drops the offer (offerInvalid) and the next Pay goes on without it.
     */
    fun pay() {
        // Set before the check, so the check's callback finds it when it calls makePayment.
        payRequested = true
        if (InternalConfig.offerInfo == null) {
            makePayment()
            return
        }
        // An empty card number goes as null.
        SdkUiInitializer.apiLayer?.validateOfferDetails(PaymentType.EMI.name, cardNumber.ifEmpty { null }, bankCode, null,
            object : OnValidateOfferListener {
                override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
                    if (validateOfferInfo?.isValid == true) makePayment()
                    else {
                        // Cleared so a later makePayment does not pay without a new Pay.
                        payRequested = false
                        offerInvalid.value = true
                    }
                }
            })
    }

    /** Hands the chosen tenure, with the form's card, mobile and PAN, to the api layer, once Pay asked for it. */
    fun makePayment() {
        // Pays only once per pay(), and only with a tenure chosen.
        val option = tenureToPay?.takeIf { payRequested } ?: return
        payRequested = false
        option.paymentType = PaymentType.EMI
        if (hasCardNumber) option.cardNumber = cardNumber
        if (hasCard) {
            // For example, an expiry of "08/27" gives month "08" and year "2027".
            option.expiryMonth = expiry.take(2)
            option.expiryYear = "20" + expiry.takeLast(2)
            option.cvv = cvv
        }
        if (hasPan) {
            // Copies the option's map and adds panNumber. otherParams that are not a map are
            // replaced.
            option.otherParams = HashMap(option.otherParams as? Map<*, *> ?: emptyMap<String, Any?>()).apply { put("panNumber", panNumber) }
        }
        val apiLayer = SdkUiInitializer.apiLayer
        // The mobile number is written onto the payment's params before paying.
        if (hasMobile) apiLayer?.payUPaymentParams?.phone = mobileNumber
        apiLayer?.updatePaymentState(Utils.getPaymentModel(option, null), ViewUtils.getToolbar(app, option.additionalCharge))
    }

    companion object {
        private const val MOBILE_LENGTH = 10
        private const val PAN_LENGTH = 10
    }
}
