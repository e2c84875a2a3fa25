/*
 * Lists bank options in one shared row layout, filters them by bank name and tracks at most one
 * selected row. banks is the list on screen and starts as allBanks. selectedPosition is an index
 * into banks, or -1 for no selection, and onBindViewHolder shows Proceed only on that row. Row
 * taps, Proceed taps and filter results are reported through OnBankAdapterListener. makePayment
 * sends the selected bank, together with this screen's payment state, to the api layer.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * One list for net banking, EMI banks, wallets and UPI apps, filtered by bank name. Tapping a bank
 * selects it and shows its proceed button; tapping it again clears the selection. An EMI bank is
 * reported at once. A row without a proceed button proceeds on the tap itself.
 */
open class BankAdapter(
    private val activity: FragmentActivity,
    private val listener: OnBankAdapterListener,
    private val paymentType: PaymentType,
    private val allBanks: ArrayList<PaymentOption>,
    private val paymentState: PaymentState?
) : RecyclerView.Adapter<BankAdapter.ViewHolder>(), Filterable {

    /**
     * TopBankAdapter overrides both values to use its tile layout and to report its taps as coming
     * from the top bank adapter.
     */
    protected open val layoutId = R.layout.payu_item_payment_option
    protected open val isTopBankAdapter = false
    /**
     * The rows on screen. Each filter result replaces it with a new list, and allBanks itself is
     * never changed.
     */
    private var banks = allBanks
    /**
     * An index into banks, with -1 meaning no row is selected. It is reset whenever banks is
     * replaced.
     */
    private var selectedPosition = -1

    override fun getItemCount() = banks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bank = banks[position]
        holder.name.text = bank.bankName
        // The default drawable for the payment type shows first. The api layer's fetched image, if
        // any, replaces it through IconImageListener.
        holder.icon.setImageResource(Utils.getDefaultDrawable(paymentType))
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(
            ImageParam(bank, isOfferValid(bank), Utils.getDefaultDrawable(paymentType)), IconImageListener(holder.icon))
        // A bank that is down is greyed out and takes no taps.
        if (bank.isBankDown) ViewUtils.disableView(holder.itemView) else ViewUtils.enableView(holder.itemView)
        // Only layouts that have a detail view show the bank-down text. Rows without one skip
        // these two lines.
        holder.detail?.setText(R.string.payu_bankdown)
        holder.detail?.visibility = if (bank.isBankDown) View.VISIBLE else View.GONE
        // Proceed appears only on the selected row, which is why every change of selection calls
        // notifyItemChanged on the rows involved.
        holder.proceed?.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
    }

    /**
     * Clears the selection, redraws the old row so its Proceed button hides, then tells the
     * listener. It returns early when nothing is selected, so itemUnSelected fires only after a
     * real selection.
     */
    fun resetSelection() {
        val oldPosition = selectedPosition
        if (oldPosition < 0) return
        selectedPosition = -1
        notifyItemChanged(oldPosition)
        listener.itemUnSelected()
    }

    /** Pays with the selected bank in this screen's payment state. */
    fun makePayment() {
        // Does nothing without a selection, because getOrNull returns null for index -1.
        val bank = banks.getOrNull(selectedPosition) ?: return
        val paymentFlowState = PaymentFlowState()
        paymentFlowState.paymentState = paymentState
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(bank, paymentFlowState),
            ViewUtils.getToolbar(activity, bank.additionalCharge)
        )
    }

    /** True when an offer is selected and it applies to this bank. */
    private fun isOfferValid(bank: PaymentOption): Boolean {
        return Utils.isOfferSelected() && Utils.isOfferAvailable(Utils.bankCode(bank).toString(), paymentType)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // Matches the bank name as a substring, ignoring case. A null query becomes "", which
            // every name contains, so a null or empty query brings back every bank. A bank with a
            // null name matches only that query.
            values = ArrayList(allBanks.filter { (it.bankName ?: "").contains(query ?: "", true) })
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            banks = results.values as ArrayList<PaymentOption>
            // Positions shift after filtering, so the selection is dropped here directly, without
            // calling itemUnSelected.
            selectedPosition = -1
            notifyDataSetChanged()
            // Tells the listener whether to show its no-results view. For example, the query "zz"
            // with no matching name sends true and "zz".
            listener.showError(banks.isEmpty(), query?.toString())
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivPaymentOptionIcon)
        val name: TextView = view.findViewById(R.id.tvPaymentOptionName)
        val detail: TextView? = view.findViewById(R.id.tvPaymentOptionDetail)
        val proceed: Button? = view.findViewById(R.id.btnProceedToPay)

        init {
            // The position is read at tap time, so a recycled holder acts on the bank it currently
            // shows.
            view.setOnClickListener { onBankClicked(bindingAdapterPosition) }
            proceed?.setOnClickListener {
                // Proceed is visible only on the selected row, so the bank checked for an offer is
                // the selected one.
                listener.openBottomSheetOnValidation(isOfferValid(banks[bindingAdapterPosition]), isTopBankAdapter)
            }
        }

        private fun onBankClicked(position: Int) {
            val bank = banks[position]
            // EMI banks skip selection and go straight to emiSelected.
            if (paymentType == PaymentType.EMI) {
                listener.emiSelected(bank)
                return
            }
            // A row with a Proceed button toggles its selection; a tile proceeds on every tap.
            if (position == selectedPosition && proceed != null) {
                resetSelection()
                return
            }
            // For a tile, which has no Proceed button, a second tap on the same bank also reaches
            // this line. It clears and reselects the bank, firing itemUnSelected and then
            // itemSelected, and proceeds again.
            resetSelection()
            selectedPosition = position
            notifyItemChanged(position)
            listener.itemSelected(bank, isOfferValid(bank))
            if (proceed == null) listener.openBottomSheetOnValidation(isOfferValid(bank), isTopBankAdapter)
        }
    }

    interface OnBankAdapterListener {
        fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean)
        fun itemUnSelected()
        fun openBottomSheetOnValidation(isOfferValid: Boolean, isTopBankAdapter: Boolean)
        fun emiSelected(paymentOption: PaymentOption)
        fun showError(shouldShowErrorView: Boolean, searchText: String?)
    }
}
