/*
 * Builds its whole view in code: a vertical RecyclerView whose adapter gets the saved options from
 * the arguments and the activity-scoped view model.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * "Manage cards": every saved option passed as "PayUSavedCards", listed as quick option rows.
 */
class SavedCardsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model is taken from the activity, so taps in this list reach the same model
        // instance as the other checkout fragments.
        val viewModel = ViewModelProvider(requireActivity())[PaymentOptionViewModel::class.java]
        // Missing arguments or a missing key give an empty list, so the screen shows no rows
        // instead of failing.
        val savedCards = arguments?.getParcelableArrayList<PaymentMode>("PayUSavedCards") ?: ArrayList()
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = QuickOptionsAdapter(requireActivity(), viewModel, savedCards)
        }
    }
}
