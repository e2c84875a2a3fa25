package com.payu.ui.viewmodel

import android.app.Application
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.model.utils.Utils

/**
 * State of the bank list screen (banks, EMI banks, wallets, UPI apps, or offers) and its search.
 * The map holds "paymentType", "paymentState" and "allBanksList", or only "offersList".
 */
@Suppress("UNCHECKED_CAST")
class BankListViewModel(application: Application, map: Map<String, Any?>) : AndroidViewModel(application) {

    private val paymentType = map["paymentType"] as? PaymentType
    var isL3Flow = false
    val paymentOptions = map["allBanksList"] as? ArrayList<PaymentOption>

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
    val allBanksTitle = MutableLiveData<String?>()
    val requestSearchFocus = MutableLiveData<Boolean>()
    val showCurrencyConversion = MutableLiveData<Boolean>()
    val upiAvailable = MutableLiveData<Boolean>()
    val tezomniAvailable = MutableLiveData<Boolean>()
    val offerTextVisible = MutableLiveData<Boolean>()
    val bankList = MutableLiveData(paymentOptions?.takeIf { it.isNotEmpty() })
    val offerDetailsList = MutableLiveData(map["offersList"] as? ArrayList<OfferInfo>)
    /** Applied inverted by the screen: true hides the search view. */
    val searchViewVisible = MutableLiveData<Boolean>()
    /** Applied inverted by the screen: true hides the search layout. */
    val searchLayoutVisible = MutableLiveData<Boolean>()
    val siSummaryTitle = MutableLiveData<String?>()
    val topBanksVisible = MutableLiveData(paymentType == PaymentType.NB && Utils.getTopBankList().isNotEmpty())

    /** The adapters filter on the query posted to searchQuery. */
    fun onQueryTextChanged(query: String?) {
        searchQuery.value = query
        searchCloseVisible.value = !query.isNullOrEmpty()
    }

    fun resetSearch() {
        searchIconified.value = true
        searchWidth.value = ViewGroup.LayoutParams.WRAP_CONTENT
        searchCloseVisible.value = false
        allBanksTitleVisible.value = true
        refreshSearchIcon.value = true
    }
}
