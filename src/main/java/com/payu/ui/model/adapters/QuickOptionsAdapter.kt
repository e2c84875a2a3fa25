/*
 * Shows a list of quick payment modes in a RecyclerView and turns taps on them into payment
 * actions. Entries of type CLOSED_LOOP_WALLET get a ClosedLoopWalletViewHolder; every other entry
 * gets the inner ViewHolder. For those other rows, onBindViewHolder reads the first optionDetail
 * entry, fills the text for its payment type, picks bank-down, offer or normal styling, and asks
 * SdkUiInitializer.apiLayer for icons through listener objects built around the holder. The
 * selectedPosition field decides which row shows its proceed button; setSelection and
 * resetSelection change it and call notifyItemChanged so those rows bind again. Row taps either
 * toggle that selection or pass the mode to PaymentOptionViewModel, and the proceed button starts
 * the payment.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardOption
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * Adapter over quickOptionList, a var list that is indexed directly by adapter position in binding
 * and in every click handler. The context may be null, and the code either skips null-context
 * steps with ?. or asserts it with !!, depending on the step.
 */
class QuickOptionsAdapter(
    val context: Context?,
    val viewModel: PaymentOptionViewModel,
    var quickOptionList: ArrayList<PaymentMode>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter position of the row whose proceed button is shown, or -1 when no row is selected.
     * Only one value is kept, so at most one row counts as selected at a time.
     */
    private var selectedPosition = -1

    override fun getItemCount(): Int {
        return quickOptionList.size
    }

    // View type 0: closed loop wallet, 1: any other quick option
    override fun getItemViewType(position: Int): Int {
        return when (quickOptionList[position].type) {
            PaymentType.CLOSED_LOOP_WALLET -> 0
            else -> 1
        }
    }

    /**
     * The closed-loop wallet holder gets this adapter's context, viewModel and list, so it reads
     * the same data that onBindViewHolder uses here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // attachToRoot is false because RecyclerView attaches the item view itself;
                // inflating against parent still applies the parent's layout params.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.closed_loop_wallet_list_item, parent, false)
                ClosedLoopWalletViewHolder(view, context, viewModel, quickOptionList)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.quick_option_list_item, parent, false)
                ViewHolder(view)
            }
            else -> ViewHolder(null!!)
        }
    }

    /**
     * Dispatches on itemViewType, the value returned by getItemViewType for this position, so each
     * cast below matches the holder class made in onCreateViewHolder.
     */
    override fun onBindViewHolder(recyclerViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (recyclerViewHolder.itemViewType == 0) {
            val holder = recyclerViewHolder as ClosedLoopWalletViewHolder

            // A closed-loop wallet row is read as a SodexoCardOption taken from its first
            // optionDetail entry.
            val sodexoCardOption = quickOptionList[position].optionDetail?.get(0) as SodexoCardOption
            val walletBalance = sodexoCardOption.balance?.toDoubleOrNull()
            val txnAmount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()

            // The logo comes from InternalConfig.logo as a URL when that is non-empty. Otherwise
            // config.merchantLogo is turned into an Int and used as a drawable resource id.
            if (!InternalConfig.logo.isNullOrEmpty()) {
                SdkUiInitializer.apiLayer
                    ?.getBitmapImageFormURL(
                        InternalConfig.logo!!,
                        BitmapListener(holder)
                    )
            } else {
                SdkUiInitializer.apiLayer?.config?.merchantLogo?.toInt()?.let {
                    context?.let { it1 ->
                        holder.ivPaymentOptionIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                it1, it
                            )
                        )
                    }
                }
            }

            holder.tvWalletName.visibility = View.VISIBLE
            holder.tvWalletName.text = quickOptionList[position].name

            // A bank-down wallet is only greyed out, and none of the balance text below is set.
            if (quickOptionList[position].isBankDown) showBankDownViewForClosedLoopWallet(holder)
            else {
                // fetchedStatus -1 shows the fetching message and 0 shows the tap-to-try-again
                // message. Any other value is treated as a completed fetch, so the balance is
                // compared with the amount.
                when(sodexoCardOption.fetchedStatus) {
                    -1 -> {
                        holder.tvWalletBalance.visibility = View.VISIBLE
                        holder.tvWalletBalance.text = context?.getString(R.string.payu_fetching_details)
                        holder.tvWalletBalance.setTextColor(context?.let { ContextCompat.getColor(it,R.color.payu_color_7b7b7b) }!!)
                    }
                    0 -> {
                        holder.tvWalletBalance.visibility = View.VISIBLE
                        holder.tvWalletBalance.text = context?.getString(R.string.payu_tap_to_try_again_clw)
                        holder.tvWalletBalance.setTextColor(context!!.let { ContextCompat.getColor(it,R.color.payu_color_7b7b7b) }!!)
                    }
                    else -> {
                        if(walletBalance != null && txnAmount != null) {
                            // Example: balance 500.0 and amount 450.0 show the balance and the
                            // proceed button. Balance 300.0 against 450.0 also shows the
                            // low-balance text and the error button, and relabels the proceed
                            // button with the recharge-and-pay string.
                            if(walletBalance >= txnAmount) {
                                holder.tvWalletBalance.visibility = View.VISIBLE
                                holder.tvWalletBalance.text = context?.getString(R.string.payu_balance) + walletBalance
                                holder.btnClosedLoopWalletProceedToPay.visibility = View.VISIBLE
                            } else {
                                holder.tvWalletBalance.visibility = View.VISIBLE
                                holder.tvWalletBalance.text = context?.getString(R.string.payu_balance) + walletBalance
                                holder.tvLowBalance.visibility = View.VISIBLE
                                holder.tvErrorButton.visibility = View.VISIBLE
                                holder.btnClosedLoopWalletProceedToPay.visibility = View.VISIBLE
                                holder.btnClosedLoopWalletProceedToPay.text = context?.getString(R.string.recharge_and_pay)
                            }
                        } else {
                            holder.tvLowBalance.visibility = View.VISIBLE
                            holder.tvLowBalance.text = context?.getString(R.string.payu_tap_to_try_again_clw)
                        }
                    }
                }
            }


        } else if (recyclerViewHolder.itemViewType == 1) {
            val holder = recyclerViewHolder as ViewHolder
            // A name equal to "null", in any case, is skipped, so the text view keeps whatever it
            // already shows.
            if (!quickOptionList[position].name.equals("null", true))
                holder.tvPaymentOptionName.text = quickOptionList[position].name

            if (quickOptionList[position].isOfferAvailable)
                holder.tvOfferText.visibility = View.VISIBLE
            else
                holder.tvOfferText.visibility = View.GONE

            // Only the first optionDetail entry is used. Its paymentType is overwritten with the
            // mode's type so that the check after the when block can tell card rows from the rest.
            val paymentOption = quickOptionList[position].optionDetail?.get(0)
            paymentOption?.paymentType = quickOptionList[position].type
            // Holders are recycled, so the CVV area, verified badge and low-balance text are
            // hidden first and each branch below shows only what its type needs.
            holder.rlCvvQuickOption.visibility = View.GONE
            holder.ivVerified.visibility = View.GONE
            holder.tvLowBalance.visibility = View.GONE
            holder.tvPaymentOptionType.visibility = View.VISIBLE
            when (quickOptionList[position].type) {
                // For cards the precedence is bank-down, then offer, then normal. The card type
                // name comes from cardBinInfo and the detail line shows cardNumber.
                PaymentType.CARD -> {
                    val cardOption = paymentOption as CardOption

                    holder.tvPaymentOptionType.text = cardOption.cardBinInfo?.cardType?.typeName
                    if (quickOptionList[position].isBankDown) {
                        showBankDownView(holder)
                    } else if (quickOptionList[position].isOfferAvailable) {
                        showOfferView(holder)
                    } else {
                        showNormalView(holder)
                    }
                    holder.tvPaymentOptionDetail.text = cardOption.cardNumber

                    // Card icons are requested with the offer flag set to true and a card
                    // placeholder, and the result goes to CardImageListener. Cards are the only
                    // type that skips the default-image request further down.
                    val imageParam = ImageParam(paymentOption,
                        true,
                        R.drawable.payu_cards_placeholder
                    )
                    SdkUiInitializer.apiLayer
                        ?.getImageForPaymentOption(imageParam, CardImageListener(holder))
                    holder.rlCvvQuickOption.visibility = View.VISIBLE
                }
                PaymentType.UPI -> {
                    // UPI reads isBankDown from the option rather than the mode and never uses the
                    // offer styling. The name is then replaced by the UPI bank name, and the
                    // verified badge is shown.
                    if (paymentOption != null && paymentOption.isBankDown)
                        showBankDownView(holder)
                    else
                        showNormalView(holder)
                    val upiOption = paymentOption as UPIOption
                    holder.tvPaymentOptionDetail.text = upiOption.vpa
                    holder.tvPaymentOptionName.text = upiOption.bankName
                    holder.ivVerified.visibility = View.VISIBLE
                }
                // Net banking shows fixed strings for type and detail, plus the option's bankName.
                // The bank-down flag comes from the option and the offer flag from the mode.
                PaymentType.NB -> {
                    holder.tvPaymentOptionType.text =
                        context?.getString(R.string.payu_netbanking)
                    if (paymentOption != null && paymentOption.isBankDown)
                        showBankDownView(holder)
                    else if (quickOptionList[position].isOfferAvailable)
                        showOfferView(holder)
                    else
                        showNormalView(holder)
                    holder.tvPaymentOptionDetail.text =
                        context?.getString(R.string.pay_using_nb_text)
                    holder.tvPaymentOptionName.text = paymentOption?.bankName
                }
                // Sodexo rows take bank-down and offer flags from the mode, and the detail text
                // follows fetchedStatus in the same way as the closed-loop wallet branch.
                PaymentType.SODEXO -> {
                    val sodexoCardOption = paymentOption as SodexoCardOption
                    holder.tvPaymentOptionName.text = quickOptionList[position].name

                    if (quickOptionList[position].isBankDown)
                        showBankDownView(holder)
                    else {
                        if (quickOptionList[position].isOfferAvailable) showOfferView(holder) else showNormalView(holder)
                        when (sodexoCardOption.fetchedStatus) {
                            -1 -> {
                                holder.tvPaymentOptionDetail.text =
                                    context?.getString(R.string.payu_fetching_details)
                            }
                            0 -> {
                                // Both the type and the detail text turn red after a failed fetch.
                                // The detail text is then set to the exact string that
                                // showFetchingTextForSodexo compares against to allow a retry.
                                holder.tvPaymentOptionType.setTextColor(
                                    ContextCompat.getColor(
                                        context!!,
                                        R.color.payu_color_de350b
                                    )
                                )
                                holder.tvPaymentOptionDetail.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.payu_color_de350b
                                    )
                                )
                                holder.tvPaymentOptionDetail.text =
                                    context.getString(R.string.payu_tap_to_try_again)

                            }
                            else -> {
                                // takeLast(8) shows the last eight characters of the card number,
                                // or the whole number if it is shorter.
                                if (!sodexoCardOption.cardNumber.isNullOrBlank()) {
                                    holder.tvPaymentOptionType.text =
                                        sodexoCardOption.cardNumber.takeLast(8)
                                    holder.tvPaymentOptionDetail.text =
                                        context?.getString(R.string.payu_balance) + sodexoCardOption.balance
                                    val amount =
                                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                                    if (amount != null)
                                        // Example: balance "200" and amount 250.0 call
                                        // lowBalanceView, which greys the row but leaves it
                                        // tappable.
                                        if (sodexoCardOption.balance?.toDouble()!! < amount)
                                            lowBalanceView(holder)
                                }
                            }
                        }
                    }
                    // Sodexo icons are requested without the offer flag, and the result goes to
                    // SodexoImageListener.
                    val imageParam = ImageParam(
                        paymentOption = paymentOption,
                        false,
                        iconResId = R.drawable.payu_cards_placeholder
                    )
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        imageParam,
                        SodexoImageListener(holder)
                    )
                }
                else -> {}
            }
            // Every non-card row also gets a default drawable for its mode type from
            // Utils.getDefaultDrawable, loaded through DefaultImageListener. For Sodexo rows this
            // is a second image request after the one above.
            if (paymentOption?.paymentType != PaymentType.CARD) {
                val iconResId = Utils.getDefaultDrawable(quickOptionList[position].type)
                val defImageParam = ImageParam(
                    paymentOption = paymentOption!!,
                    isOfferAvailable = false,
                    iconResId = iconResId
                )
                SdkUiInitializer.apiLayer
                    ?.getImageForPaymentOption(
                        imageParam = defImageParam,
                        imageRequestListener = DefaultImageListener(holder)
                    )
            }

            // A row stays selected if it is the stored position. A list with exactly one entry
            // selects that entry on bind unless it is Sodexo, so a single UPI mode gets
            // selectedPosition 0 and shows its button at once. Any other row hides the button.
            if (selectedPosition == position) {
                handleItemSelection(holder)
            } else if (quickOptionList.size == 1 && paymentOption?.paymentType != PaymentType.SODEXO) {
                selectedPosition = position
                handleItemSelection(holder)
            } else {
                handleNoSelection(holder)
            }
        }
    }

    /**
     * Retries a Sodexo fetch only when the detail text equals the try-again string, so the
     * displayed text itself marks the failed state. It notifies the view model, greys the detail
     * text, hides the type line and shows the fetching message until the row is bound again.
     */
    fun showFetchingTextForSodexo(
        tvPaymentOptionType: TextView,
        tvPaymentOptionDetail: TextView,
        adapterPosition: Int
    ) {
        if (tvPaymentOptionDetail.text == context?.getString(R.string.payu_tap_to_try_again)) {
            viewModel.onPaymentModeClicked(quickOptionList[adapterPosition])
            tvPaymentOptionDetail.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.payu_color_7b7b7b
                )
            )
            tvPaymentOptionType.visibility = View.INVISIBLE
            tvPaymentOptionDetail.text = context.getString(R.string.payu_fetching_details)
        }
    }

    /**
     * Clears the selection and rebinds the previously selected row so that its proceed button is
     * hidden.
     */
    private fun resetSelection() {
        val oldPosition = selectedPosition

        selectedPosition = -1

        notifyItemChanged(oldPosition)
    }

    /**
     * Toggles the selection. Example: with row 2 selected, tapping row 4 rebinds row 2 without its
     * button, stores 4 and rebinds row 4 with it. Tapping row 4 again sets the selection back to
     * -1.
     */
    private fun setSelection(adapterPosition: Int) {
        if (selectedPosition != adapterPosition) {
            resetSelection()
            selectedPosition = adapterPosition

            notifyItemChanged(selectedPosition)
        } else {
            resetSelection()
        }
    }

    private fun handleItemSelection(holder: ViewHolder) {
        holder.btnProceedToPay.visibility = View.VISIBLE
    }

    private fun handleNoSelection(holder: ViewHolder) {
        holder.btnProceedToPay.visibility = View.GONE
    }

    /**
     * Unlike showBankDownView, this leaves rlQuickOptions enabled, so the row still takes taps,
     * and the click handler checks the balance against the amount again.
     */
    private fun lowBalanceView(holder: ViewHolder) {
        holder.tvLowBalance.visibility = View.VISIBLE
        ViewUtils.disableView(holder.ivPaymentOptionIcon)
        ViewUtils.disableView(holder.tvPaymentOptionName)
        ViewUtils.disableView(holder.tvPaymentOptionType)
        ViewUtils.disableView(holder.tvPaymentOptionDetail)
    }

    /**
     * Disabling rlQuickOptions stops its click listener, because a disabled view does not deliver
     * clicks. The text and icon are greyed through ViewUtils.
     */
    private fun showBankDownView(holder: ViewHolder) {
        holder.tvBankDown.visibility = View.VISIBLE
        holder.tvOfferText.visibility = View.GONE
        holder.rlQuickOptions.isEnabled = false
        ViewUtils.disableView(holder.ivPaymentOptionIcon)
        ViewUtils.disableView(holder.tvPaymentOptionName)
        ViewUtils.disableView(holder.tvPaymentOptionType)
        ViewUtils.disableView(holder.tvPaymentOptionDetail)
    }

    /**
     * A bank-down closed-loop wallet only greys its icon and its proceed button.
     */
    private fun showBankDownViewForClosedLoopWallet(holder: ClosedLoopWalletViewHolder) {
        ViewUtils.disableView(holder.ivPaymentOptionIcon)
        ViewUtils.disableView(holder.btnClosedLoopWalletProceedToPay)
    }

    /**
     * Normal and offer styling differ only in whether the offer text is shown. Both re-enable
     * everything that a recycled bank-down binding may have disabled.
     */
    private fun showNormalView(holder: ViewHolder) {
        holder.tvBankDown.visibility = View.GONE
        holder.tvOfferText.visibility = View.GONE
        holder.rlQuickOptions.isEnabled = true
        ViewUtils.enableView(holder.ivPaymentOptionIcon)
        ViewUtils.enableView(holder.tvPaymentOptionName)
        ViewUtils.enableView(holder.tvPaymentOptionType)
        ViewUtils.enableView(holder.tvPaymentOptionDetail)
    }

    private fun showOfferView(holder: ViewHolder) {
        holder.tvBankDown.visibility = View.GONE
        holder.tvOfferText.visibility = View.VISIBLE
        holder.rlQuickOptions.isEnabled = true
        ViewUtils.enableView(holder.ivPaymentOptionIcon)
        ViewUtils.enableView(holder.tvPaymentOptionName)
        ViewUtils.enableView(holder.tvPaymentOptionType)
        ViewUtils.enableView(holder.tvPaymentOptionDetail)
    }

    /**
     * Looks up every child view once when the holder is created. It also implements
     * OnValidateOfferListener with an empty response handler.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        OnValidateOfferListener {

        val ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
        val tvPaymentOptionName: TextView = itemView.findViewById(R.id.tvPaymentOptionName)
        val tvPaymentOptionType: TextView = itemView.findViewById(R.id.tvPaymentOptionType)
        val tvPaymentOptionDetail: TextView = itemView.findViewById(R.id.tvPaymentOptionDetail)
        val rlQuickOptions: RelativeLayout = itemView.findViewById(R.id.rlQuickOptions)
        val tvOfferText: TextView = itemView.findViewById(R.id.tvOfferText)
        val tvLowBalance: TextView = itemView.findViewById(R.id.tvLowBalance)
        val tvBankDown: TextView = itemView.findViewById(R.id.tvBankDown)
        val ivVerified: ImageView = itemView.findViewById(R.id.ivVerified)
        val btnProceedToPay: Button = itemView.findViewById(R.id.btnProceedToPay)
        val rlCvvQuickOption: RelativeLayout =
            itemView.findViewById(R.id.rl_cvv_quick_pay)

        init {
            // Global vault modes only toggle the selection, and the proceed button then makes the
            // payment. Sodexo modes go to the view model only after a successful fetch with enough
            // balance; the retry check runs afterwards. All other modes go straight to
            // onPaymentModeClicked.
            rlQuickOptions.setOnClickListener {
                val paymentMode = quickOptionList[bindingAdapterPosition]
                val paymentType = paymentMode.type
                if (paymentMode.isGlobalVaultPaymentMode) {
                    setSelection(bindingAdapterPosition)
                } else if (paymentType == PaymentType.SODEXO) {
                    val sodexoCardOption = paymentMode.optionDetail?.get(0) as SodexoCardOption
                    if (sodexoCardOption.fetchedStatus == 1) {
                        val amount =
                            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                        // Example: amount 100.0 and balance "150" forward the mode, while amount
                        // 200.0 against the same balance does nothing on tap.
                        if (amount!! <= sodexoCardOption.balance?.toDouble()!!)
                            viewModel.onPaymentModeClicked(paymentMode)
                    }
                    showFetchingTextForSodexo(
                        tvPaymentOptionType,
                        tvPaymentOptionDetail,
                        bindingAdapterPosition
                    )
                } else {
                    viewModel.onPaymentModeClicked(paymentMode)
                }
            }

            // Tapping the detail text alone can also retry a failed Sodexo fetch.
            tvPaymentOptionDetail.setOnClickListener {
                showFetchingTextForSodexo(
                    tvPaymentOptionType,
                    tvPaymentOptionDetail,
                    bindingAdapterPosition
                )
            }

            // Nothing happens without a network connection except the network error. Global vault
            // modes first log an analytics event when their payment type maps to a CTA name.
            btnProceedToPay.setOnClickListener {
                if (ViewUtils.isInternetAvailable(context!!)) {
                    val paymentOption: PaymentOption? =
                        quickOptionList[bindingAdapterPosition].optionDetail?.get(0)
                    if (quickOptionList[bindingAdapterPosition].isGlobalVaultPaymentMode) {
                        val paymentType: PaymentType? =
                            quickOptionList[bindingAdapterPosition].type
                        if (paymentType != null) {
                            val ctaText = AnalyticsUtils.getCTANameValueForPaymentType(paymentType)
                            if (ctaText != null) {
                                AnalyticsUtils.logGVProceedToPayClicked(
                                    context,
                                    ctaText,
                                    bindingAdapterPosition
                                )
                            }
                        }
                    }
                    // A saved card marked isTokenTxn opens AddCardFragment by posting to
                    // fragmentLiveData, and other cards go to proceedWithPaymentOption. Every
                    // non-card type with an option detail is paid through makePayment.
                    if (quickOptionList[bindingAdapterPosition].type == PaymentType.CARD) {
                        if ((paymentOption as SavedCardOption).isTokenTxn) {
                            val fragmentModel = FragmentModel()
                            val addCardFragment = AddCardFragment()
                            val mArgs = Bundle()
                            // The fragment receives a marker string under "initiated_from" and the
                            // option as a Parcelable under "paymentOption".
                            mArgs.putSerializable(
                                "initiated_from",
                                "GlobalVault"
                            )
                            mArgs.putParcelable("paymentOption", paymentOption)
                            addCardFragment.arguments = mArgs
                            fragmentModel.fragment = addCardFragment
                            viewModel.fragmentLiveData.value = fragmentModel
                        } else {
                            viewModel.proceedWithPaymentOption(
                                quickOptionList[bindingAdapterPosition].type,
                                quickOptionList[bindingAdapterPosition].optionDetail?.get(0)
                            )
                        }
                    } else {
                        paymentOption?.let {
                            makePayment(paymentOption)
                        }
                    }
                } else {
                    ViewUtils.showNetworkError(context)
                }
            }

            // Tints the proceed button from the configured primary and base text colours, falling
            // back to the SDK colour resources. This happens once per holder, not on every bind.
            context?.let {
                ViewUtils.updateBackgroundColor(
                    it,
                    btnProceedToPay,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            }
            context?.let {
                ViewUtils.updateTextColor(
                    it,
                    btnProceedToPay,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor,
                    R.color.one_payu_baseTextColor
                )
            }
        }

        override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        }

        /**
         * Builds a PaymentModel from the option through Utils.getPaymentModel, with null as the
         * second argument, and passes it to updatePaymentState. It also passes a toolbar built
         * from the option's additionalCharge.
         */
        internal fun makePayment(paymentOption: PaymentOption) {
            val paymentModel: PaymentModel? = Utils.getPaymentModel(paymentOption, null)

            SdkUiInitializer.apiLayer?.updatePaymentState(
                paymentModel, ViewUtils.getToolbar(
                    context!!, paymentOption.additionalCharge
                )
            )
        }
    }
}
