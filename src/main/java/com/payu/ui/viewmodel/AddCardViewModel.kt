package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R

/**
 * State shared by the card screens (CardViewModel) and the EMI tenure screens (TenureViewModel):
 * the card fields, PAN, mobile number and tenure selector, bottom sheets, the overlay and Pay.
 * A plain ViewModel, so getApplication() in the handlers stays the analytics one.
 */
open class AddCardViewModel(application: Application, map: Map<String, Any?>) : ViewModel() {

    val cardNumberFocused = MutableLiveData<Boolean>()
    val cardNumberError = MutableLiveData<String?>()
    val expiryFocused = MutableLiveData<Boolean>()
    val expiryError = MutableLiveData<String?>()
    val cvvFocused = MutableLiveData<Boolean>()
    val cvvError = MutableLiveData<String?>()
    /** true locks the PAN field. */
    val panInputDisabled = MutableLiveData<Boolean>()
    val panError = MutableLiveData<String?>()
    /** A colour resource id for the PAN field's stroke. */
    val panStrokeColor = MutableLiveData<Int>()
    val emiTenureFocused = MutableLiveData<Boolean>()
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
    val bottomSheetLayout = MutableLiveData<Int>()
    val dismissBottomSheet = MutableLiveData<Boolean>()

    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        cardNumberFocused.value = hasFocus
    }

    fun onExpiryFocusChanged(hasFocus: Boolean) {
        expiryFocused.value = hasFocus
    }

    fun onCvvFocusChanged(hasFocus: Boolean) {
        cvvFocused.value = hasFocus
    }

    open fun onCardNumberChanged(cardNumber: String) {
    }

    open fun onExpiryChanged(expiry: String) {
    }

    open fun onCvvChanged(cvv: String) {
    }

    open fun onEmiTenureClicked() {
    }

    open fun onMobileNumberFocusChanged(hasFocus: Boolean, mobileNumber: String) {
    }

    open fun onMobileNumberChanged(mobileNumber: String) {
    }

    /** Opens the save-card sheet that offers saving before paying. */
    fun showSaveCardNudge() {
        saveCardNudgeVisible.value = false
        bottomSheetLayout.value = R.layout.save_card_nudge_bottomsheet
    }

    fun closeBottomSheet() {
        dismissBottomSheet.value = true
    }
}
