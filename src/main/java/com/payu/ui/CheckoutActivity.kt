package com.payu.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.PaymentOptionViewModel
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.view.fragments.WalletFragment

/**
 * The checkout's host: shows the amount to pay above PaymentOptionFragment and carries out the
 * shared view model's requests (open a fragment, show a bottom sheet) and the api layer's (show an
 * eligibility screen, show a payment's answer). The calling app sets SdkUiInitializer.apiLayer
 * before starting it.
 */
class CheckoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payu_activity_checkout)
        val viewModel = ViewModelProvider(this).get(PaymentOptionViewModel::class.java)
        // Every fragment asked for is pushed on the back stack, so back returns to the one before.
        viewModel.fragmentLiveData.observe(this) { model -> model.fragment?.let { open(it) } }
        viewModel.payableAmount.observe(this) { amount ->
            findViewById<TextView>(R.id.tvPayableAmount).text = getString(R.string.payu_amount_to_pay, Utils.formatAmount(amount.toString()))
        }
        viewModel.bottomSheet.observe(this) { (layout, listener) ->
            val binder = listener ?: gvSettings(viewModel).takeIf { layout == R.layout.global_vault_logout_bottomsheet }
            RoundedCornerBottomSheet.newInstance(layout, binder).show(supportFragmentManager, null)
        }
        // Attached only if the api layer is already set when this screen is created.
        SdkUiInitializer.apiLayer?.apply {
            onPaymentStateUpdate = { model -> open(eligibilityScreen(model)) }
            // Inside apply, plain this is the api layer, so the activity is named explicitly.
            onPaymentResult = { result -> ViewUtils.showSnackBar(result.message, 0, this@CheckoutActivity) }
        }
        // After recreation the fragment manager restores its fragments, so adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, PaymentOptionFragment()).commit()
        }
    }

    /** The global vault settings sheet: Manage cards lists the saved options, Log out ends the session. */
    private fun gvSettings(viewModel: PaymentOptionViewModel) = object : RoundedCornerBottomSheet.OnBottomSheetListener {
        override fun getInflatedView(v: View, parent: RoundedCornerBottomSheet) {
            v.findViewById<View>(R.id.btnManageCards).setOnClickListener {
                parent.dismiss()
                // Setting value needs the main thread, which click handlers run on.
                viewModel.openManageCards.value = true
            }
            v.findViewById<View>(R.id.btnGvLogout).setOnClickListener {
                parent.dismiss()
                viewModel.gvLogout.value = true
            }
        }

        override fun handleBottomSheetClose() {}
    }

    private fun open(fragment: Fragment) {
        // Replace keeps one fragment in the container at a time.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit()
    }

    /** The phone-number screen for a VPA or mobile eligibility, else the EMI tenure form of the bank. */
    private fun eligibilityScreen(model: PaymentModel): Fragment {
        val state = model.paymentFlowState?.paymentState
        val arguments = Bundle()
        // Any other state, null included, takes the EMI branch.
        val fragment = if (state == PaymentState.VPAEligibility || state == PaymentState.MobileEligibility) {
            arguments.putParcelable("paymentModel", model)
            WalletFragment()
        } else {
            // A one-item list holding only this model's option.
            arguments.putParcelableArrayList("emiList", arrayListOf(model.paymentOption))
            arguments.putSerializable("paymentState", state)
            EmiTenureFragment()
        }
        fragment.arguments = arguments
        return fragment
    }
}
