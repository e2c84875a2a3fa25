/*
 * Shows or hides an offer banner and forwards taps on its change button to an OfferClickListener.
 * After bindViews stores the views and wires the button, observeOffers lets the changeOfferVisible
 * LiveData drive show. Each time the banner becomes visible, show fills the title and description
 * from InternalConfig.offerInfo.
 */
package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.viewmodel.AddCardViewModel
import com.payu.ui.viewmodel.PaymentOptionViewModel
import java.util.ArrayList

class OfferHandler(
    val offerListener: OfferClickListener,
    cardBaseViewModel: AddCardViewModel
) {

    var titleView: TextView? = null
    var detailsView: TextView? = null
    var changeButton: TextView? = null
    var offerContainer: RelativeLayout? = null

    fun bindViews(view: View) {
        titleView = view.findViewById(R.id.tvOfferTitle)
        detailsView = view.findViewById(R.id.tvOfferDetails)
        offerContainer = view.findViewById(R.id.changeOfferOption)
        changeButton = view.findViewById(R.id.changeOfferButton)
        changeButton?.setOnClickListener { onChangeOffer(it) }
    }

    fun onChangeOffer(view: View?) {
        // The clicked view is ignored; each tap makes one onChangeOfferClicked call.
        offerListener.onChangeOfferClicked()
    }

    fun observeOffers(
        paymentOptionViewModel: PaymentOptionViewModel,
        emiList: ArrayList<PaymentOption>,
        lifecycleOwner: LifecycleOwner
    ) {

        paymentOptionViewModel.changeOfferVisible.observe(lifecycleOwner) { show(it) }
    }

    private fun show(visible: Boolean) {
        if (visible) {
            offerContainer?.visibility = View.VISIBLE
            // When offerInfo is null both texts are set to null; hiding the banner leaves the old
            // texts in place.
            titleView?.text = InternalConfig.offerInfo?.title
            detailsView?.text = InternalConfig.offerInfo?.description
        } else {
            offerContainer?.visibility = View.GONE
        }
    }

    interface OfferClickListener {
        fun onChangeOfferClicked()
    }
}
