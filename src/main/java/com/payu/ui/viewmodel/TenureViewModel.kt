package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.calculateEmi.CalculateEmiRequest

/**
 * State of the EMI tenure screens, built from the "emiList" and "paymentState" in the map: the
 * card, mobile and PAN checks of the eligibility form, the tenures and their prices, and paying.
 * Receives the tenures priced by calculateEmiApi.
 */
class TenureViewModel(application: Application, map: Map<String, Any?>) :
    AddCardViewModel(application, map), OnEmiDetailsListener {

    val panFocused = MutableLiveData<Boolean>()
    var isPanValid = false
    var panNumber = ""
    var panState = false
    var mobileNumber = ""

    val l = MutableLiveData<Boolean?>()
    val f0 = MutableLiveData<ImageDetails?>()
    val g0 = MutableLiveData<String?>()
    val p0 = MutableLiveData<String?>()
    val q0 = MutableLiveData<String?>()
    val r0 = MutableLiveData<Double?>()
    val s0 = MutableLiveData<CalculateEmiRequest>()
    val v0 = MutableLiveData<Boolean?>()
    val w0 = MutableLiveData<Boolean?>()
    val t0 = MutableLiveData<Boolean?>()
    val z0 = MutableLiveData<Boolean?>()
    var t: EMIOption? = null
    /** The offer keys of the last no-cost EMI request. */
    var u0 = ArrayList<String>()
    var U = false

    fun updatePanState(panState: Boolean) {
    }

    fun I() {
    }

    /** The bank codes to price the tenures of. */
    fun j(): List<String> = emptyList()

    fun e(isOfferApplied: Boolean) {
    }

    fun C() {
    }

    fun H() {
    }

    fun K() {
    }

    override fun onEmiDetailsReceived(emiDetails: HashMap<String, ArrayList<EMIOption>>) {
        progressDialogVisible.value = false
    }
}
