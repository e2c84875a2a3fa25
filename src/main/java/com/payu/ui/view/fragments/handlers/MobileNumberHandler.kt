/*
 * Links the mobile-number field to an AddCardViewModel. bindViews prefills the phone from the
 * payment params, attaches the watcher and focus listener, focuses the field, reports that focus
 * to the view model and opens the soft keyboard. Later edits and focus changes go back to the view
 * model. observeLiveData shows the progress bar and label text that the view model publishes.
 */
package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputListener
import com.payu.ui.viewmodel.AddCardViewModel
import com.payu.ui.viewmodel.TenureViewModel

class MobileNumberHandler(val viewModel: AddCardViewModel) : InputListener,
    View.OnFocusChangeListener {

    var mobileInput: EditText? = null
    var labelView: TextView? = null
    var progressBar: ProgressBar? = null
    var textWatcher: CardTextWatcher? = null

    fun bindViews(view: View) {
        labelView = view.findViewById(R.id.tvMobileNumberLabel)
        progressBar = view.findViewById(R.id.pbMobileNumber)
        mobileInput = view.findViewById(R.id.etMobileNumber)
        view.findViewById<TextView>(R.id.tvMobileNumberError)

        // The text is set before the watcher is attached, so the prefilled phone does not reach
        // onInputChanged.
        mobileInput?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)

        val watcher = CardTextWatcher(mobileInput!!, 6, '\u0000', this)
        textWatcher = watcher
        mobileInput?.addTextChangedListener(watcher)
        mobileInput?.onFocusChangeListener = this

        mobileInput?.requestFocus()
        // Reports the initial focus with the prefilled number right away.
        mobileInput?.text?.toString()?.let {
            viewModel.onMobileNumberFocusChanged(true, it)
        }
        mobileInput?.let {
            ViewUtils.showSoftKeyboard(it)
        }
    }

    fun observeLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.mobileNumberProgress.observe(lifecycleOwner) { showProgress(it) }
        viewModel.mobileNumberLabel.observe(lifecycleOwner) { setLabelText(it) }
    }

    private fun showProgress(show: Boolean) {
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setLabelText(text: String?) {
        labelView?.text = text
    }

    /**
     * Only a TenureViewModel receives edits; it stores the number and then runs
     * onMobileNumberChanged with the same input.
     */
    override fun onInputChanged(input: String, requestCode: Int) {
        (viewModel as? TenureViewModel)?.apply {
            mobileNumber = input
            onMobileNumberChanged(input)
        }
    }

    override fun onFocusChange(p0: View?, hasFocus: Boolean) {
        // Every focus gain or loss sends the field's current text along with the new focus state.
        viewModel.onMobileNumberFocusChanged(hasFocus, mobileInput?.text.toString())
    }
}
