package com.payu.ui.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.NetBankingFragment

/**
 * The checkout's shared state, scoped to the host activity. The screens observe it, and the host
 * carries out its requests (fragmentLiveData, bottomSheet).
 */
class PaymentOptionViewModel(application: Application) : AndroidViewModel(application) {

    val quickOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val checkoutSessionId = MutableLiveData<Long?>()
    val otherOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    var savedOtherOptions: ArrayList<PaymentMode>? = null
    val siSummaryTitle = MutableLiveData<String?>()
    val changeOfferVisible = MutableLiveData<Boolean>()
    val gvUnlockState = MutableLiveData<Boolean>()
    val gvUnlockVisible = MutableLiveData<Boolean>()
    val savedOptionsState = MutableLiveData<Boolean>()
    val gvLogout = MutableLiveData<Boolean>()
    val openManageCards = MutableLiveData<Boolean>()
    val recommendedOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val gvUnlocked = MutableLiveData<Boolean>()
    val phoneSettingVisible = MutableLiveData<Boolean>()
    val sodexoLoad = MutableLiveData<Pair<Boolean, SodexoCardOption?>>()
    val refreshRequested = MutableLiveData<Boolean>()
    /** A layout for the host to show in a bottom sheet, with the listener that binds it. */
    val bottomSheet = MutableLiveData<Pair<Int, RoundedCornerBottomSheet.OnBottomSheetListener?>>()
    val fragmentLiveData = MutableLiveData<FragmentModel>()
    val upiOptionsChanged = MutableLiveData<Boolean>()
    /** Posted once the offer is validated: the screen that asked pays. */
    val proceedPaymentEvent = MutableLiveData<Event?>()
    val offerAppliedViewVisible = MutableLiveData<Boolean>()
    val offerApplied = MutableLiveData<Boolean>()

    fun setScreenName(screenName: String) {
    }

    fun openFragment(fragment: Fragment, tag: String?) {
        fragmentLiveData.value = FragmentModel().apply { this.fragment = fragment }
    }

    fun clearGvSession() {
    }

    fun onChangeOfferClicked() {
    }

    fun resetState(resetGlobalVault: Boolean = false) {
    }

    fun loadSodexoCard(card: SodexoCardOption) {
    }

    /** A mode with one option pays with it; a mode with several lists them to choose from. */
    fun onPaymentModeClicked(paymentMode: PaymentMode) {
        val options = paymentMode.optionDetail ?: return
        if (options.size == 1) proceedWithPaymentOption(paymentMode.type, options[0])
        else paymentMode.type?.let { showPaymentOptionList(options, it) }
    }

    fun proceedWithPaymentOption(paymentType: PaymentType?, paymentOption: PaymentOption?) {
        paymentOption ?: return
        paymentOption.paymentType = paymentType
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(paymentOption, null),
            ViewUtils.getToolbar(getApplication(), paymentOption.additionalCharge)
        )
    }

    /** Recomputes the payable amount: amount is the offer-reduced amount, null for the full one. */
    fun updateOfferAmounts(
        amount: Double? = null,
        additionalCharge: Double? = null,
        gst: Double? = null,
        isEnach: Boolean = false,
        isOfferApplied: Boolean = false
    ) {
    }

    fun updateOfferValidity(isOfferValid: Boolean) {
    }

    fun updateOfferState(isEnach: Boolean, shouldApplyOffer: Boolean) {
    }

    fun showPaymentOptionList(list: ArrayList<PaymentOption>, paymentType: PaymentType) {
        val fragment = NetBankingFragment()
        fragment.arguments = Bundle().apply {
            putParcelableArrayList("allBanksList", list)
            putSerializable("paymentType", paymentType)
        }
        openFragment(fragment, "NetBankingFragment")
    }
}
