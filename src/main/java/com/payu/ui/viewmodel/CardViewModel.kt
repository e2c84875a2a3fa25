package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.model.models.ToolTipModel

/**
 * State of the add card screen: the card being typed (number, expiry, CVV, name), its scheme and
 * errors, offers on it, the EMI switch and tenures, and the Sodexo and Global Vault variants.
 */
class CardViewModel(application: Application, map: Map<String, Any?>) : AddCardViewModel(application, map) {

    var cardOption: CardOption? = CardOption()
    var sodexoCardOption: SodexoCardOption? = null
    var emiOption: EMIOption? = null
    /** "Sodexo", "GlobalVault", "EMI" or "Cards". */
    var initiatedFrom = ""
    val cardNumberSeparator = " "
    var isEmiSwitchChecked = false
    var isNameOnCardValid = false
    val isInGlobalVault get() = initiatedFrom == "GlobalVault"
    var isBankDown = false
    var isValidCard: Boolean? = false

    val cardScheme = MutableLiveData<CardScheme?>()
    val discountAmount = MutableLiveData<Double?>()
    val totalAmount = MutableLiveData<Double?>()
    val cardNumberMaxLength = MutableLiveData<Int>()
    val cvvMaxLength = MutableLiveData<Int>()
    val offerMessage = MutableLiveData<String?>()
    val bankDown = MutableLiveData<Boolean?>()
    val nameOnCardFocused = MutableLiveData<Boolean>()
    val clearExpiry = MutableLiveData<Boolean>()
    /** A colour resource id for the offer message. */
    val offerTextColor = MutableLiveData<Int>()
    val expiryToolTip = MutableLiveData<ToolTipModel?>()
    val cvvToolTip = MutableLiveData<ToolTipModel?>()
    val cardNumberLabel = MutableLiveData<String?>()
    val installmentText = MutableLiveData<String?>()
    val token = MutableLiveData<String?>()
    val emiInterestVisible = MutableLiveData<Boolean>()
    val emiInterest = MutableLiveData<String?>()
    val emiInstallmentFocused = MutableLiveData<Boolean>()
    val cardCategory = MutableLiveData<String?>()
    val cardType = MutableLiveData<CardType?>()
    val consentTextVisible = MutableLiveData<Boolean>()
    val nameOnCardVisible = MutableLiveData<Boolean>()
    val resetCardNumberBackground = MutableLiveData<Boolean>()
    val clearCvvFocus = MutableLiveData<Boolean>()
    val requestCvvFocus = MutableLiveData<Boolean>()
    val cardNumberValid = MutableLiveData<Boolean>()
    val globalVaultCardNumberMaxLength = MutableLiveData<Int>()
    val globalVaultEnabled = MutableLiveData<Boolean>()
    val emiSwitchVisible = MutableLiveData<Boolean>()
    /** Any value shows the payment option error. */
    val paymentOptionError = MutableLiveData<Boolean?>()
    val emiTenuresVisible = MutableLiveData<Boolean>()

    fun makePayment() {
    }

    fun onExpiryToolTipClicked() {
    }

    fun onCvvToolTipClicked() {
    }

    fun onEmiInstallmentClicked() {
    }

    fun validateCardDetails() {
    }

    fun onOfferChanged() {
    }
}
