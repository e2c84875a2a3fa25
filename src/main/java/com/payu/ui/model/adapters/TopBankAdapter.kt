package com.payu.ui.model.adapters

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R

/**
 * The top banks as tiles of a grid. A tap selects the bank and proceeds, reported as coming from
 * the top bank adapter.
 */
class TopBankAdapter(
    activity: FragmentActivity,
    listener: OnBankAdapterListener,
    paymentType: PaymentType,
    banks: ArrayList<PaymentOption>,
    paymentState: PaymentState?,
    fragmentManager: FragmentManager
) : BankAdapter(activity, listener, paymentType, banks, paymentState) {

    /**
     * These overrides take effect because BankAdapter reads them only after construction, in
     * onCreateViewHolder and on taps.
     */
    override val layoutId = R.layout.payu_item_payment_option_tile
    override val isTopBankAdapter = true
}
