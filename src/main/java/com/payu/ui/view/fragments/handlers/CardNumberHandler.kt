/*
 * Links the card-number field of a form to an AddCardViewModel in both directions. bindViews must
 * run first, because it stores the views and makes this class the field's CardTextWatcher callback
 * and focus listener. onInputChanged and onFocusChange write the number, its validity, the error
 * text and the stroke colour into the view model, but only when that model is a TenureViewModel.
 * observeViewModel feeds the panInputDisabled, panError and panStrokeColor LiveData back into the
 * views, so a focus change reaches the error label and border through the view model.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.payuanalytics.analytics.manager.getApplication
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputListener
import com.payu.ui.viewmodel.AddCardViewModel
import com.payu.ui.viewmodel.TenureViewModel

class CardNumberHandler(val viewModel: AddCardViewModel?) :
    InputListener,
    View.OnFocusChangeListener {

    var panContainer: RelativeLayout? = null
    var panInput: EditText? = null
    var panLabel: TextView? = null
    var errorView: TextView? = null
    var textWatcher: CardTextWatcher? = null

    fun bindViews(view: View) {
        panContainer = view.findViewById(R.id.rlPanNumber)
        panInput = view.findViewById(R.id.etPanNumber)
        panLabel = view.findViewById(R.id.tvPanNumberLabel)
        errorView = view.findViewById(R.id.tvPanNumberError)
        // The layout must contain etPanNumber, because the non-null assertion throws otherwise.
        val watcher = CardTextWatcher(panInput!!, 6, '\u0000', this)
        textWatcher = watcher
        panInput?.addTextChangedListener(watcher)
        panInput?.onFocusChangeListener = this
    }

    fun observeViewModel(context: Context, lifecycleOwner: LifecycleOwner) {

        // These observers only touch views that bindViews stored; if it has not run, the null-safe
        // calls drop each update.
        viewModel?.panInputDisabled?.observe(lifecycleOwner) {
            setPanEnabled(it)
        }

        viewModel?.panError?.observe(lifecycleOwner) {
            setErrorMessage(it)
        }

        viewModel?.panStrokeColor?.observe(lifecycleOwner) {
            updateStroke(context, it)
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        (viewModel as? TenureViewModel)?.apply {
            panFocused.setValue(hasFocus)
            // An empty number counts as invalid without calling Utils.
            isPanValid = panNumber.isNotEmpty() && Utils.isValidPanNumber(panNumber)

            // Gaining focus clears any error and sets the primary stroke; losing it sets one
            // stroke resource for a valid number, or the invalid-PAN string plus a different
            // stroke resource otherwise.
            if (hasFocus) {
                panError.setValue(null)
                panStrokeColor.setValue(R.color.one_payu_colorPrimary)
            } else {
                if (isPanValid) {
                    panStrokeColor.setValue(R.color.payu_color_338f9dbd)
                } else {
                    panError.setValue(getApplication().applicationContext.getString(R.string.payu_invalid_pan_number))
                    panStrokeColor.setValue(R.color.payu_color_de350b)
                }
            }
        }
    }

    // A true value locks the PAN field and dims it.
    private fun setPanEnabled(isPanEnabled: Boolean) {
        // The field is enabled exactly when the flag is false, so panInputDisabled emitting true
        // disables input.
        panInput?.isEnabled = !isPanEnabled

        if (isPanEnabled) {
            panContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            panInput?.alpha = 0.5f
            panLabel?.alpha = 0.5f
        } else {
            panInput?.alpha = 1f
            panLabel?.alpha = 1f
        }
    }

    private fun setErrorMessage(errorMessage: String?) {
        if (errorMessage == null) {
            errorView?.visibility = View.GONE
        } else {
            errorView?.visibility = View.VISIBLE
            errorView?.text = errorMessage
        }
    }

    private fun updateStroke(context: Context, color: Int) {
        // While the field has focus the observed colour is ignored, and the configured primary
        // colour is passed with one_payu_colorPrimary as the resource argument.
        if (panInput?.hasFocus() == true) {
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            ViewUtils.updateStrokeColor(context, panContainer, primaryColor, R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(context, panContainer, color)
        }
    }

    override fun onInputChanged(input: String, requestCode: Int) {
        (viewModel as? TenureViewModel)?.apply {
            panNumber = input
            isPanValid = input.isNotEmpty() && Utils.isValidPanNumber(panNumber)
            // The watcher calls this on each edit, so validity is recomputed per keystroke before
            // updatePanState receives the current panState.
            updatePanState(panState)
        }
    }
}
