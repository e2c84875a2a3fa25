package com.payu.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnVerifyEligibilityListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * State of the wallet / UPI collect screen for the "paymentModel" in the map. Its payment state picks
 * the flow: VPAEligibility asks for a UPI ID, any other state for the mobile number. Verify checks
 * the text's format, then asks the api layer; Pay, enabled once verified, hands the option with the
 * UPI ID or phone to the api layer.
 */
@Suppress("UNCHECKED_CAST")
class WalletViewModel(application: Application, map: Map<String, Any?>) : AndroidViewModel(application) {

    private val paymentModel = map["paymentModel"] as? PaymentModel
    val paymentOption: PaymentOption? = paymentModel?.paymentOption
    private val isVpaFlow = paymentModel?.paymentFlowState?.paymentState == PaymentState.VPAEligibility
    private val bankCode = Utils.bankCode(paymentOption)
    /**
     * Null, so the first reported text is always handled.
     */
    private var lastPhone: String? = null
    val offerList = ArrayList<String>()
    /** The titles of the api layer's offers that fit this option, shown as chips once verified. */
    val updatedOfferList = SdkUiInitializer.apiLayer?.offers.orEmpty()
        .filter { offer -> paymentOption?.paymentType?.let { offer.isValidFor(it.name, bankCode = bankCode) } == true }
        .mapNotNullTo(ArrayList()) { it.title }
    var hintPickerOpen = false
    /** True while the hint picker is asked for: the keyboard waits for its answer. */
    var hintPending = false

    val phoneNumber = MutableLiveData<String?>()
    val walletName = MutableLiveData(paymentOption?.bankName)
    val footerWalletName = MutableLiveData(paymentOption?.bankName)
    val phoneNumberLabel = MutableLiveData(application.getString(if (isVpaFlow) R.string.payu_upi_id else R.string.payu_mobile_number))
    val footerVisible = MutableLiveData(true)
    val walletImage = MutableLiveData<ImageDetails?>()
    val phoneInputType = MutableLiveData(if (isVpaFlow) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_PHONE)
    val payButtonEnabled = MutableLiveData(false)
    val verifyButtonEnabled = MutableLiveData(false)
    val verifyProgressVisible = MutableLiveData<Boolean>()
    val verifiedIconVisible = MutableLiveData<Boolean>()
    val verifyButtonVisible = MutableLiveData<Boolean>()
    /** A String selects the configured primary colour; otherwise a colour resource id. */
    val phoneStrokeColor = MutableLiveData<Any?>()
    val hintPickerRequested = MutableLiveData<Boolean>()
    val verifiedText = MutableLiveData<String?>()
    val verifiedTextColor = MutableLiveData<Int>()
    /** true hides the keyboard, false shows it. */
    val hideKeyboard = MutableLiveData<Boolean>()
    val verifiedTextVisible = MutableLiveData<Boolean>()
    /** Google Pay's phone-number collect ("TEZOMNI") sends the request to the number's Google Pay. */
    val gpayMessageVisible = MutableLiveData(bankCode == "TEZOMNI")
    val phoneNumberWithCursor = MutableLiveData<String>()
    val phoneMaxLength = MutableLiveData(if (isVpaFlow) VPA_MAX_LENGTH else PHONE_LENGTH)
    val consentVisible = MutableLiveData<Boolean>()
    /** A standing instruction's terms, which the payer agrees to by paying. */
    val consentText = MutableLiveData(Utils.getSiSummary(application, SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams))
    val consentTextColor = MutableLiveData(R.color.payu_color_7b7b7b)
    /** The merchant's note for this payment type, as on the other payment screens. */
    val siSummaryTitle = MutableLiveData(paymentOption?.paymentType?.let { Utils.getCustomeNoteDetails(it, SdkUiInitializer.apiLayer?.config?.customNoteDetails) })
    val shakeVerifiedText = MutableLiveData<Boolean>()
    val offersListVisible = MutableLiveData<Boolean>()
    val phoneCursorPosition = MutableLiveData<Int>()
    val paymentOptionError = MutableLiveData<Boolean>()

