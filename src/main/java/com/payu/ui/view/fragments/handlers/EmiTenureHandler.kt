/*
 * Connects the EMI tenure selector views in a card form to an AddCardViewModel, in both
 * directions. bindViews must run first: it looks up the views, keeps the view model and sets this
 * handler as the selector's click and focus listener. Taps and focus changes are written into
 * view-model LiveData and calls. The observers registered in observeViewModel then push enabled
 * state, focus styling, label texts, hint and error visibility back onto the views.
 * applyDisabledStyle is the shared styling step, used by both the disabled observer and the
 * tenure-list observer.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.AddCardViewModel

class EmiTenureHandler(
    val activity: FragmentActivity,
) : View.OnClickListener, View.OnFocusChangeListener {

    var hintText: TextView? = null
    var errorText: TextView? = null
    var installmentText: TextView? = null
    var labelText: TextView? = null
    var containerLayout: RelativeLayout? = null
    var inputLayout: RelativeLayout? = null
    var titleText: TextView? = null
    var tenureLabel: TextView? = null
    /**
     * Set by bindViews; stays null until then, so clicks and focus changes before binding reach no
     * view model.
     */
    var viewModel: AddCardViewModel? = null

    /**
     * Binds the tenure selector views of view; taps and focus on the selector go to viewModel.
     */
    fun bindViews(view: View, viewModel: AddCardViewModel?) {
        this.viewModel = viewModel
        containerLayout = view.findViewById(R.id.rlEmiTenuresLayout)
        inputLayout = view.findViewById(R.id.rlEmiInstallment)
        titleText = view.findViewById(R.id.tvEmiTenureTitle)
        installmentText = view.findViewById(R.id.tvSelectInstallment)
        labelText = view.findViewById(R.id.tvTotalAmountDisplay)
        tenureLabel = view.findViewById(R.id.tvEmiInterest)
        hintText = view.findViewById(R.id.tvEmiTenureHint)
        errorText = view.findViewById(R.id.tvEmiTenureError)
        // Only the inner input row listens. Taps on the title, hint or error texts do not open the
        // tenure picker.
        inputLayout?.setOnClickListener(this)
        inputLayout?.onFocusChangeListener = this
    }

    /**
     * Apply disabled state styling
     */
    fun applyDisabledStyle(disabled: Boolean) {
        // Disabling dims the title, row and installment text to half opacity, swaps in the rounded
        // edit-text background and hides the interest label.
        if (disabled) {
            titleText?.alpha = 0.5f
            inputLayout?.alpha = 0.5f
            installmentText?.alpha = 0.5f
            inputLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            tenureLabel?.visibility = View.GONE
        } else {
            // Re-enabling restores opacity only. The background and tenureLabel visibility are
            // left as they are; later tenureLabelVisible emissions decide the label.
            titleText?.alpha = 1f
            inputLayout?.alpha = 1f
            installmentText?.alpha = 1f
            // getString and getColor run only while the activity is still alive. If it is
            // finishing or destroyed, the recolor step is skipped.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val installmentLabel = activity.getString(R.string.payu_select_installment)
                // Recoloring applies only while the text still contains the select-installment
                // prompt. A chosen installment keeps whatever color it was given.
                if (installmentText?.text?.contains(installmentLabel) == true) {
                    installmentText?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.color_8f9dbd
                        )
                    )
                }
            }
        }
    }

    /**
     * OnClickListener implementation
     */
    override fun onClick(v: View?) {
        // Requesting focus fires onFocusChange, which writes emiTenureFocused. Focus styling
        // therefore happens in the observer, not here.
        inputLayout?.requestFocus()
        // The bottom sheet layout id is published before the view model is told about the click.
        viewModel?.bottomSheetLayout?.value = R.layout.layout_emi_tenure
        viewModel?.onEmiTenureClicked()
    }

    /**
     * OnFocusChangeListener implementation
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Every focus gain or loss goes through LiveData, so the emiTenureFocused observer is the
        // single place that restyles the row.
        viewModel?.emiTenureFocused?.value = hasFocus
    }

    /**
     * Bind view model LiveData observers
     */
    fun observeViewModel(viewModel: AddCardViewModel?, context: Context, lifecycleOwner: LifecycleOwner) {
        // Observers stop when lifecycleOwner is destroyed.

        viewModel?.emiTenureDisabled?.observe(lifecycleOwner) { disabled ->
            installmentText?.isEnabled = !disabled
            labelText?.isEnabled = !disabled
            inputLayout?.isEnabled = !disabled
            applyDisabledStyle(disabled)
        }

        viewModel?.emiTenureFocused?.observe(lifecycleOwner) { isFocused ->
            if (isFocused) {
                // Passes the configured primary color, which may be null because the chain is
                // null-safe, together with the SDK primary color resource.
                ViewUtils.updateStrokeColor(
                    context,
                    inputLayout,
                    SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
                installmentText?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.payu_color_0d1b2e
                    )
                )
                labelText?.setTextColor(ContextCompat.getColor(context, R.color.payu_color_0d1b2e))
                // After styling, focus moves from the input row to the outer container.
                containerLayout?.requestFocus()
            } else {
                // Losing focus uses the overload without color arguments.
                ViewUtils.updateStrokeColor(context, inputLayout)
            }

        }

        viewModel?.tenureLabelText?.observe(lifecycleOwner) { text ->
            tenureLabel?.text = text
        }

        viewModel?.installmentLabelText?.observe(lifecycleOwner) { text ->
            installmentText?.text = text
        }

        // The value is not shown by this handler.
        viewModel?.emiTenureValue?.observe(lifecycleOwner) { }

        // The list contents are not read. Any emission re-applies enabled styling but does not
        // change the isEnabled flags.
        viewModel?.emiTenureList?.observe(lifecycleOwner) { list ->
            applyDisabledStyle(false)
        }

        viewModel?.tenureLabelVisible?.observe(lifecycleOwner) { visible ->
            tenureLabel?.visibility =
                if (visible) View.VISIBLE else View.GONE
        }

        viewModel?.installmentLabelText?.observe(lifecycleOwner) { text ->
            installmentText?.text = text
        }

        viewModel?.tenureLabelText?.observe(lifecycleOwner) { text ->
            tenureLabel?.text = text
        }

        viewModel?.emiTenureDisabled?.observe(lifecycleOwner) { disabled ->
            installmentText?.isEnabled = !disabled
            labelText?.isEnabled = !disabled
            inputLayout?.isEnabled = !disabled
            applyDisabledStyle(disabled)
        }

        viewModel?.hintVisible?.observe(lifecycleOwner) { visible ->
            hintText?.visibility =
                if (visible) View.VISIBLE else View.GONE
        }

        // A null message hides the error but leaves the previous text in place. An empty, non-null
        // string still shows the row.
        viewModel?.emiErrorMessage?.observe(lifecycleOwner) { message ->
            if (message != null) {
                errorText?.text = message
                errorText?.visibility = View.VISIBLE
            } else {
                errorText?.visibility = View.GONE
            }
        }
    }
}
