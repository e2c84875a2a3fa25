/*
 * Runs the wallet payment screen: it binds a phone-number form, a pay button and offer banners,
 * and shows state taken from a fragment-scoped WalletViewModel and an activity-scoped
 * PaymentOptionViewModel. onCreateView inflates the views, wires the listeners and works out the
 * offer-adjusted amounts. It then builds the WalletViewModel through EmiViewModelFactory from the
 * parcelled paymentModel and calls observeViewModel, where each LiveData drives one small setter.
 * User actions go the other way: verify and pay taps call the view models, an offer check can sit
 * between the pay tap and makePayment, and the phone hint picker result comes back through
 * onActivityResult. Observers attach only if the WalletViewModel was created, so it is built
 * before observeViewModel runs.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.IntentSender
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.EmiViewModelFactory
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentOptionViewModel
import com.payu.ui.viewmodel.WalletViewModel

/**
 * The fragment is its own click, focus-change and offer-validation listener, so every user
 * callback and the async offer check come back through the overrides in this class.
 */
class WalletFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener, OnValidateOfferListener {

    /**
     * Holds the SystemClock.elapsedRealtime value of the last pay tap that was accepted, so
     * wall-clock changes cannot affect the debounce in onClick; it starts at 0, so the first tap
     * always goes through.
     */
    private var lastClickTime: Long = 0
    private var walletNameText: TextView? = null
    private var phoneNumberLabel: TextView? = null
    private var verifyNumberButton: TextView? = null
    private var verifiedText: TextView? = null
    private var offerAppliedView: TextView? = null
    /**
     * Shown or hidden only through setGpayMessageVisible, driven by the view model.
     */
    var gpayMessageLayout: RelativeLayout? = null
    private var footerWalletName: TextView? = null
    private var payButton: Button? = null
    private var footerLayout: LinearLayout? = null
    private var walletIcon: ImageView? = null
    private var verifyProgressBar: ProgressBar? = null
    private var verifiedIcon: ImageView? = null
    private var siSummaryTitleLayout: RelativeLayout? = null
    private var siSummaryTitleText: TextView? = null
    private var phoneNumberLayout: RelativeLayout? = null
    private var phoneEditText: EditText? = null
    /**
     * Stays null until updateOfferApplied runs with show = true; while it is null, a pay tap with
     * an offer selected treats the offer as unavailable.
     */
    private var bankCode: String? = null
    private var lastPhoneInput: String = ""
    private var consentText: TextView? = null
    private var walletViewModel: WalletViewModel? = null
    private var paymentOptionViewModel: PaymentOptionViewModel? = null
    private var changeOfferLayout: RelativeLayout? = null
    private var offerTitleText: TextView? = null
    private var offerDetailsText: TextView? = null
    private var changeOfferButton: TextView? = null
    /**
     * Read from the "paymentModel" argument in onCreate; it is passed to the WalletViewModel
     * factory and is the source of the additional charge, GST, payment type and bankCode lookups.
     */
    private var paymentModel: PaymentModel? = null
    private var offersList: RecyclerView? = null
    /**
     * Replaced with the view model's own offerList in onCreateView and used only to build the
     * first adapter.
     */
    private var offerList: ArrayList<String> = arrayListOf()
    /**
     * Request code for the hint picker; onActivityResult handles only results carrying this code.
     */
    private val HINT_REQUEST_CODE = 1000

    companion object {}