    init {
        paymentOption?.let { option ->
            val offerAvailable = bankCode != null && option.paymentType?.let { Utils.isOfferAvailable(bankCode, it) } == true
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(option, offerAvailable, Utils.getDefaultDrawable(option.paymentType)),
                object : OnFetchImageListener {
                    override fun onImageGenerated(result: ImageDetails) {
                        walletImage.value = result
                    }
                })
        }
        val phone = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
        when {
            // The payment's phone is no UPI ID.
            isVpaFlow -> phoneNumber.value = ""
            phone.isNullOrEmpty() -> {
                // Set before the picker is asked for, so a keyboard request that comes meanwhile
                // waits.
                hintPending = true
                hintPickerRequested.value = true
            }
            else -> phoneNumberWithCursor.value = phone
        }
    }

    /** Delayed so the keyboard opens once the screen is laid out; it waits while a hint is pending. */
    fun showKeyboardAfter500MS(show: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({
            // Hiding always goes through; showing waits while a hint is pending.
            if (!show || !hintPending) hideKeyboard.value = !show
        }, 500)
    }

    /** The picked number comes as "+91 98765 43210": the field takes its last ten digits. */
    fun setHintPhoneNumber(phone: String) {
        hintPending = false
        // A number of fewer than ten digits is kept whole.
        phoneNumberWithCursor.value = phone.filter { it.isDigit() }.takeLast(PHONE_LENGTH)
    }

    /**
     * Every change undoes the verification. Verify is enabled once the text is complete: ten digits,
     * or a UPI ID with an "@".
     */
    fun onPhoneNumberChanged(phone: String) {
        // An unchanged text leaves the verification standing.
        if (phone == lastPhone) return
        lastPhone = phone
        // Any "@" enables Verify. The full UPI ID format is checked in verifyPhoneNumber.
        verifyButtonEnabled.value = if (isVpaFlow) phone.contains('@') else phone.length == PHONE_LENGTH
        verifyButtonVisible.value = true
        verifiedIconVisible.value = false
        verifiedTextVisible.value = false
        // An empty String selects the configured primary colour.
        phoneStrokeColor.value = ""
        payButtonEnabled.value = false
        offersListVisible.value = false
    }

    /** A well-formed number or UPI ID is asked of the api layer, which answers whether it has an account. */
    fun verifyPhoneNumber(phone: String) {
        verifyButtonVisible.value = false
        verifyProgressVisible.value = true
        val apiLayer = SdkUiInitializer.apiLayer
        // With no api layer, or a malformed text, the text is shown as not verified without
        // asking.
        if (apiLayer == null || !(if (isVpaFlow) isValidVpa(phone) else isValidPhone(phone))) {
            showVerified(false)
            return
        }
        apiLayer.verifyEligibilityDetails(phone, object : OnVerifyEligibilityListener {
            override fun onVerifyEligibilityResponse(isEligible: Boolean) = showVerified(isEligible)
        })
    }

    private fun showVerified(verified: Boolean) {
        verifyProgressVisible.value = false
        verifyButtonVisible.value = !verified
        verifiedIconVisible.value = verified
        verifiedText.value = getApplication<Application>().getString(when {
            verified -> R.string.payu_verified
            isVpaFlow -> R.string.payu_invalid_upi_id
            else -> R.string.payu_invalid_mobile_number
        })
        verifiedTextColor.value = if (verified) R.color.payu_color_36b37e else R.color.payu_color_de350b
        verifiedTextVisible.value = true
        phoneStrokeColor.value = if (verified) R.color.payu_color_36b37e else R.color.payu_color_de350b
        shakeVerifiedText.value = !verified
        payButtonEnabled.value = verified
        // Offer chips show only once verified, and only if there are any.
        offersListVisible.value = verified && updatedOfferList.isNotEmpty()
    }

    /** Pays with the option, the UPI ID set on it or the phone set on the payment. */
    fun makePayment(phone: String) {
        val option = paymentOption
        if (option == null) {
            paymentOptionError.value = true
            return
        }
        val apiLayer = SdkUiInitializer.apiLayer
        // In the UPI ID flow the ID goes on the option, if it is a UPIOption. Otherwise the phone
        // goes on the payment params.
        if (isVpaFlow) (option as? UPIOption)?.vpa = phone else apiLayer?.payUPaymentParams?.phone = phone
        apiLayer?.updatePaymentState(Utils.getPaymentModel(option, null), ViewUtils.getToolbar(getApplication(), option.additionalCharge))
    }

    companion object {
        private const val PHONE_LENGTH = 10
        private const val VPA_MAX_LENGTH = 100
        /**
         * For example, "9876543210" matches, while "5876543210" does not.
         */
        private val PHONE = Regex("[6-9][0-9]{9}")
        /**
         * Matched after trimming: 2 to 256 allowed characters, "@", then 2 to 64 letters, as in
         * "user.name@bank".
         */
        private val VPA = Regex("[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}")

        /** An Indian mobile number: ten digits, the first 6 to 9. */
        fun isValidPhone(phone: String) = PHONE.matches(phone)

        /** A UPI ID: a handle of letters, digits, dots, hyphens or underscores, "@", the bank's letters. */
        fun isValidVpa(vpa: String) = VPA.matches(vpa.trim())
    }
}
