/*
 * Lists recommended payment modes as tiles, each with its name and the default icon for its type.
 * Taps go to a click listener supplied later through setOnItemClickListener, not to the view
 * model.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.RecommendedOptionClickListener
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * The recommended options as tiles of a horizontal strip. A tap goes to the click listener.
 */
class RecommendedOptionAdapter(
    context: Context?,
    viewModel: PaymentOptionViewModel,
    private val options: ArrayList<PaymentMode>
) : RecyclerView.Adapter<RecommendedOptionAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener runs, and taps made before then do nothing.
     */
    private var listener: RecommendedOptionClickListener? = null

    /**
     * Can be called after the holders exist, because each tap reads this field at the moment it
     * happens.
     */
    fun setOnItemClickListener(listener: RecommendedOptionClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payu_item_payment_option_tile, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        holder.tvPaymentOptionName.text = option.name
        holder.ivPaymentOptionIcon.setImageResource(Utils.getDefaultDrawable(option.type))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
        val tvPaymentOptionName: TextView = itemView.findViewById(R.id.tvPaymentOptionName)

        init {
            // The position is read on each tap, so a recycled tile passes the mode it currently
            // shows.
            itemView.setOnClickListener { listener?.onItemClick(options[bindingAdapterPosition]) }
        }
    }
}