    /**
     * Arguments are read here, before onCreateView, so paymentModel is ready when the view models
     * and amounts are set up; if no arguments were given it stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)

        walletNameText = view.findViewById(R.id.tvWalletName)
        phoneNumberLabel = view.findViewById(R.id.tvPhoneNumberLabel)
        verifyNumberButton = view.findViewById(R.id.tvVerifyNumber)
        verifiedText = view.findViewById(R.id.tvVerifiedText)
        offerAppliedView = view.findViewById(R.id.tvOfferAppliedView)
        footerWalletName = view.findViewById(R.id.tvFooterWalletName)
        payButton = view.findViewById(R.id.btnPay)
        footerLayout = view.findViewById(R.id.llWalletFooter)
        walletIcon = view.findViewById(R.id.ivWallet)
        val switchSaveWallet: SwitchCompat? = view.findViewById(R.id.switchSaveWallet)
        verifyProgressBar = view.findViewById(R.id.pbVerify)
        verifiedIcon = view.findViewById(R.id.ivVerified)
        phoneNumberLayout = view.findViewById(R.id.rlPhoneNumber)
        phoneEditText = view.findViewById(R.id.etPhone)
        // Prefills the field from the payment params; the view model's phoneNumber and
        // phoneNumberWithCursor observers may overwrite it later.
        phoneEditText?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)
        siSummaryTitleText = view.findViewById(R.id.tv_si_summary_title)
        val verifyLayout: RelativeLayout? = view.findViewById(R.id.rlVerifyNumber)
        siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        offerTitleText = view.findViewById(R.id.tvOfferTitle)
        offerDetailsText = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        changeOfferButton?.setOnClickListener(this)
        phoneEditText?.onFocusChangeListener = this
        verifyNumberButton?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        gpayMessageLayout = view.findViewById(R.id.rlGpayMessage)
        // The pay button takes the configured primary color, or the one_payu_colorPrimary resource
        // when none is configured.
        ViewUtils.updateBackgroundColor(requireContext(), payButton, SdkUiInitializer.apiLayer?.getConfig()?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.getConfig()?.baseTextColor)
        phoneEditText?.addTextChangedListener(PhoneNumberTextWatcher(this))
        consentText = view.findViewById(R.id.tv_consent_text)
        // Scoped to the activity, so fragments of the same activity share one instance; if the
        // fragment is not attached, the Exception stops view creation.
        activity?.let {
            paymentOptionViewModel = ViewModelProvider(it).get(PaymentOptionViewModel::class.java)
        }?: throw Exception("Invalid Activity")

        // Example: amount "500" with discount 50 and offer type not "CASHBACK" gives
        // updateOfferAmounts(450.0, charge, gst, isOfferApplied = true). A cashback offer, or no
        // discount, keeps the full amount and passes only the additional charge and GST.
        val discount = InternalConfig.getOfferInfo()?.discountDetailsOfOffers?.discount
        if (discount != null && InternalConfig.getOfferInfo()?.offerType != "CASHBACK") {
            paymentOptionViewModel?.updateOfferAmounts(amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.getOfferInfo()?.discountDetailsOfOffers?.discount!!), paymentModel?.paymentOption?.additionalCharge, paymentModel?.paymentOption?.gst, isOfferApplied = true)
        } else {
            paymentOptionViewModel?.updateOfferAmounts(additionalCharge = paymentModel?.paymentOption?.additionalCharge, gst = paymentModel?.paymentOption?.gst)
        }

        // The factory receives paymentModel through this map under the same "paymentModel" key
        // used by the arguments.
        val bundle = HashMap<String, Any>()
        bundle["paymentModel"] = paymentModel as Any
        activity?.let {
            // The view model is not created while the activity is finishing or destroyed;
            // walletViewModel then stays null, and every later walletViewModel?. call, including
            // all its observers, does nothing.
            if (!it.isFinishing && !it.isDestroyed) {
                val factory = activity?.application?.let { it1 -> EmiViewModelFactory(it1, bundle) }
                // Keyed to this fragment, so the WalletViewModel lives as long as the fragment,
                // not the activity.
                walletViewModel = ViewModelProvider(this, factory!!).get(WalletViewModel::class.java)
            }
        }
        // The screen name is "L3 " followed by the payment type enum's name.
        paymentOptionViewModel?.setScreenName("L3 " + paymentModel?.paymentOption?.paymentType)
        // The field gets focus first, and the view model then decides when the keyboard appears;
        // the same call is made from onFocusChange.
        phoneEditText?.requestFocus()
        walletViewModel?.showKeyboardAfter500MS(true)
        observeViewModel()

        // The offers strip is a horizontal list that starts hidden; updateOffersList later puts in
        // an adapter over updatedOfferList and shows it.
        walletViewModel?.let {
            offerList = it.offerList
            offersList = view.findViewById(R.id.list)
            val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            offersList?.layoutManager = mLayoutManager
            val mAdapter = HorizontalAdapter(offerList, it)
            offersList?.adapter = mAdapter
            offersList?.visibility = View.GONE
        }

        return view
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are registered again on the next onCreateView; registering against the fragment itself would
     * stack duplicates across view recreations.
     */
    private fun observeViewModel() {

        walletViewModel?.phoneNumber?.observe(viewLifecycleOwner, {
            setPhoneText(it)
        })

        walletViewModel?.walletName?.observe(viewLifecycleOwner, {
            setWalletName(it)
        })


        walletViewModel?.footerWalletName?.observe(viewLifecycleOwner, {
            setFooterWalletName(it)
        })

        walletViewModel?.phoneNumberLabel?.observe(viewLifecycleOwner, {
            setPhoneLabel(it)
        })

        walletViewModel?.footerVisible?.observe(viewLifecycleOwner, {
            setFooterVisible(it)
        })

        walletViewModel?.walletImage?.observe(viewLifecycleOwner, {
            setWalletImage(it)
        })

        walletViewModel?.phoneInputType?.observe(viewLifecycleOwner, {
            setPhoneInputType(it)
        })

        walletViewModel?.payButtonEnabled?.observe(viewLifecycleOwner, {
            updatePayButtonState(it)
        })

        walletViewModel?.verifyButtonEnabled?.observe(viewLifecycleOwner, {
            updateVerifyButton(it)
        })

        walletViewModel?.verifyProgressVisible?.observe(viewLifecycleOwner, {
            setVerifyProgress(it)
        })

        walletViewModel?.verifiedIconVisible?.observe(viewLifecycleOwner, {
            setVerifiedIconVisible(it)
        })

        walletViewModel?.verifyButtonVisible?.observe(viewLifecycleOwner, {
            setVerifyButtonVisible(it)
        })

        walletViewModel?.phoneStrokeColor?.observe(viewLifecycleOwner, {
            updatePhoneStrokeColor(it)
        })

        // When true, this starts the credential hint picker through showHintPicker; the view
        // model's hintPickerOpen flag blocks a second launch.
        walletViewModel?.hintPickerRequested?.observe(viewLifecycleOwner, {
            requestHintIfNeeded(it)
        })

        walletViewModel?.verifiedText?.observe(viewLifecycleOwner, {
            setVerifiedText(it)
        })

        walletViewModel?.verifiedTextColor?.observe(viewLifecycleOwner, {
            setVerifiedTextColor(it)
        })

        // The value means "hide": true hides the soft keyboard and false shows it (see
        // toggleKeyboard); onActivityResult posts false when the hint picker is dismissed.
        walletViewModel?.hideKeyboard?.observe(viewLifecycleOwner, {
            toggleKeyboard(it)
        })

        walletViewModel?.verifiedTextVisible?.observe(viewLifecycleOwner, {
            setVerifiedTextVisible(it)
        })

        walletViewModel?.gpayMessageVisible?.observe(viewLifecycleOwner, {
            setGpayMessageVisible(it)
        })

        walletViewModel?.phoneNumberWithCursor?.observe(viewLifecycleOwner, {
            setPhoneTextAndCursor(it)
        })

        walletViewModel?.phoneMaxLength?.observe(viewLifecycleOwner, {
            setPhoneMaxLength(it)
        })

        walletViewModel?.consentVisible?.observe(viewLifecycleOwner, {
            setConsentVisible(it)
        })

        walletViewModel?.consentText?.observe(viewLifecycleOwner, {
            setConsentText(it)
        })

        walletViewModel?.consentTextColor?.observe(viewLifecycleOwner, {
            setConsentTextColor(it)
        })

        walletViewModel?.siSummaryTitle?.observe(viewLifecycleOwner, {
            setSiSummaryTitle(it)
        })

        walletViewModel?.shakeVerifiedText?.observe(viewLifecycleOwner, {
            shakeVerifiedText(it)
        })

        walletViewModel?.offersListVisible?.observe(viewLifecycleOwner, {
            updateOffersList(it)
        })

        walletViewModel?.phoneCursorPosition?.observe(viewLifecycleOwner, {
            setPhoneCursor(it)
        })

        paymentOptionViewModel?.changeOfferVisible?.observe(viewLifecycleOwner, {
            updateOfferDetails(it)
        })

        // The shared view model can start payment from outside this fragment; any non-null event
        // pays with the current phone text.
        paymentOptionViewModel?.proceedPaymentEvent?.observe(viewLifecycleOwner, {
            onVerifyRequested(it)
        })

        paymentOptionViewModel?.offerAppliedViewVisible?.observe(viewLifecycleOwner, {
            updateOfferApplied(it)
        })

        walletViewModel?.paymentOptionError?.observe(viewLifecycleOwner, {
            showPaymentOptionError(it)
        })

    }

