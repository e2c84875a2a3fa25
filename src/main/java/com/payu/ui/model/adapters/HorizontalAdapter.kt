/*
 * Shows each offer string as a chip-style TextView built in code, with no layout file, in a
 * horizontal list.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.ui.R
import com.payu.ui.viewmodel.WalletViewModel

/**
 * The wallet screen's offers, one chip each, in a horizontal list.
 */
class HorizontalAdapter(
    private val offers: ArrayList<String>,
    viewModel: WalletViewModel
) : RecyclerView.Adapter<HorizontalAdapter.ViewHolder>() {

    override fun getItemCount() = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The 8dp dimension in pixels, halved for the top and bottom padding. On a 2x screen that
        // gives 16px at the sides and 8px above and below.
        val padding = parent.resources.getDimension(R.dimen.payu_dimen_8dp).toInt()
        val chip = TextView(parent.context).apply {
            setPadding(padding, padding / 2, padding, padding / 2)
            setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            // Each chip wraps its text and keeps a gap above it and to its right equal to its side
            // padding, with none to the left or below.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                .apply { setMargins(0, padding, padding, 0) }
        }
        return ViewHolder(chip)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvOffer.text = offers[position]
    }

    inner class ViewHolder(val tvOffer: TextView) : RecyclerView.ViewHolder(tvOffer)
}
