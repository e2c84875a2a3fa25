/*
 * Shows or hides the verify-error row according to verifyErrorMessage. bindViews should run before
 * observeErrors; otherwise the observer updates null fields and nothing appears.
 */
package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.viewmodel.AddCardViewModel

class VerifyErrorHandler(
    val cardBaseViewModel: AddCardViewModel
) {
    var verifyErrorText: TextView? = null
    var verifyErrorLayout: LinearLayout? = null

    fun bindViews(view: View) {
        verifyErrorText = view.findViewById(R.id.tvVerifyError)
        verifyErrorLayout = view.findViewById(R.id.layoutVerifyError)
    }

    fun observeErrors(lifecycleOwner: LifecycleOwner) {

        cardBaseViewModel.verifyErrorMessage.observe(lifecycleOwner) { error ->
            if (!error.isNullOrEmpty()) {
                verifyErrorLayout?.visibility = View.VISIBLE
                verifyErrorText?.text = error
            } else {
                verifyErrorLayout?.visibility = View.GONE
            }
        }
    }
}
