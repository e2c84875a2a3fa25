package com.payu.ui.model.adapters.viewholders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * A closed-loop wallet row. Proceed pays when the balance covers the amount, otherwise it asks to
 * load the wallet first; tapping the balance while it shows the retry text fetches it again.
 */
class ClosedLoopWalletViewHolder(
    view: View,
    private val context: Context?,
    private val viewModel: PaymentOptionViewModel,
    private val list: ArrayList<PaymentMode>
) : RecyclerView.ViewHolder(view) {

    val ivPaymentOptionIcon: ImageView = view.findViewById(R.id.ivPaymentOptionIcon)
    val tvWalletName: TextView = view.findViewById(R.id.tvWalletName)
    val tvWalletBalance: TextView = view.findViewById(R.id.tvWalletBalance)
    val btnClosedLoopWalletProceedToPay: Button = view.findViewById(R.id.btnClosedLoopWalletProceedToPay)
    val tvLowBalance: TextView = view.findViewById(R.id.tvLowBalance)
    val tvErrorButton: TextView = view.findViewById(R.id.tvErrorButton)

    init {
        btnClosedLoopWalletProceedToPay.setOnClickListener {
            val paymentMode = list[bindingAdapterPosition]
            // Only the first option detail is read; any other kind of detail leaves card null, and
            // the tap pays.
            val card = paymentMode.optionDetail?.get(0) as? SodexoCardOption
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
            val balance = card?.balance?.toDoubleOrNull()
            // Loading is asked for only when both values parse and the balance is short, as 150.0
            // against 200.0; otherwise the mode is paid with.
            if (balance != null && amount != null && balance < amount) {
                viewModel.sodexoLoad.value = Pair(true, card)
                // Cleared at once, so the sheet does not open again when the screen comes back.
                viewModel.sodexoLoad.value = Pair(false, null)
            } else viewModel.onPaymentModeClicked(paymentMode)
        }
        tvWalletBalance.setOnClickListener {
            // Acts only while the retry text is shown; with a null context it never matches.
            if (tvWalletBalance.text == context?.getString(R.string.payu_tap_to_try_again_clw)) {
                viewModel.onPaymentModeClicked(list[bindingAdapterPosition])
            }
        }
    }
}
