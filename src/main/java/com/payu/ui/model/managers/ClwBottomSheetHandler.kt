package com.payu.ui.model.managers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.payu.ui.R
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/**
 * Binds the closed-loop wallet's "load and pay" sheet: the wallet name, its balance and the amount
 * to pay, with the amount to load prefilled as the shortfall. Load and pay hands the entered amount
 * to onLoadAmount and closes the sheet.
 */
class ClwBottomSheetHandler(
    private val context: Context?,
    private val onLoadAmount: (loadAmount: String) -> Unit,
    private val bankName: String?,
    private val balance: String,
    private val amount: String
) : RoundedCornerBottomSheet.OnBottomSheetListener {

    override fun getInflatedView(v: View, parent: RoundedCornerBottomSheet) {
        v.findViewById<TextView>(R.id.tvWalletName)?.text = bankName
        v.findViewById<TextView>(R.id.tvWalletBalance)?.text = context?.getString(R.string.payu_balance) + balance
        v.findViewById<TextView>(R.id.tvAmount)?.text = context?.getString(R.string.pay_amount, amount)
        val loadAmountEdit = v.findViewById<EditText>(R.id.etLoadAmount)
        // A missing or non-numeric amount or balance counts as 0, so amount "500" with balance
        // "120.5" prefills "379.5".
        val shortfall = (amount.toDoubleOrNull() ?: 0.0) - (balance.toDoubleOrNull() ?: 0.0)
        // When the balance already covers the amount, the field keeps its layout text.
        if (shortfall > 0) loadAmountEdit?.setText(shortfall.toString())
        v.findViewById<View>(R.id.ivCloseIcon)?.setOnClickListener { parent.dismiss() }
        v.findViewById<Button>(R.id.btnLoadAndPay)?.setOnClickListener {
            val loadAmount = loadAmountEdit?.text?.toString()
            // Text that is not a number does nothing, and the sheet stays open.
            if (loadAmount?.toDoubleOrNull() != null) {
                onLoadAmount(loadAmount)
                parent.dismiss()
            }
        }
    }

    /**
     * Cancelling the sheet needs no action here.
     */
    override fun handleBottomSheetClose() {
    }
}
