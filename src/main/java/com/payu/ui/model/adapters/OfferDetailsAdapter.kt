/*
 * Lists offers, with title and description, in the shared option row, and filters them by title. A
 * tap selects the offer in the shared view model, flags the UPI options as changed, and pops the
 * back stack to return to the previous screen. The listener hears only whether a filter left the
 * list empty.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.OfferInfo
import com.payu.ui.R
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * The offers to choose from, filtered by title. Tapping one makes it the selected offer and goes
 * back to the screen that asked, whose change-offer row then shows it.
 */
class OfferDetailsAdapter(
    private val activity: FragmentActivity,
    private val listener: OnOfferDetailsListener,
    private val allOffers: ArrayList<OfferInfo>,
    private val viewModel: PaymentOptionViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * The rows on screen. It starts as allOffers and is replaced by each filter result.
     */
    private var offers = allOffers

    override fun getItemCount() = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.payu_item_payment_option, parent, false)
        // The click listener is set once per view. It reads bindingAdapterPosition at tap time, so
        // a recycled view selects the offer it currently shows.
        return object : RecyclerView.ViewHolder(view) {}.also { holder ->
            view.setOnClickListener {
                viewModel.selectOffer(offers[holder.bindingAdapterPosition])
                // The UPI lists show whether the new offer applies to them.
                viewModel.upiOptionsChanged.value = true
                activity.supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val offer = offers[position]
        holder.itemView.findViewById<TextView>(R.id.tvPaymentOptionName).text = offer.title
        // The description line is made visible for every offer.
        holder.itemView.findViewById<TextView>(R.id.tvPaymentOptionDetail).apply {
            text = offer.description
            visibility = View.VISIBLE
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // Matches the title as a substring, ignoring case. A null or empty query keeps every
            // offer, and an offer with a null title matches only that query.
            values = ArrayList(allOffers.filter { (it.title ?: "").contains(query ?: "", true) })
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            offers = results.values as ArrayList<OfferInfo>
            notifyDataSetChanged()
            // An empty result tells the listener to show its error view along with the query text.
            listener.showError(offers.isEmpty(), query?.toString())
        }
    }

    interface OnOfferDetailsListener {
        fun showError(shouldShowErrorView: Boolean, searchText: String?)
    }
}