    /**
     * The snackbar is shown only while the activity is neither finishing nor destroyed, so an
     * error posted during teardown is dropped.
     */
    private fun showPaymentOptionError(it: Boolean) {
        activity?.let {
            if (!it.isDestroyed && !it.isFinishing) {
                ViewUtils.showSnackBar(getString(R.string.payment_option_error_message), R.drawable.payu_emi, activity)
            }
        }
    }

    /**
     * Builds a hint request for phone-number identifiers and launches the picker for
     * HINT_REQUEST_CODE. hintPickerOpen is set only after the launch succeeds; if
     * SendIntentException is thrown, the trace is printed and the flag stays false, so a later
     * request can try again.
     */
    private fun showHintPicker() {
        walletViewModel?.let {
            if (!it.hintPickerOpen && context != null) {

                val hintRequest = HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .build()

                val option = CredentialsOptions.Builder()
                        .forceEnableSaveDialog()
                        .build()
                val credentialsClient = Credentials.getClient(requireContext(), option)
                val intent = credentialsClient.getHintPickerIntent(hintRequest)
                try {
                    startIntentSenderForResult(intent.intentSender, HINT_REQUEST_CODE, null, 0, 0, 0, null)
                    walletViewModel?.hintPickerOpen = true
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Every result with the hint request code clears hintPickerOpen. RESULT_OK with a credential
     * whose id is not empty passes that id to setHintPhoneNumber. Any other result code, or
     * RESULT_OK with null data, clears hintPending and posts hideKeyboard = false so the keyboard
     * comes back for manual entry. RESULT_OK with data but an empty or missing credential changes
     * nothing more.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HINT_REQUEST_CODE) {
            walletViewModel?.let {
                it.hintPickerOpen = false
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // This key is the extra under which the credentials library returns the chosen
                    // Credential; its id holds the picked phone number.
                    val credential = data.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                    if (credential != null && credential.id.isNotEmpty()) {
                        walletViewModel?.setHintPhoneNumber(credential.id)
                    }
                } else {
                    it.hintPending = false
                    it.hideKeyboard.value = false
                }
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {

            // Verification needs network access; without it, the snackbar path also registers the
            // network receiver, and no verify call is made.
            R.id.tvVerifyNumber -> {
                phoneNumberLayout?.requestFocus()
                if (ViewUtils.isInternetAvailable(requireContext())) {
                    ViewUtils.dismissSnackBar()
                    walletViewModel?.verifyPhoneNumber(phoneEditText?.text.toString())
                } else {
                    showNoInternetSnackBar()
                }
            }

            // Pay flow: log analytics when possible, then either pay directly or check the
            // selected offer first. With an offer selected, payment waits for validateOfferDetails
            // to call back into onValidateOfferResponse; if the offer does not apply, the offer is
            // marked invalid and no payment is made.
            R.id.btnPay -> {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                if (ViewUtils.isInternetAvailable(requireContext())) {
                    ViewUtils.dismissSnackBar()
                    walletViewModel?.let {
                        val paymentModelLocal = it.paymentOption
                        val activityLocal = activity
                        if (paymentModelLocal != null && activityLocal != null && !activityLocal.isFinishing) {
                            // Logged only when the view model has a payment option and the
                            // activity is still alive; the last argument is always the fixed label
                            // "New VPA".
                            AnalyticsUtils.logMakePaymentEvent(activityLocal.applicationContext, paymentModelLocal, "L3 " + paymentModelLocal.paymentType, "New VPA")
                        }
                    }
                    // Example: offer selected but bankCode still null, so isOfferAvailable stays
                    // false and updateOfferValidity(false) runs instead of payment. With a
                    // bankCode whose offer applies to a non-UPI type, the offer category is looked
                    // up and validated against the server.
                    if (Utils.isOfferSelected()) {
                        var isOfferAvailable = false
                        if (bankCode != null) {
                            isOfferAvailable = paymentModel?.paymentOption?.paymentType?.let { it1 -> Utils.isOfferAvailable(bankCode!!, it1) } == true
                        }
                        if (isOfferAvailable && paymentModel?.paymentOption?.paymentType != PaymentType.UPI) {
                            // If no offer category maps to the payment type, paymentType is null,
                            // nothing is validated and no payment starts from this tap.
                            val paymentType = Utils.getCategoryForOffer(paymentModel?.paymentOption?.paymentType?.name)
                            paymentType?.let { it1 ->
                                SdkUiInitializer.apiLayer?.validateOfferDetails(it1, null, bankCode, null, this)
                            }
                        } else {
                            paymentOptionViewModel?.updateOfferValidity(false)
                        }
                    } else {
                        walletViewModel?.makePayment(phoneEditText?.text.toString())
                    }
                } else {
                    showNoInternetSnackBar()
                }
            }

            R.id.changeOfferButton ->{
                // MultipleClickHandler decides whether this tap counts, which keeps rapid taps
                // from opening the offer change flow more than once.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    paymentOptionViewModel?.onChangeOfferClicked()
                }
            }
        }
    }

    /**
     * Only the phone field is handled; gaining focus asks the view model to show the keyboard
     * after its delay, and losing focus passes false.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when(v?.id){
            R.id.etPhone -> walletViewModel?.let { it.showKeyboardAfter500MS(hasFocus) }
        }
    }

    /**
     * A null response or isValid == true starts payment. isValid == false marks the offer invalid
     * through the shared view model. A response with isValid null falls into the else branch,
     * where the let does nothing, so neither payment nor invalidation happens.
     */
    override fun onValidateOfferResponse(offerInfo: ValidateOfferInfo?) {
        if(offerInfo == null || offerInfo.isValid == true) {
            walletViewModel?.makePayment(phoneEditText?.text.toString())
        } else {
            offerInfo.isValid?.let {
                paymentOptionViewModel?.updateOfferValidity(it)
            }
        }
    }

    /**
     * Registers the network receiver with the application context so it outlives this fragment,
     * then shows the no-internet snackbar on the current activity.
     */
    private fun showNoInternetSnackBar() {
        NetworkManager.registerReceiver(requireContext().applicationContext)
        val string = requireContext().resources.getString(R.string.payu_no_internet_connection)
        ViewUtils.showSnackBar(string, R.drawable.payu_no_internet, activity!!)
    }


    /**
     * Public so the view model state can drive it; when enabled it uses the configured primary
     * color (falling back to the resource), and when disabled a fixed grey color resource.
     */
    fun updateVerifyButton(state: Boolean) {
        if (state) {
            verifyNumberButton?.isEnabled = true
            ViewUtils.updateTextColor(requireContext(), verifyNumberButton, SdkUiInitializer.apiLayer?.getConfig()?.primaryColor, R.color.one_payu_colorPrimary)
        } else {
            verifyNumberButton?.isEnabled = false
            verifyNumberButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.payu_color_8f9dbd))
        }
    }

