package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * State of the add card screen: the card being typed (number, expiry, CVV, name), its scheme and
 * errors, offers on it, the EMI switch and tenures, and the Sodexo and Global Vault variants.
 * Once six digits are typed the api layer tells what it knows of the card's BIN: its type, bank,
 * whether the bank is down, and so whether the bank's EMI tenures can be offered.
 */
class CardViewModel(application: Application, map: Map<String, Any?>) : AddCardViewModel(application, map),
    OnCardBinInfoListener, OnEmiDetailsListener {

    /**
     * Set from the start, so bin info and name have an owner before Pay.
     */
    var cardOption: CardOption? = CardOption()
    var sodexoCardOption: SodexoCardOption? = null
    /** The EMI payment: the chosen tenure, and the save choice of the save-card sheet. */
    var emiOption: EMIOption? = EMIOption()
    /** "Sodexo", "GlobalVault", "EMI" or "Cards". The card is saved only if asked, a Sodexo card always. */
    var initiatedFrom = ""
        set(value) {
            field = value
            // Each Sodexo start gets a fresh Sodexo option.
            if (value == SODEXO) sodexoCardOption = SodexoCardOption()
            // No save switch for Sodexo or Global Vault.
            saveCardSwitchVisible.value = value != SODEXO && value != GLOBAL_VAULT
        }
    val cardNumberSeparator = SEPARATOR
    var isEmiSwitchChecked = false
        set(value) {
            field = value
            // Switching off drops the chosen tenure.
            if (!value) showTenure(null)
            validateCardDetails()
        }
    var isNameOnCardValid = false
    val isInGlobalVault get() = initiatedFrom == GLOBAL_VAULT
    var isBankDown = false
    /** The BIN last asked about, null while fewer than six digits are typed. */
    private var cardBin: String? = null

    /** The card's charges (additional charge, GST), as PaymentOptionViewModel.updateOfferAmounts takes them. */
    val discountAmount = MutableLiveData<Double?>()
    val totalAmount = MutableLiveData<Double?>()
    val offerMessage = MutableLiveData<String?>()
    val bankDown = MutableLiveData<Boolean?>()
    val nameOnCardFocused = MutableLiveData<Boolean>()
    /** A colour resource id for the offer message. */
    val offerTextColor = MutableLiveData<Int>()
    val expiryToolTip = MutableLiveData<ToolTipModel?>()
    val cvvToolTip = MutableLiveData<ToolTipModel?>()
    val cardNumberLabel = MutableLiveData<String?>()
    val token = MutableLiveData<String?>()
    val cardCategory = MutableLiveData<String?>()
    val cardType = MutableLiveData<CardType?>()
    val consentTextVisible = MutableLiveData<Boolean>()
    val nameOnCardVisible = MutableLiveData<Boolean>()
    val resetCardNumberBackground = MutableLiveData<Boolean>()
    val globalVaultCardNumberMaxLength = MutableLiveData<Int>()
    val globalVaultEnabled = MutableLiveData<Boolean>()
    val emiSwitchVisible = MutableLiveData<Boolean>()
    /** Any value shows the payment option error. */
    val paymentOptionError = MutableLiveData<Boolean?>()
    val emiTenuresVisible = MutableLiveData<Boolean>()

    /** In Global Vault mode the number ends with the saved card's last digits, which the field does not take. */
    override fun onCardNumberChanged(cardNumber: String) {
        // Taken before super, which updates isValidCard.
        val wasValid = isValidCard
        super.onCardNumberChanged(cardNumber)
        if (isInGlobalVault) {
            // VISA in Global Vault: 16 - 4 = 12 digits, giving 12 + 11 / 4 = 14 characters.
            val length = groupedLength(lengthsOf(cardScheme.value).last - LAST_DIGITS)
            if (globalVaultCardNumberMaxLength.value != length) globalVaultCardNumberMaxLength.value = length
        }
        // null while fewer than six digits are typed.
        val bin = this.cardNumber.take(BIN_LENGTH).takeIf { it.length == BIN_LENGTH }
        // The api layer is asked only when the first six digits change. Otherwise only a change of
        // validity refreshes the offer line.
        if (bin != cardBin) {
            cardBin = bin
            // Under six digits the bin info is cleared here, with no call.
            if (bin == null) onCardBinInfo(null) else SdkUiInitializer.apiLayer?.fetchCardBinInfo(bin, this)
        } else if (isValidCard != wasValid) {
            showCardState()
        }
    }

    override fun onCardBinInfo(cardBinInfo: CardBinInfo?) {
        cardOption?.apply {
            this.cardBinInfo = cardBinInfo
            bankName = cardBinInfo?.bankName
            // onEmiDetailsReceived finds the tenures by Utils.bankCode(cardOption).
            otherParams = cardBinInfo?.bankCode?.let { hashMapOf<String, Any?>(BANK_CODE to it) }
        }
        cardType.value = cardBinInfo?.cardType
        cardCategory.value = cardBinInfo?.cardCategory
        // Bank name and card type joined by a space; the default label when both are missing.
        cardNumberLabel.value = listOfNotNull(cardBinInfo?.bankName, cardBinInfo?.cardType?.typeName).joinToString(" ")
            .ifEmpty { app.getString(R.string.payu_card_number) }
        discountAmount.value = cardOption?.additionalCharge
        totalAmount.value = cardOption?.gst
        val bankCode = cardBinInfo?.bankCode
        // EMI is priced only for a bank code found among the EMI bank options, nested ones
        // included.
        if (bankCode != null && emiBanks().any { Utils.bankCode(it) == bankCode }) {
            // The selected offer's key goes along only for a no-cost EMI offer.
            val offerKeys = listOfNotNull(InternalConfig.offerInfo?.takeIf { it.isNoCostEmi }?.offerKey)
            // A missing or unparseable amount is sent as 0.0.
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
            SdkUiInitializer.apiLayer?.calculateEmiApi(CalculateEmiRequest(listOf(bankCode), offerKeys, amount), this)
        } else {
            showEmiTenures(null)
        }
        showCardState()
    }

    /** The priced tenures of the card's bank; a bank left without any makes EMI unavailable. */
    override fun onEmiDetailsReceived(emiDetails: HashMap<String, ArrayList<EMIOption>>) {
        val tenures = emiDetails[Utils.bankCode(cardOption)]
        // A missing or empty entry shows the payment option error.
        if (tenures.isNullOrEmpty()) paymentOptionError.value = true
        // Copied into a PaymentOption list to match emiTenureList; empty becomes null, hiding the
        // switch.
        showEmiTenures(tenures?.takeIf { it.isNotEmpty() }?.let { ArrayList<PaymentOption>(it) })
    }

    /** Each card's bank gets the switch anew (turned off), so no tenure of another bank stays chosen. */
    private fun showEmiTenures(tenures: ArrayList<PaymentOption>?) {
        emiTenureList.value = tenures
        emiSwitchVisible.value = tenures != null
    }

    /**
     * The offer line under the number (the selected offer's title, or that it does not apply to
     * this card) and the bank-down notice, which shows only on a valid card; when the notice goes,
     * the offer line shows again.
     */
    private fun showCardState() {
        val binInfo = cardOption?.cardBinInfo
        // No offer line until bin info is known.
        val offer = InternalConfig.offerInfo?.takeIf { binInfo != null }
        // True only when the notice was shown and the new bin info is not down.
        val bankUp = bankDown.value == true && binInfo?.isBankDown != true
        if (bankUp) {
            bankDown.value = false
            resetCardNumberBackground.signal()
        }
        if (offer != null) {
            val applies = offer.isValidFor(binInfo?.cardType?.name, cardNumber, binInfo?.bankCode)
            offerMessage.value = if (applies) offer.title else app.getString(R.string.payu_offer_not_applicable)
            offerTextColor.value = if (applies) R.color.payu_color_36b37e else R.color.payu_color_de350b
        } else if (offerMessage.value != null || bankUp) {
            offerMessage.value = null
        }
        // Set last, after the offer line, so a down bank still shows the notice.
        if (binInfo?.isBankDown == true) bankDown.value = true
    }

    private fun emiBanks(): List<PaymentOption> = flatten(SdkUiInitializer.apiLayer?.paymentModes.orEmpty()
        .filter { it.type == PaymentType.EMI }.flatMap { it.optionDetail.orEmpty() })
        .filter { (it as? EMIOption)?.isBankOption == true }

    /**
     * Each option, followed by every option nested under it at any depth.
     */
    private fun flatten(list: List<PaymentOption>): List<PaymentOption> = list.flatMap { listOf(it) + flatten(it.optionList.orEmpty()) }

    /** Pay takes the name too when it is shown, and a tenure while the EMI switch is on. */
    override fun validateCardDetails() {
        // A null name visibility counts as hidden, so no name is needed.
        payButtonEnabled.value = isValidCard == true && isExpiryValid && isCvvValid &&
            (nameOnCardVisible.value != true || isNameOnCardValid) && (!isEmiSwitchChecked || emiTenureValue.value != null)
    }

    /**
     * Hands the card to the api layer, which answers through the host: a Sodexo card, the EMI
     * tenure while the switch is on, else the card. It is saved when the box was checked at Pay
     * or "save card and pay" was chosen (a Sodexo card as set).
     */
    fun makePayment() {
        val option = when {
            // Sodexo wins over the EMI switch.
            initiatedFrom == SODEXO -> sodexoCardOption?.apply { paymentType = PaymentType.SODEXO }
            isEmiSwitchChecked -> emiOption?.apply { paymentType = PaymentType.EMI }
            else -> cardOption?.apply { paymentType = PaymentType.CARD }
        } ?: return
        option.cardNumber = cardNumber
        option.expiryMonth = expiry.take(2)
        // Expiry "1227" gives month "12" and year "2027".
        option.expiryYear = "20" + expiry.takeLast(2)
        option.cvv = cvv
        // Name and bin info live on cardOption, so a Sodexo or EMI option gets them copied.
        if (option !== cardOption) {
            option.nameOnCard = cardOption?.nameOnCard
            option.cardBinInfo = cardOption?.cardBinInfo
        }
        SdkUiInitializer.apiLayer?.updatePaymentState(Utils.getPaymentModel(option, null), ViewUtils.getToolbar(app, option.additionalCharge))
    }

    fun onExpiryToolTipClicked() {
        overlayVisible.value = true
        expiryToolTip.value = ToolTipModel(app.getString(R.string.payu_expiry_tooltip))
        // Reset right away, so a screen that observes again does not reopen the tooltip.
        expiryToolTip.value = null
    }

    fun onCvvToolTipClicked() {
        overlayVisible.value = true
        cvvToolTip.value = ToolTipModel(imageRes = R.drawable.payu_cvv_tooltip)
        cvvToolTip.value = null
    }

    /** The chosen tenure becomes the EMI payment; its instalment and interest are shown. */
    override fun showTenure(tenure: EMIOption?) {
        emiOption?.apply {
            bankName = tenure?.bankName
            otherParams = tenure?.otherParams
            // With no tenure, months and rate fall back to 0.
            months = tenure?.months ?: 0
            interestRate = tenure?.interestRate ?: 0.0
            emiValue = tenure?.emiValue
            interestCharged = tenure?.interestCharged
            discount = tenure?.discount
        }
        // emiOption is filled first; super then updates the labels and Pay.
        super.showTenure(tenure)
    }

    /** The offer selected changed: its line under the number follows. */
    fun onOfferChanged() {
        showCardState()
    }

    private companion object {
        const val SODEXO = "Sodexo"
        const val GLOBAL_VAULT = "GlobalVault"
        const val BANK_CODE = "bankCode"
        const val BIN_LENGTH = 6
        /** The saved card's digits a Global Vault number ends with. */
        const val LAST_DIGITS = 4
    }
}
