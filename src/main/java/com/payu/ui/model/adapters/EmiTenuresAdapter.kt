/*
 * Lists EMI tenures, each showing its month count, worded for the device locale, and its monthly
 * amount. setList swaps in a whole new list and redraws every row. Tapping a row passes that row's
 * tenure to the view model's onEmiTenureSelected.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.AddCardViewModel
import java.util.Locale

/**
 * The EMI tenures of the tenure sheet: months and the amount a month. Tapping a tenure hands it to
 * the view model (onEmiTenureSelected).
 */
class EmiTenuresAdapter(
    private val context: Context?,
    private var list: ArrayList<PaymentOption>,
    private val viewModel: AddCardViewModel?
) : RecyclerView.Adapter<EmiTenuresAdapter.ViewHolder>() {

    /**
     * Uses wide unit names in the default locale. For example, 6 months formats as "6 months" in
     * English.
     */
    private val monthsFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.WIDE)

    fun setList(list: ArrayList<PaymentOption>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.payu_item_emi_tenure, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An entry that is not an EMIOption binds blank text, and a tap on it passes null to the
        // view model.
        val tenure = list[position] as? EMIOption
        holder.months.text = tenure?.let { monthsFormat.format(Measure(it.months, MeasureUnit.MONTH)) }
        holder.amount.text = tenure?.emiValue?.let { Utils.formatAmount(it.toString()) }
        holder.itemView.setOnClickListener { viewModel?.onEmiTenureSelected(tenure) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val months: TextView = view.findViewById(R.id.tvEmiTenureMonths)
        val amount: TextView = view.findViewById(R.id.tvEmiTenureAmount)
    }
}