    private fun setVerifiedIconVisible(visibility: Boolean) {
        verifiedIcon?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun setPhoneText(phoneText: String?) {
        phoneEditText?.setText(phoneText)
    }

    private fun setWalletName(label: String?) {
        walletNameText?.text = label
    }

    private fun setFooterWalletName(label: String?) {
        footerWalletName?.text = label
    }

    private fun setPhoneLabel(label: String?) {
        phoneNumberLabel?.text = label
    }

    private fun setGpayMessageVisible(show: Boolean) {
        gpayMessageLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setConsentVisible(show: Boolean) {
        consentText?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only true triggers the shake animation; false leaves the view as it is.
     */
    private fun shakeVerifiedText(shake: Boolean) {
        if (shake) {
            ViewUtils.shakeAnimationInView(verifiedText!!)
        }
    }

    /**
     * Each true value builds a new adapter over updatedOfferList, so the list shows the view
     * model's latest offers instead of the original offerList.
     */
    private fun updateOffersList(show : Boolean) {
        if(show) {
            offersList?.adapter = HorizontalAdapter(walletViewModel!!.updatedOfferList, walletViewModel!!)
            offersList?.visibility = View.VISIBLE
        } else {
            offersList?.visibility = View.GONE
        }
    }

    /**
     * Title and description are read from InternalConfig's current offer info each time the layout
     * is shown, so a changed offer is shown on the next true value.
     */
    private fun updateOfferDetails(show: Boolean) {
        if(show){
            changeOfferLayout?.visibility = View.VISIBLE
            offerTitleText?.text = InternalConfig.getOfferInfo()?.title
            offerDetailsText?.text = InternalConfig.getOfferInfo()?.description
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    /**
     * Sets bankCode from the payment option's otherParams as a side effect, which the pay tap
     * later depends on. The "offer applied" badge shows only when an offer is selected and
     * Utils.isOfferAvailable accepts that bank code for the payment type; in every other case it
     * is hidden.
     */
    private fun updateOfferApplied(show: Boolean) {
        if (show) {
            bankCode = Utils.getValueFromPaymentOption("bankCode", paymentModel?.paymentOption?.otherParams as? HashMap<String, Any?>).toString()
            if (Utils.isOfferSelected() && paymentModel?.paymentOption?.paymentType?.let { Utils.isOfferAvailable(bankCode!!, it) } == true) {
                offerAppliedView?.visibility = View.VISIBLE
            } else {
                offerAppliedView?.visibility = View.GONE
            }
        } else {
            offerAppliedView?.visibility = View.GONE
        }
    }

    private fun setFooterVisible(show: Boolean) {
        footerLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setConsentTextColor(color: Int) {
        consentText?.setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    /**
     * A null or empty title leaves the layout as it is; this method only ever shows the summary
     * title, never hides it.
     */
    private fun setSiSummaryTitle(title: String?) {
        if (title != null && title.isNotEmpty()) {
            siSummaryTitleLayout?.visibility = View.VISIBLE
            siSummaryTitleText?.text = title
        }
    }

    private fun setVerifyButtonVisible(visibility: Boolean) {
        verifyNumberButton?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Negative positions are ignored, so the view model can post -1 to mean "leave the cursor
     * alone".
     */
    private fun setPhoneCursor(position: Int) {
        if (position >= 0) phoneEditText?.setSelection(position)
    }

    private fun requestHintIfNeeded(show: Boolean) {
        if (show) showHintPicker()
    }

    /**
     * Activity-based keyboard helpers are used here, so this must run while the fragment is
     * attached.
     */
    private fun toggleKeyboard(show: Boolean) {
        if (show) ViewUtils.hideSoftKeyboardFromToken(activity!!, phoneEditText)
        else ViewUtils.showSoftKeyboard(activity!!)
    }

    private fun setVerifiedTextVisible(visibility: Boolean) {
        verifiedText?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun setVerifiedTextColor(color: Int) {
        verifiedText?.setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    /**
     * The cursor goes to the end of the new text; for example "98765" puts the selection at 5.
     */
    private fun setPhoneTextAndCursor(phoneText: String?) {
        phoneEditText?.setText(phoneText)
        phoneEditText?.setSelection(phoneText!!.length)
    }

    /**
     * The progress bar is tinted only when a primary color is configured; otherwise it keeps its
     * default color.
     */
    private fun setVerifyProgress(progress: Boolean) {
        if (progress) {
            verifyProgressBar?.visibility =  View.VISIBLE
            val themeColor = SdkUiInitializer.apiLayer?.getConfig()?.primaryColor
            if (!themeColor.isNullOrEmpty()) {
                ViewUtils.changeProgressBarColor(verifyProgressBar, SdkUiInitializer.apiLayer?.getConfig()?.primaryColor)
            }
        } else {
            verifyProgressBar?.visibility = View.GONE
        }
    }

    /**
     * Replaces every existing input filter with one length filter, so the limit from the view
     * model is the only filter on the field.
     */
    private fun setPhoneMaxLength(maxLength: Int) {
        phoneEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Null or empty text hides the consent line; otherwise it is shown with the given text, which
     * can override setConsentVisible.
     */
    private fun setConsentText(text: String?) {
        if (text.isNullOrEmpty()) {
            consentText?.visibility = View.GONE
        } else {
            consentText?.visibility = View.VISIBLE
            consentText?.text = text
        }
    }

    private fun setWalletImage(image: ImageDetails?) {
        ImageViewUtils.setImage(walletIcon, image)
    }

    private fun setPhoneInputType(inputType: Int) {
        phoneEditText?.setInputType(inputType)
    }

    /**
     * The same flag that enables the pay button also switches the offer badge: enabled shows the
     * "offer applied" string with its rounded green drawable, disabled shows the plain offer
     * string on the black drawable.
     */
    private fun updatePayButtonState(enable: Boolean) {
        if (enable) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
        }
        if (enable) {
            offerAppliedView?.setText(context?.getString(R.string.payu_offer_applied))
            offerAppliedView?.background = resources.getDrawable(R.drawable.payu_rounded_corner_image_36b37e)
        } else {
            offerAppliedView?.setText(context?.getString(R.string.payu_offer))
            offerAppliedView?.background = resources.getDrawable(R.drawable.payu_rounded_corner_image_black)
        }
    }

    /**
     * A String value means "use the theme": the stroke takes the configured primary color, or the
     * one_payu_colorPrimary resource. Any other value is cast to Int and passed to the helper as
     * the stroke color.
     */
    private fun updatePhoneStrokeColor(color: Any?) {
        if (color is String) {
            val themeColor = SdkUiInitializer.apiLayer?.getConfig()?.primaryColor
            ViewUtils.updateStrokeColor(requireActivity(), phoneNumberLayout, themeColor, R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), phoneNumberLayout, (color as Int))
        }
    }

    private fun setVerifiedText(text: String?) {
        verifiedText?.text = text
    }

    /**
     * Payment uses whatever is in the phone field when the event arrives; a null event is ignored.
     */
    private fun onVerifyRequested(event: Event?) {
        if (event != null) {
            walletViewModel?.makePayment(phoneEditText?.text.toString())
        }
    }
}
