package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.NetBankingFragment

/**
 * The checkout's shared state, scoped to the host activity. The screens observe it, and the host
 * carries out its requests (fragmentLiveData, bottomSheet). The options come from the api layer
 * when the checkout starts.
 */
class PaymentOptionViewModel(application: Application) : AndroidViewModel(application) {

    val quickOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    /**
     * The time this view model was created.
     */
    val checkoutSessionId = MutableLiveData<Long?>(System.currentTimeMillis())
    val otherOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    /**
     * A copy of the api layer's list. otherOptions starts out holding this same instance.
     */
    var savedOtherOptions: ArrayList<PaymentMode>? = null
    val siSummaryTitle = MutableLiveData<String?>()
    /** True while an offer is selected (InternalConfig.offerInfo): the screens show the change-offer row. */
    val changeOfferVisible = MutableLiveData(InternalConfig.offerInfo != null)
    val gvUnlockState = MutableLiveData<Boolean>()
    val gvUnlockVisible = MutableLiveData<Boolean>()
    /** True: the global vault session holds no saved options; false: its options are shown. */
    val savedOptionsState = MutableLiveData<Boolean>()
    /** Posted by the global vault settings sheet: its Log out, and its Manage cards. */
    val gvLogout: MutableLiveData<Boolean> = RequestLiveData()
    val openManageCards: MutableLiveData<Boolean> = RequestLiveData()
    val recommendedOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val gvUnlocked = MutableLiveData<Boolean>()
    val phoneSettingVisible = MutableLiveData<Boolean>()
    val sodexoLoad = MutableLiveData<Pair<Boolean, SodexoCardOption?>>()
    val refreshRequested = MutableLiveData<Boolean>()
    /** A layout for the host to show in a bottom sheet, with the listener that binds it. */
    val bottomSheet = MutableLiveData<Pair<Int, RoundedCornerBottomSheet.OnBottomSheetListener?>>()
    val fragmentLiveData = MutableLiveData<FragmentModel>()
    val upiOptionsChanged = MutableLiveData<Boolean>()
    /** Posted, then cleared, once the offer check lets the payment go on: the showing screen pays. */
    val proceedPaymentEvent = MutableLiveData<Event?>()
    /** Whether the selected offer applies to the chosen option (the "Offer applied" badge). */
    val offerAppliedViewVisible = MutableLiveData<Boolean>()
    /** true: the selected offer is on (a newly chosen or validated offer); false: it was dropped. */
    val offerApplied = MutableLiveData<Boolean>()
    /** The amount to pay as the screens show it: the offer's price while it applies, plus the option's charges. */
    val payableAmount = MutableLiveData(baseAmount())

    /**
     * Kept for showAmount, which recomputes payableAmount from them on every change.
     */
    private var offerAmount: Double? = null
    private var isOfferApplied = false
    private var additionalCharge: Double? = null
    private var gst: Double? = null

    init {
        SdkUiInitializer.apiLayer?.let { api ->
            savedOtherOptions = ArrayList(api.paymentModes)
            otherOptions.value = savedOtherOptions
            Utils.getSiSummary(application, api.payUPaymentParams?.payUSIParams)?.let { siSummaryTitle.value = it }
            // The recommended modes are those with an offer on them.
            recommendedOptions.value = api.paymentModes.filterTo(ArrayList()) { it.isOfferAvailable }
            // One row a saved option: a mode holding several (saved cards) gives a row for each.
            val quick = api.quickOptions.flatMapTo(ArrayList()) { mode ->
                mode.optionDetail.orEmpty().map {
                    // Inside map, optionDetail is non-null and non-empty. With several options,
                    // each row takes its option's bank name; with one, the mode's name. Each row
                    // holds one option.
                    PaymentMode(if (mode.optionDetail!!.size > 1) it.bankName else mode.name, mode.type,
                        arrayListOf(it), mode.isBankDown, mode.isOfferAvailable, mode.isGlobalVaultPaymentMode)
                }
            }
            // Only rows whose first option is a SodexoCardOption get a status; other rows are left
            // as they are.
            quick.forEach { fetchBalance(it) }
            quickOptions.value = quick
            // Saved options shown: the stored session's phone with them; none: "no saved options".
            val hasGvSession = Utils.getGlobalVaultStoredUserToken(application).first != null
            // With saved options shown, savedOptionsState is false. With a session but no saved
            // options, it is true. With neither, it stays unset.
            if (quick.any { it.isGlobalVaultPaymentMode }) {
                savedOptionsState.value = false
                phoneSettingVisible.value = hasGvSession
            } else if (hasGvSession) {
                savedOptionsState.value = true
            }
        } ?: run { otherOptions.value = null }
    }

