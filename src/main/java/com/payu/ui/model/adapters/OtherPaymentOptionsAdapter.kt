/*
 * Lists payment modes, each with its name and the default icon for its type. A tap hands the mode
 * to the view model's onPaymentModeClicked. A mode whose bank is down is disabled, so its row
 * shows as normal but ignores taps.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * The checkout's other payment options (cards, net banking, UPI, wallets, EMI...). A tap hands the
 * option to the view model.
 */
class OtherPaymentOptionsAdapter(
    context: Context?,
    private val viewModel: PaymentOptionViewModel,
    private val options: ArrayList<PaymentMode>,
    fragmentManager: FragmentManager
) : RecyclerView.Adapter<OtherPaymentOptionsAdapter.ViewHolder>() {

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payu_item_payment_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        holder.tvPaymentOptionName.text = option.name
        holder.ivPaymentOptionIcon.setImageResource(Utils.getDefaultDrawable(option.type))
        // A disabled view does not perform clicks, so the listener set in the ViewHolder never
        // fires for a mode whose bank is down.
        holder.itemView.isEnabled = !option.isBankDown
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
        val tvPaymentOptionName: TextView = itemView.findViewById(R.id.tvPaymentOptionName)

        init {
            // The listener is set once per holder and reads bindingAdapterPosition on each tap, so
            // it acts on the mode the row currently shows.
            itemView.setOnClickListener { viewModel.onPaymentModeClicked(options[bindingAdapterPosition]) }
        }
    }
}
