package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputListener
import com.payu.ui.viewmodel.TenureViewModel

/**
 * Binds the card number field of the EMI tenure forms and passes its edits and focus to the view
 * model. Without the field in the layout nothing is bound.
 */
class CardNumTenureHandler(val viewModel: TenureViewModel?) : InputListener,
    View.OnFocusChangeListener {

    var cardNumberLayout: RelativeLayout? = null
    var cardNumberInput: EditText? = null
    var errorText: TextView? = null

    /**
     * requestFocus focuses the field and shows the keyboard, for the form where the card number is
     * the only field.
     */
    fun bindViews(view: View, requestFocus: Boolean = false) {
        cardNumberLayout = view.findViewById(R.id.rlCardNumber)
        cardNumberInput = view.findViewById(R.id.et_add_card)
        // Errors show in the layout's tvOfferText view.
        errorText = view.findViewById(R.id.tvOfferText)
        cardNumberInput?.let {
            // Groups of four separated by spaces: "4111111111111111" shows as "4111 1111 1111
            // 1111".
            it.addTextChangedListener(CardTextWatcher(it, 5, ' ', this))
            // This replaces any focus listener already on the field.
            it.onFocusChangeListener = this
            if (requestFocus) {
                it.requestFocus()
                ViewUtils.showSoftKeyboard(it)
            }
        }
    }

    /**
     * The observers follow lifecycleOwner, the view's owner, so they go with the view.
     */
    fun observeCardChanges(context: Context, lifecycleOwner: LifecycleOwner) {
        viewModel?.cardNumberFocused?.observe(lifecycleOwner) { showFieldFocus(context, cardNumberLayout, it) }
        viewModel?.cardNumberError?.observe(lifecycleOwner) { showFieldError(context, cardNumberLayout, errorText, it) }
        // The length filter sees the formatted text, so the maximum length counts the separator
        // spaces too.
        viewModel?.cardNumberMaxLength?.observe(lifecycleOwner) { limitLength(cardNumberInput, it) }
    }

    override fun onInputChanged(input: String, requestCode: Int) {
        // input includes the spaces CardTextWatcher inserts.
        viewModel?.onCardNumberChanged(input)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        viewModel?.onCardNumberFocusChanged(hasFocus)
    }
}

/** The field takes at most length characters; longer text is cut (and reported again). */
internal fun limitLength(input: EditText?, length: Int) {
    input ?: return
    // This replaces every other filter on the field.
    input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    // A new filter does not trim existing text, so the text is cut here. setText runs the text
    // watchers again.
    if (input.text.length > length) input.setText(input.text.substring(0, length))
}

/** The configured primary stroke while the field has focus, the neutral one otherwise. */
internal fun showFieldFocus(context: Context, layout: View?, hasFocus: Boolean) {
    if (hasFocus) {
        // Without a configured colour, the stroke uses one_payu_colorPrimary.
        ViewUtils.updateStrokeColor(context, layout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
    } else {
        ViewUtils.updateStrokeColor(context, layout)
    }
}

/** Null hides the error and restores the neutral stroke; a message shows with the error stroke. */
internal fun showFieldError(context: Context, layout: View?, errorText: TextView?, message: String?) {
    if (message == null) {
        ViewUtils.updateStrokeColor(context, layout)
        errorText?.visibility = View.GONE
    } else {
        // Whichever of the focus and error observers runs last decides the stroke colour.
        ViewUtils.updateStrokeColor(context, layout, R.color.payu_color_de350b)
        errorText?.text = message
        errorText?.visibility = View.VISIBLE
    }
}