    /**
     * Null when the amount is missing or not a number; showAmount then leaves payableAmount as it
     * is.
     */
    private fun baseAmount() = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()

    /** The screen the user is on ("L1 Checkout Screen", "L2 NB", ...), logged as it opens. */
    fun setScreenName(screenName: String) {
        AnalyticsUtils.logData(getApplication(), "Screen Opened", mapOf("screen" to screenName))
    }

    fun openFragment(fragment: Fragment, tag: String?) {
        fragmentLiveData.value = FragmentModel().apply { this.fragment = fragment }
    }

    /** Logs out of the global vault: forgets the stored session and drops its saved options. */
    fun clearGvSession() {
        // Clears every entry in the global vault preferences, so the stored user token is gone as
        // well.
        getApplication<Application>().getSharedPreferences(Utils.GV_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
        // Keeps the other quick options; a null list stays null.
        quickOptions.value = quickOptions.value?.filterTo(ArrayList()) { !it.isGlobalVaultPaymentMode }
        phoneSettingVisible.value = false
    }

    /** Resets the global vault's unlock state as its settings sheet opens. */
    fun resetState(resetGlobalVault: Boolean = false) {
        // Only ever sets false. Nothing here sets the state to true.
        if (resetGlobalVault) gvUnlockState.value = false
    }

    /** Opens the offers to choose from. */
    fun onChangeOfferClicked() {
        // With no offers from the api layer, nothing opens.
        openFragment(bankList(SdkUiInitializer.apiLayer?.offers ?: return, "offersList"), "NetBankingFragment")
    }

    /** Makes the offer the selected one: the change-offer rows show it and the screens apply it. */
    fun selectOffer(offer: OfferInfo) {
        InternalConfig.offerInfo = offer
        // Drops the price computed for the previous offer, so showAmount works from the new
        // offer's discount until a new price arrives.
        offerAmount = null
        changeOfferVisible.value = true
        offerApplied.value = true
    }

    /** Pays with the closed-loop card once the amount to load (card.loadAmount) is set. */
    fun loadSodexoCard(card: SodexoCardOption) {
        proceedWithPaymentOption(card.paymentType, card)
    }

    /**
     * A closed-loop card pays once its balance is fetched, else fetches it again; cards open the
     * add card screen; every other mode lists its options (banks, UPI apps, wallets, EMI).
     */
    fun onPaymentModeClicked(paymentMode: PaymentMode) {
        val options = paymentMode.optionDetail ?: return
        when (paymentMode.type) {
            // A status of 1 means the balance was fetched. Any other status fetches again.
            PaymentType.SODEXO, PaymentType.CLOSED_LOOP_WALLET ->
                if ((options.firstOrNull() as? SodexoCardOption)?.fetchedStatus == 1) proceedWithPaymentOption(paymentMode.type, options[0])
                else {
                    fetchBalance(paymentMode)
                    // Re-posts the same list so its observers redraw the card with the new status.
                    quickOptions.value = quickOptions.value
                }
            PaymentType.CARD -> openFragment(AddCardFragment(), "AddCardFragment")
            else -> showPaymentOptionList(options, paymentMode.type ?: return)
        }
    }

    /** The api layer answers a closed-loop card's balance: fetched (1) when it has one, else failed (0). */
    private fun fetchBalance(paymentMode: PaymentMode) {
        // Reads only the first option, and only a SodexoCardOption. For example, "250.50" gives 1,
        // while null or "abc" gives 0.
        val card = paymentMode.optionDetail?.get(0) as? SodexoCardOption ?: return
        card.fetchedStatus = if (card.balance?.toDoubleOrNull() != null) 1 else 0
    }

    fun proceedWithPaymentOption(paymentType: PaymentType?, paymentOption: PaymentOption?) {
        paymentOption ?: return
        // Writes the type onto the caller's option before the payment model is built from it.
        paymentOption.paymentType = paymentType
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(paymentOption, null),
            ViewUtils.getToolbar(getApplication(), paymentOption.additionalCharge)
        )
    }

