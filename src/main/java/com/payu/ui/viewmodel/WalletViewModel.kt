package com.payu.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption

/**
 * State of the wallet / UPI collect screen for the "paymentModel" in the map: the phone number,
 * its verification, and paying.
 */
class WalletViewModel(application: Application, map: Map<String, Any?>) : AndroidViewModel(application) {

    private val paymentModel = map["paymentModel"] as? PaymentModel
    val paymentOption: PaymentOption? = paymentModel?.paymentOption
    val offerList = ArrayList<String>()
    val updatedOfferList = ArrayList<String>()
    var hintPickerOpen = false
    var hintPending = false

    val phoneNumber = MutableLiveData<String?>()
    val walletName = MutableLiveData(paymentOption?.bankName)
    val footerWalletName = MutableLiveData(paymentOption?.bankName)
    val phoneNumberLabel = MutableLiveData<String?>()
    val footerVisible = MutableLiveData<Boolean>()
    val walletImage = MutableLiveData<ImageDetails?>()
    val phoneInputType = MutableLiveData<Int>()
    val payButtonEnabled = MutableLiveData<Boolean>()
    val verifyButtonEnabled = MutableLiveData<Boolean>()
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
    val gpayMessageVisible = MutableLiveData<Boolean>()
    val phoneNumberWithCursor = MutableLiveData<String>()
    val phoneMaxLength = MutableLiveData<Int>()
    val consentVisible = MutableLiveData<Boolean>()
    val consentText = MutableLiveData<String?>()
    val consentTextColor = MutableLiveData<Int>()
    val siSummaryTitle = MutableLiveData<String?>()
    val shakeVerifiedText = MutableLiveData<Boolean>()
    val offersListVisible = MutableLiveData<Boolean>()
    val phoneCursorPosition = MutableLiveData<Int>()
    val paymentOptionError = MutableLiveData<Boolean>()

    fun showKeyboardAfter500MS(show: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({ hideKeyboard.value = !show }, 500)
    }

    fun setHintPhoneNumber(phone: String) {
        phoneNumberWithCursor.value = phone
    }

    fun verifyPhoneNumber(phone: String) {
    }

    fun makePayment(phone: String) {
    }
}
