/*
 * Wires the expiry and CVV fields to the tenure view model in both directions. bindViews finds the
 * views and registers this object with both inputs, so their edits and focus changes reach the
 * view model. observeCardChanges applies the view model's focus, error, length, clear and focus
 * requests to the views. A null view model makes every call do nothing.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputListener
import com.payu.ui.viewmodel.TenureViewModel

/**
 * Binds the expiry and CVV fields of the EMI tenure forms that take the whole card, and passes
 * their edits and focus to the view model. Fields missing from the layout are skipped.
 */
class CardTenureHandler(val viewModel: TenureViewModel?) : InputListener,
    View.OnFocusChangeListener {

    /**
     * Each view is null until bindViews runs, and stays null if the layout lacks its id. Every use
     * goes through a safe call.
     */
    var expiryLayout: RelativeLayout? = null
    var expiryInput: EditText? = null
    var expiryErrorText: TextView? = null
    var cvvLayout: RelativeLayout? = null
    var cvvInput: EditText? = null
    var cvvErrorText: TextView? = null

    fun bindViews(view: View) {
        expiryLayout = view.findViewById(R.id.rlExpiry)
        expiryInput = view.findViewById(R.id.etExpiry)
        expiryErrorText = view.findViewById(R.id.tvErrorExpiry)
        cvvLayout = view.findViewById(R.id.rlCvv)
        cvvInput = view.findViewById(R.id.etCvv)
        cvvErrorText = view.findViewById(R.id.tvErrorCvv)
        // A field missing from the layout gets neither listener, so it never sends edits or focus
        // changes.
        expiryInput?.let {
            it.addTextChangedListener(CardTextWatcher(it, 3, '/', this))
            it.onFocusChangeListener = this
        }
        cvvInput?.let {
            it.addTextChangedListener(CardTextWatcher(it, 6, '\u0000', this))
            it.onFocusChangeListener = this
        }
    }

    /**
     * The observers follow lifecycleOwner, the view's owner, so they go with the view.
     */
    fun observeCardChanges(context: Context, lifecycleOwner: LifecycleOwner) {
        viewModel?.expiryFocused?.observe(lifecycleOwner) { showFieldFocus(context, expiryLayout, it) }
        viewModel?.cvvFocused?.observe(lifecycleOwner) { showFieldFocus(context, cvvLayout, it) }
        viewModel?.expiryError?.observe(lifecycleOwner) { showFieldError(context, expiryLayout, expiryErrorText, it) }
        viewModel?.cvvError?.observe(lifecycleOwner) { showFieldError(context, cvvLayout, cvvErrorText, it) }
        viewModel?.cvvMaxLength?.observe(lifecycleOwner) { limitLength(cvvInput, it) }
        // Only true acts here, so a false left in the flag after a request does nothing when the
        // screen observes again.
        viewModel?.clearExpiry?.observe(lifecycleOwner) { if (it) expiryInput?.text?.clear() }
        viewModel?.requestCvvFocus?.observe(lifecycleOwner) { if (it) cvvInput?.requestFocus() }
        viewModel?.clearCvvFocus?.observe(lifecycleOwner) { if (it) cvvInput?.clearFocus() }
    }

    override fun onInputChanged(input: String, requestCode: Int) {
        // A requestCode that matches neither field id is ignored.
        when (requestCode) {
            R.id.etExpiry -> viewModel?.onExpiryChanged(input)
            R.id.etCvv -> viewModel?.onCvvChanged(input)
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The view is matched by its id, so only the two bound inputs reach the view model.
        // Another view, or null, does nothing.
        when (v?.id) {
            R.id.etExpiry -> viewModel?.onExpiryFocusChanged(hasFocus)
            R.id.etCvv -> viewModel?.onCvvFocusChanged(hasFocus)
        }
    }
}