    /**
     * Recomputes payableAmount. amount is the offer's price (e.g. 1000 with a discount of 50 gives
     * 950), used while isOfferApplied; additionalCharge and gst are the chosen option's charges,
     * added on top. Called with all three null, only the applied flag changes.
     */
    fun updateOfferAmounts(
        amount: Double? = null,
        additionalCharge: Double? = null,
        gst: Double? = null,
        isEnach: Boolean = false,
        isOfferApplied: Boolean = false
    ) {
        // With all three null, the earlier price and charges stay. Otherwise both charges are
        // replaced, a null one clearing it, while a null amount keeps the earlier price.
        if (amount != null || additionalCharge != null || gst != null) {
            amount?.let { offerAmount = it }
            this.additionalCharge = additionalCharge
            this.gst = gst
        }
        // Defaults to false, so a call that omits it drops the offer's price from payableAmount.
        this.isOfferApplied = isOfferApplied
        offerAppliedViewVisible.value = isOfferApplied
        showAmount()
    }

    /**
     * The offer check's answer. Valid, or no offer selected: the payment goes on (proceedPaymentEvent).
     * Not valid: the offer is dropped, and the next Pay goes on without it.
     */
    fun updateOfferValidity(isOfferValid: Boolean) {
        // Decided from the selection as it stands, before a not-valid offer is dropped below.
        val proceed = isOfferValid || !Utils.isOfferSelected()
        if (Utils.isOfferSelected()) {
            if (!isOfferValid) {
                InternalConfig.offerInfo = null
                changeOfferVisible.value = false
                isOfferApplied = false
                showAmount()
            }
            offerApplied.value = isOfferValid
        }
        // Follows the answer even when no offer is selected.
        offerAppliedViewVisible.value = isOfferValid
        if (proceed) {
            // Setting the event and then null means observers see it once. An observer attaching
            // later gets null, which it ignores.
            proceedPaymentEvent.value = Event()
            proceedPaymentEvent.value = null
        }
    }

    /** A cleared selection: no option charges, and the offer's price if the offer changes the amount. */
    fun updateOfferState(isEnach: Boolean, shouldApplyOffer: Boolean) {
        offerAmount = null
        additionalCharge = null
        gst = null
        isOfferApplied = shouldApplyOffer
        showAmount()
    }

    private fun showAmount() {
        val base = baseAmount() ?: return
        // A cashback offer lowers nothing, and with no offer the discount is 0.
        val discount = InternalConfig.offerInfo?.takeIf { it.offerType != "CASHBACK" }?.discountDetailsOfOffers?.discount ?: 0.0
        // For example, base 1000 with a discount of 50 gives 950 while applied. Adding charges of
        // 20 and 3.6 makes payableAmount 973.6.
        val price = if (isOfferApplied) offerAmount ?: (base - discount) else base
        payableAmount.value = price + (additionalCharge ?: 0.0) + (gst ?: 0.0)
    }

    /** Lists the options of a mode (an L3 list for EMI banks, whose options carry their eligibility state). */
    fun showPaymentOptionList(list: ArrayList<PaymentOption>, paymentType: PaymentType) {
        val fragment = bankList(list, "allBanksList")
        // bankList has just set the arguments, so they are not null here.
        fragment.arguments?.putSerializable("paymentType", paymentType)
        ((list.firstOrNull()?.otherParams as? Map<*, *>)?.get("paymentState") as? PaymentState)?.let {
            fragment.arguments?.putSerializable("paymentState", it)
        }
        openFragment(fragment, "NetBankingFragment")
    }

    private fun bankList(list: ArrayList<out Parcelable>, key: String) = NetBankingFragment().apply {
        // The key tells the fragment which list it holds ("allBanksList" or "offersList").
        arguments = Bundle().apply { putParcelableArrayList(key, list) }
    }
}
