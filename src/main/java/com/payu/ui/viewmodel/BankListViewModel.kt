package com.payu.ui.viewmodel

import android.app.Application
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/**
 * State of the bank list screen (banks, EMI kinds or banks, wallets, UPI apps, currencies, or
 * offers) and its search. The map holds "paymentType", "paymentState" and "allBanksList", or only
 * "offersList". For UPI the list holds the intent apps, and the collect options (UPI ID, phone
 * number) are reached through the header row. Options whose otherParams name a "currency" are the
 * currencies to pay in: the screen then shows the currency conversion header.
 */
@Suppress("UNCHECKED_CAST")
class BankListViewModel(application: Application, map: Map<String, Any?>) : AndroidViewModel(application) {

    /**
     * A missing or other-typed value gives null. The generic casts do not check the element types.
     */
    private val paymentType = map["paymentType"] as? PaymentType
    private val offers = map["offersList"] as? ArrayList<OfferInfo>
    val paymentOptions = map["allBanksList"] as? ArrayList<PaymentOption>
    /**
     * Missing list: an empty one, so the checks below find nothing.
     */
    private val options = paymentOptions ?: ArrayList()
    private val isUpi = paymentType == PaymentType.UPI
    /**
     * Top banks show only for net banking with a non-empty top list.
     */
    private val hasTopBanks = paymentType == PaymentType.NB && Utils.getTopBankList().isNotEmpty()
    /**
     * One option naming a currency makes the whole list a currency list.
     */
    private val isCurrencyList = options.any { (it.otherParams as? Map<*, *>)?.get("currency") != null }

    /** The banks of one EMI kind (each bank with its tenures), listed after the kind was chosen. */
    val isL3Flow = paymentType == PaymentType.EMI && options.any { (it as? EMIOption)?.isBankOption == true }

    val searchText = MutableLiveData<String>()
    val searchIconified = MutableLiveData<Boolean>()
    val hideKeyboard = MutableLiveData<Boolean>()
    val searchDrawable = MutableLiveData<Boolean>()
    val searchWidth = MutableLiveData<Int>()
    val resetSelection = MutableLiveData<Boolean>()
    val searchCloseVisible = MutableLiveData<Boolean>()
    val allBanksTitleVisible = MutableLiveData<Boolean>()
    val searchQuery = MutableLiveData<String?>()
    val refreshSearchIcon = MutableLiveData<Boolean>()
    /**
     * No title for a currency list.
     */
    val allBanksTitle = MutableLiveData(titleRes()?.let { application.getString(it) })
    val requestSearchFocus = MutableLiveData<Boolean>()
    val showCurrencyConversion = MutableLiveData(isCurrencyList)
    /** Set for UPI lists only: a value for another list would hide the currency header, which shares the row. */
    val upiAvailable = if (isUpi) MutableLiveData(Utils.isPaymentTypeAvailable(options, PaymentType.UPI)) else MutableLiveData()
    val tezomniAvailable = MutableLiveData(isUpi && Utils.isPaymentOptionAvailable(options, "TEZOMNI"))
    val offerTextVisible = MutableLiveData(isUpi && Utils.isOfferSelected() && Utils.isOfferAvailable("UPI", PaymentType.UPI))
    /**
     * An empty list is posted as null, which also hides the search layout below.
     */
    val bankList = MutableLiveData((if (isUpi) Utils.getIntentAppsList(options) else paymentOptions)?.takeIf { it.isNotEmpty() })
    val offerDetailsList = MutableLiveData(offers)
    /** Applied inverted by the screen: true hides the search view. */
    val searchViewVisible = MutableLiveData(false)
    /** Applied inverted by the screen: true hides the search layout, as when there is nothing to search. */
    val searchLayoutVisible = MutableLiveData(bankList.value == null && offers.isNullOrEmpty())
    val siSummaryTitle = MutableLiveData(paymentType?.let { Utils.getCustomeNoteDetails(it, SdkUiInitializer.apiLayer?.config?.customNoteDetails) })
    val topBanksVisible = MutableLiveData(hasTopBanks)

    /**
     * Offers win first, and a currency list stays untitled even for UPI.
     */
    private fun titleRes(): Int? = when {
        offers != null -> R.string.payu_offer_s
        isCurrencyList -> null
        isUpi -> R.string.payu_upi_apps
        paymentType == PaymentType.WALLET -> R.string.payu_wallets
        // EMI kinds get their own title; the banks of one kind take the all-banks one.
        paymentType == PaymentType.EMI && !isL3Flow -> R.string.payu_emi_options
        else -> R.string.payu_all_banks
    }

    /** The adapters filter on the query posted to searchQuery; the top banks give way to the results. */
    fun onQueryTextChanged(query: String?) {
        searchQuery.value = query
        searchCloseVisible.value = !query.isNullOrEmpty()
        // The top banks come back once the query is emptied.
        topBanksVisible.value = hasTopBanks && query.isNullOrEmpty()
    }

    /** Back to the closed search: the icon alone, the title shown, no close button. */
    fun resetSearch() {
        searchIconified.value = true
        // The search view goes back to the icon's own width.
        searchWidth.value = ViewGroup.LayoutParams.WRAP_CONTENT
        searchCloseVisible.value = false
        allBanksTitleVisible.value = true
        refreshSearchIcon.value = true
    }
}
