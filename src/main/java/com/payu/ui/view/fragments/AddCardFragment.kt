/*
 * Shows a card-entry form (card number, expiry, CVV, name on card, mobile number) and hands every
 * keystroke, focus change and click to a fragment-scoped CardViewModel. The view model answers
 * through LiveData, which observeViewModel routes to companion functions that restyle the views.
 * onCreate reads the launch arguments. onCreateView binds the views, picks the mode from
 * initiatedFrom, attaches text watchers and only then starts observing, so cardViewModel must
 * exist before either step. Payment runs from the pay button, through the optional save-card nudge
 * sheet and validateAndSubmit, to an offer check whose answer arrives in onValidateOfferResponse
 * before makePayment. Bottom sheets opened by showEmiBottomSheet call back into getInflatedView to
 * wire their contents.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.cardscanner.PayU
import com.payu.cardscanner.callbacks.PayUCardListener
import com.payu.cardscanner.model.PUCardRecognizer
import com.payu.cardscanner.model.PUError
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.EmiViewModelFactory
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentOptionViewModel
import java.util.ArrayList
import java.util.HashMap

/**
 * The fragment is its own listener for every widget callback it needs. It handles text input from
 * CardTextWatcher, clicks, switch toggles, focus changes, bottom-sheet inflation, paste detection
 * and the asynchronous offer-validation answer. All of these land in the overrides below and are
 * forwarded to cardViewModel or sharedViewModel.
 */
class AddCardFragment : Fragment(), InputListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
        RoundedCornerBottomSheet.OnBottomSheetListener, MonitoringEditText.OnMonitorListener,
        OnValidateOfferListener {

    private val TAG = "AddCardFragment"
    /**
     * Passed to the card-number CardTextWatcher as its group size, together with the first
     * character of cardViewModel.cardNumberSeparator.
     */
    private val cardNumberGroupSize = 5
    /**
     * The expiry field is grouped by its CardTextWatcher with this size and the '/' separator
     * below.
     */
    private val expiryGroupSize = 3
    private val expirySeparator = '/'
    /**
     * Milliseconds used by fadeLayout for both the fade-in and the fade-out of the name-on-card
     * section.
     */
    private val animationDuration: Long = 500

    /**
     * Cached from the discountAmount LiveData so that applyOfferDiscount and onDiscountChanged can
     * pass it to sharedViewModel.updateOfferAmounts.
     */
    private var discountAmount: Double?=0.0
    /**
     * Cached by onDiscountChanged from the totalAmount LiveData and reused by applyOfferDiscount.
     */
    private var totalAmount: Double? = 0.0

    private var cardNumberEdit: MonitoringEditText? = null
    private var bajajCardNumberEdit: EditText? = null
    private var cardNumberLabel: TextView?=null
    private var siSummaryTitle: TextView?=null
    private var siSummaryLayout: RelativeLayout?=null
    private var cardNumberLayout: RelativeLayout? = null
    private var cvvLayout: RelativeLayout? = null
    private var nameOnCardLayout: LinearLayout? = null
    private var expiryEdit: EditText? = null
    private var nameOnCardEdit: EditText? = null
    private var expiryLayout: RelativeLayout? = null
    private var cvvEdit: EditText? = null
    private var cvvTooltipIcon: ImageView? = null
    private var issuerImage: ImageView? = null
    private var cameraImage:ImageView?=null
    private var expiryTooltipIcon: ImageView? = null
    private var offerText: TextView? = null
    private var expiryErrorText: TextView? = null
    private var consentText: TextView? = null
    private var cvvErrorText: TextView? = null
    private var emiInterestText: TextView? = null
    private var selectInstallmentText: TextView? = null
    private var payButton: Button? = null
    private var transparentView: View? = null
    private var addCardLayout: LinearLayout? = null
    private var addCardScrollView: NestedScrollView? = null
    private var activityScrollView: NestedScrollView? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var cardViewModel: CardViewModel? = null
    private var sharedViewModel: PaymentOptionViewModel? = null
    private var cardNumberWatcher: CardTextWatcher? = null
    private var expiryWatcher: CardTextWatcher? = null
    private var cvvWatcher: CardTextWatcher? = null
    private var nameWatcher: CardTextWatcher? = null
    private var mobileWatcher:CardTextWatcher?=null
    private var cardWatcher:CardTextWatcher?=null
    private var saveCardCheckBox: CheckBox? = null
    /**
     * Mirrors cardViewModel.cardNumberValid through setCardNumberValid. validateAndSubmit reads it
     * to reject an offer without a network call when the card number is not valid.
     */
    private var cardNumberValid = false
    private var nameOnCardContainer: RelativeLayout? = null
    private var amountText: TextView? = null
    private var totalAmountText: TextView? = null
    private var last4DigitsText: TextView? = null
    private var cardNumberGvLayout: RelativeLayout? = null
    private var addCardGvEdit: MonitoringEditText? = null
    private var issuerImageGv: ImageView? = null
    /**
     * Read from the "paymentOption" argument. When it is a SavedCardOption, its cardToken is shown
     * in last4DigitsText, and it is used to fetch the image for issuerImageGv.
     */
    private var paymentOption:PaymentOption?=null
    private var switchSaveCardLayout: RelativeLayout? = null
    private var emiSwitch: SwitchCompat? = null
    private var emiSwitchLayout:RelativeLayout?=null
    private var addNewCardLabel: TextView?=null
    /**
     * Stays "Cards" unless the "initiated_from" argument is present. The code compares it against
     * "Sodexo", "GlobalVault" and PaymentType.EMI.name to choose the layout, the custom note and
     * the screen name.
     */
    private var initiatedFrom = "Cards"
    private var savedCardNudgeIcon:ImageView?=null
    private var emiInstallmentLayout: RelativeLayout?=null
    private var emiTenuresLayout: RelativeLayout?=null
    private var saveCardNudgeButton: Button?=null
    private var continueWithoutSavingText: TextView?=null
    /**
     * Set by setSaveCardNudgeVisibleFlag. setupSaveCardNudge reads it to choose between a single
     * back button and the save-and-pay / continue-without-saving pair.
     */
    private var saveCardNudgeEnabled: Boolean = false
    private var mobileNumberEdit: EditText?=null
    private var changeOfferButton:TextView?=null
    /**
     * Holds only the most recently shown sheet; each showEmiBottomSheet call replaces it, so
     * dismissBottomSheet can close only that one.
     */
    private var bottomSheet: RoundedCornerBottomSheet?=null
    /**
     * Stored when the view model publishes tenures and read only when an EMI tenure sheet is
     * inflated in getInflatedView.
     */
    private var emiTenuresList: ArrayList<PaymentOption>?=null
    private var changeOfferOption: RelativeLayout?=null
    private var emiTenuresAdapter: EmiTenuresAdapter?=null
    private var offerTitle: TextView?=null
    private var offerDetails: TextView?=null
    /**
     * True while a fade-out of nameOnCardLayout is running, so repeated hide requests do not start
     * overlapping animations; AnimationEndListener resets it.
     */
    private var fadingOut:Boolean=false


    /**
     * Every observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed and
     * resume with the latest value when a new view is observed. Each handler is a companion
     * function that receives this fragment explicitly. When a view model is still null, its whole
     * line is skipped through the safe calls.
     */
    private fun observeViewModel() {
        cardViewModel?.cardScheme?.observe(viewLifecycleOwner) { updateCardScheme(this, it) }
        cardViewModel?.discountAmount?.observe(viewLifecycleOwner) { setDiscountAmount(it) }
        cardViewModel?.totalAmount?.observe(viewLifecycleOwner) { onDiscountChanged(this, it) }
        cardViewModel?.cardNumberMaxLength?.observe(viewLifecycleOwner) { applyCardNumberLengthLimit(this, it) }
        cardViewModel?.cvvMaxLength?.observe(viewLifecycleOwner) { applyCvvLengthLimit(this, it) }
        cardViewModel?.emiTenureList?.observe(viewLifecycleOwner) { setEmiTenures(it) }
        cardViewModel?.cardNumberError?.observe(viewLifecycleOwner) { showCardError(this, it) }
        cardViewModel?.offerMessage?.observe(viewLifecycleOwner) { updateOfferMessage(this, it) }
        cardViewModel?.customNoteText?.observe(viewLifecycleOwner) { showSiSummary(this, it) }
        cardViewModel?.expiryError?.observe(viewLifecycleOwner) { showExpiryError(this, it) }
        cardViewModel?.cvvError?.observe(viewLifecycleOwner) { showCvvError(this, it) }
        cardViewModel?.bankDown?.observe(viewLifecycleOwner) { updateBankDownStyle(this, it) }
        cardViewModel?.cardNumberFocused?.observe(viewLifecycleOwner) { updateCardNumberStyle(this, it) }
        cardViewModel?.nameOnCardFocused?.observe(viewLifecycleOwner) { updateNameOnCardStyle(this, it) }
        cardViewModel?.expiryFocused?.observe(viewLifecycleOwner) { updateExpiryStyle(this, it) }
        cardViewModel?.cvvFocused?.observe(viewLifecycleOwner) { updateCvvStyle(this, it) }
        cardViewModel?.payButtonEnabled?.observe(viewLifecycleOwner) { toggleProceedButton(this, it) }
        cardViewModel?.clearExpiry?.observe(viewLifecycleOwner) { clearExpiryInput(this, it) }
        cardViewModel?.offerTextColor?.observe(viewLifecycleOwner) { updateOfferTextColor(this, it) }
        cardViewModel?.overlayVisible?.observe(viewLifecycleOwner) { toggleScrollListeners(this, it) }
        cardViewModel?.expiryToolTip?.observe(viewLifecycleOwner) { showTextToolTip(this, it) }
        cardViewModel?.cvvToolTip?.observe(viewLifecycleOwner) { showCvvToolTip(this, it) }
        cardViewModel?.hideToolTip?.observe(viewLifecycleOwner) { hideToolTip(it) }
        cardViewModel?.cardNumberLabel?.observe(viewLifecycleOwner) { setCardNumberLabel(this, it) }
        cardViewModel?.bottomSheetLayout?.observe(viewLifecycleOwner) { showEmiBottomSheet(this, it) }
        cardViewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismissBottomSheet(this, it) }
        cardViewModel?.installmentLabelText?.observe(viewLifecycleOwner) { setSelectInstallmentText(this, it) }
        cardViewModel?.token?.observe(viewLifecycleOwner) { onTokenChanged(this, it) }
        cardViewModel?.tenureLabelVisible?.observe(viewLifecycleOwner) { toggleEmiInterest(this, it) }
        cardViewModel?.tenureLabelText?.observe(viewLifecycleOwner) { setEmiInterestText(this, it) }
        cardViewModel?.emiTenureFocused?.observe(viewLifecycleOwner) { updateEmiInstallmentStyle(this, it) }
        cardViewModel?.hideKeyboard?.observe(viewLifecycleOwner) { hideKeyboard(this, it) }
        cardViewModel?.cardCategory?.observe(viewLifecycleOwner) { updateCardCategory(this, it) }
        cardViewModel?.cardType?.observe(viewLifecycleOwner) { updateCardType(this, it) }
        cardViewModel?.consentTextVisible?.observe(viewLifecycleOwner) { setConsentTextVisibility(this, it) }
        cardViewModel?.nameOnCardVisible?.observe(viewLifecycleOwner) { fadeLayout(this, it) }
        cardViewModel?.progressDialogVisible?.observe(viewLifecycleOwner) { toggleProgressDialog(this, it) }
        cardViewModel?.resetCardNumberBackground?.observe(viewLifecycleOwner) { setCardNumberBackground(this, it) }
        cardViewModel?.clearCvvFocus?.observe(viewLifecycleOwner) { clearCvvFocus(this, it) }
        cardViewModel?.requestCvvFocus?.observe(viewLifecycleOwner) { requestCvvFocus(this, it) }
        // The three sharedViewModel streams come from the activity-scoped model, so other screens
        // of the same activity can change offer state or trigger payment here.
        sharedViewModel?.changeOfferVisible?.observe(viewLifecycleOwner) { toggleOfferChangeOption(this, it) }
        // A proceed event from the shared model pays directly through submitCard, bypassing
        // validateAndSubmit and the save-card nudge.
        sharedViewModel?.proceedPaymentEvent?.observe(viewLifecycleOwner) { submitCard(this, it) }
        sharedViewModel?.offerApplied?.observe(viewLifecycleOwner) { applyOfferDiscount(this, it) }
        cardViewModel?.cardNumberValid?.observe(viewLifecycleOwner) { setCardNumberValid(this, it) }
        cardViewModel?.globalVaultCardNumberMaxLength?.observe(viewLifecycleOwner) { applyAddCardGvLengthLimit(this, it) }
        cardViewModel?.globalVaultEnabled?.observe(viewLifecycleOwner) { toggleGlobalVaultLayout(this, it) }
        cardViewModel?.emiSwitchVisible?.observe(viewLifecycleOwner) { toggleEmiSwitchLayout(this, it) }
        cardViewModel?.paymentOptionError?.observe(viewLifecycleOwner) { showPaymentOptionError(this, it) }
        cardViewModel?.emiTenuresVisible?.observe(viewLifecycleOwner) { toggleEmiTenuresLayout(this, it) }
        cardViewModel?.saveCardSwitchVisible?.observe(viewLifecycleOwner) { toggleSwitchSaveCardLayout(this, it) }
        cardViewModel?.saveCardNudgeVisible?.observe(viewLifecycleOwner) { setSaveCardNudgeVisibleFlag(this, it) }
    }



    /**
     * Shows the transparent overlay while a tooltip is open and makes both scroll views swallow
     * touches through consumeTouch. The returned layout listener is kept so
     * toggleScrollListeners(false) and onDestroy can remove it.
     */
    private fun attachScrollListeners() {
        this.globalLayoutListener = ViewUtils.attachViewTreeListener(this.addCardLayout, this.transparentView)
        this.transparentView?.visibility = View.VISIBLE
        this.addCardScrollView?.setOnTouchListener(::consumeTouch)
        this.activityScrollView?.setOnTouchListener(::consumeTouch)
    }

    /**
     * Offline, it only registers the network receiver and shows a snackbar, and nothing is
     * submitted. Online, it copies the trimmed name into cardOption, then either pays at once (no
     * offer selected) or checks the offer first. An invalid card number marks the offer invalid
     * locally. A valid one sends card category and number to
     * SdkUiInitializer.apiLayer.validateOfferDetails, whose reply arrives in
     * onValidateOfferResponse.
     */
    private fun validateAndSubmit() {
        if (ViewUtils.isInternetAvailable(requireContext())) {
            ViewUtils.dismissSnackBar()
            cardViewModel?.cardOption?.nameOnCard = this.nameOnCardEdit?.text.toString().trim()
            if (Utils.isOfferSelected()) {
                if (!this.cardNumberValid) {
                    this.sharedViewModel?.updateOfferValidity(false)
                } else {
                    val number = cardViewModel?.cardNumber.orEmpty()
                    // When no offer category is derived from the card type, the let block does not
                    // run, so neither a validation request nor a payment is started.
                    Utils.getCategoryForOffer(cardViewModel?.cardOption?.cardBinInfo?.cardType?.name)?.let { category ->
                        SdkUiInitializer.apiLayer?.validateOfferDetails(category, number, null, null, this)
                    }
                }
            } else {
                cardViewModel?.makePayment()
            }
        } else {
            NetworkManager.registerReceiver(requireContext().applicationContext)
            ViewUtils.showSnackBar(
                    resources.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    this.activity
            )
        }
    }

    /**
     * Focuses the view, reports card-number focus to the view model whatever the view is, then
     * raises the keyboard. On the first onCreateView this runs before cardViewModel is assigned,
     * so the view-model call is skipped there.
     */
    private fun focusAndShowKeyboard(targetView: View?) {
        targetView?.requestFocus()
        cardViewModel?.onCardNumberFocusChanged(true)
        targetView?.let {
            ViewUtils.showSoftKeyboard(it)
        }
    }

    private fun setEmiTenures(emiTenures: ArrayList<PaymentOption>?) {
        emiTenuresList = emiTenures
    }

    private fun setDiscountAmount(discountAmount: Double?) {
        this.discountAmount=discountAmount
    }

    /**
     * RoundedCornerBottomSheet calls this with the view it inflated, for either the EMI tenure
     * layout or the save-card nudge layout. findViewById returns null for ids the given layout
     * lacks, so the tenure list and the nudge buttons are wired only in the sheet that contains
     * them. The amount line is built from payUPaymentParams.amount parsed as a double and passed
     * to Utils.formatAmount.
     */
    override fun getInflatedView(v: View, parent: RoundedCornerBottomSheet) {
        val closeIcon = v.findViewById<ImageView>(R.id.ivCloseIcon)
        closeIcon?.setOnClickListener(::onCloseClicked)

        amountText = v.findViewById(R.id.tvAmount)
        amountText?.text = context?.getString(R.string.pay_amount, Utils.formatAmount(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull().toString()))

        // A null or empty tenure list leaves the recycler view untouched. Otherwise one
        // EmiTenuresAdapter is created on first use and refilled with setList on later sheets, so
        // it keeps its cardViewModel link across sheets.
        emiTenuresList?.let { emiTenures ->
            if (emiTenures.isNotEmpty()) {
                val emiTenuresRecyclerView = v.findViewById<RecyclerView>(R.id.rvEmiTenures)
                emiTenuresRecyclerView?.let {
                    it.layoutManager = LinearLayoutManager(context)
                }
                if (emiTenuresAdapter == null) {
                    emiTenuresAdapter = EmiTenuresAdapter(context, emiTenuresList!!, cardViewModel)
                } else {
                    emiTenuresAdapter!!.setList(emiTenuresList!!)
                }
                emiTenuresRecyclerView?.adapter = emiTenuresAdapter
            }
        }

        setupSaveCardNudge(v)
    }

    /**
     * MultipleClickHandler drops rapid repeat clicks before any branch runs. Each branch either
     * forwards to a view model or sets LiveData values whose observers do the visible work.
     */
    override fun onClick(click: View?) {
        if (MultipleClickHandler.isSafeOnClickListener()) {
            Log.d(TAG,"onClick called")
            when (click?.id) {
                R.id.btnPay -> {
                    ViewUtils.hideSoftKeyboard(requireActivity())
                    // The save switch state is copied into cardOption only here, at pay time. The
                    // switch listener itself updates just the Sodexo and EMI options.
                    cardViewModel?.cardOption?.shouldSaveCard = this.saveCardCheckBox!!.isChecked
                    // If the save-card row and checkbox are both shown but unchecked, the nudge
                    // sheet is offered instead of paying. Its buttons later call validateAndSubmit
                    // themselves.
                    if(switchSaveCardLayout?.visibility == View.VISIBLE && saveCardCheckBox?.visibility == View.VISIBLE && saveCardCheckBox?.isChecked == false){
                        cardViewModel?.showSaveCardNudge()
                    }
                    else {
                        validateAndSubmit()
                    }
                }
                R.id.ivToolTipExpiry -> cardViewModel?.onExpiryToolTipClicked()
                R.id.ivToolTipCvv -> cardViewModel?.onCvvToolTipClicked()
                // Tapping the overlay clears overlayVisible and sets hideToolTip. Through their
                // observers, this detaches the scroll blockers, hides the overlay and closes the
                // tooltip.
                R.id.transparentView -> {
                    cardViewModel?.let { viewModel ->
                        viewModel.overlayVisible.value = false
                        viewModel.hideToolTip.value = true
                    }
                }
                R.id.changeOfferButton ->{
                    sharedViewModel?.onChangeOfferClicked()
                }
                R.id.iv_camera_image ->{
                    // The scanner is used only when its class can be found at runtime;
                    // onCreateView hides the camera icon under the same check.
                    if(Utils.isSdkAvailable("com.payu.cardscanner.PayU")) {
                        val context = requireContext()
                        PayU.openScanner(context, object : PayUCardListener {
                            override fun onFailure(error: PUError) {
                                activity?.let {
                                    Toast.makeText(it, error.errorDescription.toString(), Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onSuccess(result: PUCardRecognizer) {
                                Log.d(TAG, "Card scan success")
                                // Setting the text runs the card-number CardTextWatcher, so the
                                // scanned number reaches the view model through onInputChanged
                                // like typed input.
                                cardNumberEdit?.setText(result.number?.text.toString())

                                // The month text is followed directly by the year text with no
                                // separator; for example "04" and "27" give "0427". The result is
                                // written to the field only if Utils.isValidExpiry accepts it, and
                                // only then does focus jump to CVV with the keyboard shown.
                                val expiry = result.expiryMonth?.text + result.expiryYear?.text
                                if (Utils.isValidExpiry(expiry)) {
                                    expiryEdit?.setText(expiry)
                                    cvvEdit?.requestFocus()
                                    cvvEdit?.let {
                                        ViewUtils.showSoftKeyboard(it)
                                    }
                                }
                            }
                        })

                    }

                }

                // saveCardNudgeVisible is set before bottomSheetLayout, so saveCardNudgeEnabled is
                // already true when the sheet is built and setupSaveCardNudge shows only the back
                // button.
                R.id.ivSavedCardNudge -> {
                    cardViewModel?.let { viewModel ->
                        viewModel.hideKeyboard.value = true
                        viewModel.saveCardNudgeVisible.value = true
                        viewModel.bottomSheetLayout.value = R.layout.save_card_nudge_bottomsheet
                    }
                }

                R.id.rlEmiInstallment -> {
                    // The row is made focusable in touch mode just long enough to take focus away
                    // from the text fields, then reverted so later taps register as clicks rather
                    // than focus requests.
                    emiInstallmentLayout?.isFocusableInTouchMode = true
                    emiInstallmentLayout?.requestFocus()
                    emiInstallmentLayout?.isFocusableInTouchMode = false
                    cardViewModel?.let { viewModel ->
                        viewModel.bottomSheetLayout.value = R.layout.layout_emi_tenure
                        viewModel.onEmiTenureClicked()
                    }
                }
            }
        }
    }

    /**
     * "initiated_from" is read only when present, so the "Cards" default survives a missing key.
     * paymentOption stays null when the argument is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.get("initiated_from") != null)
                this.initiatedFrom = it.getString("initiated_from").toString()
            this.paymentOption = it.getParcelable("paymentOption")
        }
    }

    /**
     * Binds every view, then builds the view models and chooses the mode. The order matters:
     * sharedViewModel and cardViewModel must be assigned before the mode block, setupTextWatchers
     * and observeViewModel, all of which dereference them.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val addCardLayout = inflater.inflate(R.layout.add_card_layout, container, false)
        consentText=addCardLayout.findViewById(R.id.tv_consent_text)


        cardNumberEdit = addCardLayout.findViewById(R.id.et_add_card)
        bajajCardNumberEdit=addCardLayout.findViewById(R.id.et_bajaj_card_no)
        cardNumberLayout = addCardLayout.findViewById(R.id.rlCardNumber)
        cvvLayout = addCardLayout.findViewById(R.id.rlCvv)
        expiryEdit = addCardLayout.findViewById(R.id.etExpiry)
        nameOnCardEdit = addCardLayout.findViewById(R.id.etNameOnCard)
        expiryLayout = addCardLayout.findViewById(R.id.rlExpiry)

        changeOfferOption= addCardLayout.findViewById(R.id.changeOfferOption)

        saveCardCheckBox = addCardLayout.findViewById(R.id.switchSaveCard)
        emiSwitch = addCardLayout.findViewById(R.id.switchEmiLayout)
        cvvEdit = addCardLayout.findViewById(R.id.etCvv)
        cvvTooltipIcon = addCardLayout.findViewById(R.id.ivToolTipCvv)

        issuerImage = addCardLayout.findViewById(R.id.iv_issuer_image)
        cameraImage=addCardLayout.findViewById(R.id.iv_camera_image)
        cameraImage?.setOnClickListener(this)
        expiryTooltipIcon = addCardLayout.findViewById(R.id.ivToolTipExpiry)


        expiryErrorText = addCardLayout.findViewById(R.id.tvErrorExpiry)
        cvvErrorText = addCardLayout.findViewById(R.id.tvErrorCvv)

        offerText = addCardLayout.findViewById(R.id.tvOfferText)

        addNewCardLabel=addCardLayout.findViewById(R.id.tvAddNewCard)
        payButton = addCardLayout.findViewById(R.id.btnPay)
        transparentView = addCardLayout.findViewById(R.id.transparentView)
        this.addCardLayout = addCardLayout.findViewById(R.id.llAddCard)
        this.addCardScrollView = addCardLayout.findViewById(R.id.scrollViewAddCard)
        // Looked up in the host activity rather than the inflated layout, so it is null when the
        // activity has no such view.
        this.activityScrollView = this.activity?.findViewById(R.id.scrollViewActivity)

        emiInstallmentLayout=addCardLayout.findViewById(R.id.rlEmiInstallment)
        emiTenuresLayout=addCardLayout.findViewById(R.id.rlEmiTenuresLayout)
        changeOfferButton=addCardLayout.findViewById(R.id.changeOfferButton)
        cardNumberLabel = addCardLayout.findViewById(R.id.tvCardNumberLabel)
        val mobileNumberLabel=addCardLayout.findViewById<TextView>(R.id.tvMobileNumberLabel)
        val mobileNumberLayout=addCardLayout.findViewById<RelativeLayout>(R.id.rlMobileNumber)
        val cvvAndExpiryLayout=addCardLayout.findViewById<LinearLayout>(R.id.llCvvExpiry)
        val mobileNumberErrorText=addCardLayout.findViewById<TextView>(R.id.tvMobileNumberError)
        mobileNumberEdit=addCardLayout.findViewById(R.id.etMobileNumber)
        // Prefilled before setupTextWatchers attaches mobileWatcher, so this initial phone number
        // does not pass through onInputChanged.
        mobileNumberEdit?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)
        nameOnCardLayout=addCardLayout.findViewById(R.id.llNameOnCard)

        val pbMobileNumber=addCardLayout.findViewById<ProgressBar>(R.id.pbMobileNumber)
        val mobileNumberEmiLogo=addCardLayout.findViewById<ImageView>(R.id.ivEmiIcon)
        val mobileNumberEmiTitle=addCardLayout.findViewById<TextView>(R.id.tvFooterEmiName)

        siSummaryTitle=addCardLayout.findViewById(R.id.tv_si_summary_title)
        siSummaryLayout=addCardLayout.findViewById(R.id.siSummary)

        offerTitle=addCardLayout.findViewById(R.id.tvOfferTitle)
        offerDetails=addCardLayout.findViewById(R.id.tvOfferDetails)

        totalAmountText=addCardLayout.findViewById(R.id.tvTotalAmountDisplay)

        switchSaveCardLayout=addCardLayout.findViewById(R.id.rlSwitchSaveCard)

        selectInstallmentText=addCardLayout.findViewById(R.id.tvSelectInstallment)
        emiInterestText=addCardLayout.findViewById(R.id.tvEmiInterest)

        changeOfferButton?.setOnClickListener(this)
        transparentView?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        expiryTooltipIcon?.setOnClickListener(this)
        cvvTooltipIcon?.setOnClickListener(this)
        cardNumberEdit?.onFocusChangeListener = this
        mobileNumberEdit?.onFocusChangeListener = this
        bajajCardNumberEdit?.onFocusChangeListener=this
        cardNumberEdit?.setOnMonitorListener(this)
        expiryEdit?.onFocusChangeListener = this
        cvvEdit?.onFocusChangeListener = this
        nameOnCardEdit?.onFocusChangeListener = this
        saveCardCheckBox?.setOnCheckedChangeListener(this)
        emiSwitch?.setOnCheckedChangeListener(this)


        emiInstallmentLayout?.setOnClickListener(this)


        this.nameOnCardContainer = addCardLayout.findViewById(R.id.rlNameOnCard)

        ViewUtils.updateBackgroundColor(requireContext(), payButton, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)

        addCardGvEdit = addCardLayout.findViewById(R.id.etAddCardGv)
        last4DigitsText = addCardLayout.findViewById(R.id.last4digitCards)
        // Shows the saved card's cardToken when paymentOption is a SavedCardOption, and null text
        // otherwise. onInputChanged appends this text to what is typed in the global-vault field.
        last4DigitsText?.text = (paymentOption as? SavedCardOption)?.cardToken
        cardNumberGvLayout = addCardLayout.findViewById(R.id.rlCardNumbergv)
        issuerImageGv = addCardLayout.findViewById(R.id.iv_issuer_image_gv)

        addCardGvEdit?.onFocusChangeListener = this
        addCardGvEdit?.setOnMonitorListener(this)
        emiSwitchLayout=addCardLayout.findViewById(R.id.rlSwitchEmi)
        savedCardNudgeIcon=addCardLayout.findViewById(R.id.ivSavedCardNudge)
        savedCardNudgeIcon?.setOnClickListener(this)
        if(!Utils.isSdkAvailable("com.payu.cardscanner.PayU")){
            cameraImage?.visibility=View.GONE
        }

        // The image request is made only when a payment option was passed. Its result goes to
        // issuerImageGv through PaymentOptionImageListener.
        paymentOption?.let { ImageParam(it, true, R.drawable.payu_cards_placeholder) }
            ?.let { SdkUiInitializer.apiLayer?.getImageForPaymentOption(it, PaymentOptionImageListener(this)) }
        ViewUtils.updateBackgroundColor(requireContext(), payButton, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        if(initiatedFrom=="GlobalVault"){
            last4DigitsText?.visibility=View.VISIBLE
        }
        // Scoped to the activity, so the same PaymentOptionViewModel instance is shared with the
        // activity's other fragments. Without an attached activity this throws.
        sharedViewModel =
                activity?.let { ViewModelProvider(it).get(PaymentOptionViewModel::class.java) }
                        ?: throw Exception("Invalid Activity")

        val extraParams = HashMap<String, Any?>()
        focusAndShowKeyboard(cardNumberEdit)
        focusAndShowKeyboard(addCardGvEdit)

        // Scoped to this fragment and built by EmiViewModelFactory with the application and an
        // empty extra-parameter map.
        cardViewModel = ViewModelProvider(
                this,
                EmiViewModelFactory(
                        requireActivity().application,
                        extraParams
                )
        ).get(
                CardViewModel::class.java
        )

        // Chooses the mode. Sodexo shows the name-on-card section and the SODEXO custom note.
        // GlobalVault switches to the vault card layout with the CARD note. Anything else turns
        // the vault layout off with the CARD note. customNoteText later drives showSiSummary.
        cardViewModel?.apply {
            this.initiatedFrom = this@AddCardFragment.initiatedFrom
            if (this@AddCardFragment.initiatedFrom.isNotEmpty() && this.initiatedFrom == "Sodexo") {
                nameOnCardVisible.value = true
                customNoteText.value = Utils.getCustomeNoteDetails(
                        PaymentType.SODEXO,
                        SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            } else if(this.initiatedFrom.isNotEmpty() && this.initiatedFrom=="GlobalVault") {
                globalVaultEnabled.value = true
                customNoteText.value = Utils.getCustomeNoteDetails(
                        PaymentType.CARD,
                        SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }
            else {
                globalVaultEnabled.value = false
                customNoteText.value = Utils.getCustomeNoteDetails(
                        PaymentType.CARD,
                        SdkUiInitializer.apiLayer?.config?.customNoteDetails
                )
            }
        }
        // Defaults: the plain card option is not saved and the Sodexo option is. The pay button
        // and the save switch overwrite these later.
        cardViewModel?.cardOption?.shouldSaveCard = false
        cardViewModel?.sodexoCardOption?.shouldSaveCard = true
        // The screen name is "L4 " plus the mode for EMI and "L3 " plus the mode otherwise; for
        // example the default gives "L3 Cards".
        if (this.initiatedFrom == PaymentType.EMI.name){
            sharedViewModel?.setScreenName("L4 $initiatedFrom")
        }else{
            sharedViewModel?.setScreenName("L3 $initiatedFrom")
        }
        // The card-number watcher is built for the global-vault field in that mode and for the
        // regular field otherwise. Both fields share that one watcher instance either way.
        if(initiatedFrom=="GlobalVault"){
            setupTextWatchers(addCardGvEdit!!)
        }
        else{
            setupTextWatchers(cardNumberEdit!!)
        }
        // Observing starts after the mode values were set above; LiveData delivers the latest
        // value to each observer once the view lifecycle is started, so those values still reach
        // their handlers.
        observeViewModel()
        return addCardLayout
    }

    /**
     * Removes the overlay layout listener, if one is still attached, from addCardLayout.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.removeViewTreeListener(
                this.globalLayoutListener, this.addCardLayout
        )
    }

    /**
     * Card-number focus runs a connectivity check on both gaining and losing focus, showing the
     * no-internet snackbar when offline. Focus events from the other registered fields (mobile,
     * bajajCardNumberEdit, addCardGvEdit) match no branch and are ignored.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (view?.id) {
            R.id.et_add_card -> {
                val context=requireContext()
                if(!ViewUtils.isInternetAvailable(context)){
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_no_internet_connection),R.drawable.payu_no_internet,activity)
                }
                cardViewModel?.onCardNumberFocusChanged(hasFocus)
            }
            R.id.etExpiry -> cardViewModel?.onExpiryFocusChanged(hasFocus)
            R.id.etCvv -> cardViewModel?.onCvvFocusChanged(hasFocus)
            R.id.etNameOnCard -> cardViewModel?.nameOnCardFocused?.value = hasFocus
        }
    }

    /**
     * The save switch updates the heading text, a snackbar and the Sodexo and EMI save flags right
     * away. The EMI switch shows or hides the tenure section and records its state on the view
     * model.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switchSaveCard -> {
                if(!isChecked){
                    addNewCardLabel?.text=resources.getString(R.string.payu_enter_card_details)
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_not_be_saved),R.drawable.payu_cards_placeholder,activity)
                }
                else{
                    addNewCardLabel?.text=resources.getString(R.string.payu_add_new_card)
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_be_saved),R.drawable.payu_cards_placeholder,activity)
                }
                cardViewModel?.sodexoCardOption?.shouldSaveCard = isChecked
                cardViewModel?.emiOption?.shouldSaveCard = isChecked
            }
            R.id.switchEmiLayout ->{
                cardViewModel?.apply {
                    emiTenuresVisible.value=isChecked
                    this.isEmiSwitchChecked=isChecked
                }
            }
        }
    }

    /**
     * Hides the soft keyboard whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        ViewUtils.hideSoftKeyboard(this.activity)
    }

    /**
     * Called when text is pasted into the card number field; moves the cursor to the end.
     */
    override fun onTextPaste() {
        cardNumberEdit?.let {
            it.setSelection(it.text!!.length)
        }
    }

    override fun handleBottomSheetClose() {
    }

    /**
     * A null reply or a valid offer goes straight to payment. A reply with a null isValid does
     * nothing. Otherwise the offer is marked invalid and the amounts are cleared; because isValid
     * can only be false at that point, the last argument also evaluates to false.
     */
    override fun onValidateOfferResponse(response: ValidateOfferInfo?) {
        if (response == null || response.isValid == true) {
            cardViewModel?.makePayment()
            return
        }
        val isValid = response.isValid ?: return
        sharedViewModel?.updateOfferValidity(isValid)
        sharedViewModel?.updateOfferAmounts(null, null, null, false, isValid && response.validateofferDetails?.get(0)?.offerType != "CASHBACK")
    }

    /**
     * Must run after cardViewModel is created, because the card separator is read from it. Every
     * field used with !! must exist in add_card_layout. Each watcher gets this fragment as its
     * InputListener, and text changes come back through onInputChanged keyed by view id.
     */
    private fun setupTextWatchers(editText: MonitoringEditText) {
        val offerKey=this.cardNumberGroupSize
        // The separator is the first character of cardViewModel.cardNumberSeparator, which is why
        // cardViewModel must already be assigned.
        cardNumberWatcher = CardTextWatcher(editText, offerKey, cardViewModel!!.cardNumberSeparator[0], this)
        expiryWatcher =
                CardTextWatcher(expiryEdit!!, expiryGroupSize, expirySeparator, this)
        cvvWatcher = CardTextWatcher(cvvEdit!!, 6,'\u0000',this)
        nameWatcher=CardTextWatcher(nameOnCardEdit!!,6,'\u0000',this)
        mobileWatcher=CardTextWatcher(mobileNumberEdit!!,6,'\u0000',this)
        cardWatcher=CardTextWatcher(bajajCardNumberEdit!!,6,'\u0000',this)
        // The listener is attached to cardNumberEdit even in global-vault mode.
        cardNumberEdit?.addTextChangedListener(cardNumberWatcher)
        expiryEdit?.addTextChangedListener(expiryWatcher )
        cvvEdit?.addTextChangedListener(cvvWatcher)
        nameOnCardEdit?.addTextChangedListener(nameWatcher)
        mobileNumberEdit?.addTextChangedListener(mobileWatcher)
        bajajCardNumberEdit?.addTextChangedListener(cardWatcher)
        // addCardGvEdit receives the same watcher instance as cardNumberEdit.
        addCardGvEdit?.addTextChangedListener(cardNumberWatcher)
    }

    /**
     * Routes watcher callbacks by view id. Text from bajajCardNumberEdit (et_bajaj_card_no)
     * matches no branch and is not forwarded.
     */
    override fun onInputChanged(text: String, id: Int) {
        when (id) {
            R.id.et_add_card -> cardViewModel?.onCardNumberChanged(text)
            R.id.etExpiry -> cardViewModel?.onExpiryChanged(text)
            R.id.etCvv -> cardViewModel?.onCvvChanged(text)
            R.id.etNameOnCard -> {
                cardViewModel?.apply {
                    // Name validity is computed here rather than in the view model, then
                    // validateCardDetails re-evaluates the whole form.
                    isNameOnCardValid = Utils.isValidNameOnCard(text)
                    validateCardDetails()
                }
            }

            R.id.etMobileNumber -> cardViewModel?.onMobileNumberChanged(text)
            R.id.etAddCardGv -> {
                // The view model receives the typed prefix followed by the text in
                // last4DigitsText; for example "12345678" typed before "9012" is sent as
                // "123456789012".
                cardViewModel?.run { onCardNumberChanged(text + last4DigitsText?.text) }
            }
        }
    }

    /**
     * In the EMI tenure sheet these ids are absent, so both views are null and nothing is wired.
     * When the nudge was opened from its icon (saveCardNudgeEnabled true), the main button only
     * goes back. Otherwise it saves and pays, and the text link pays without saving.
     */
    private fun setupSaveCardNudge(view: View) {
        saveCardNudgeButton = view.findViewById(R.id.btnSaveCardNudgePayNow)
        continueWithoutSavingText = view.findViewById(R.id.tvContinueWithoutSaving)

        if (saveCardNudgeEnabled) {
            saveCardNudgeButton?.text = resources.getString(R.string.payu_back)
            continueWithoutSavingText?.visibility = View.GONE
            saveCardNudgeButton?.setOnClickListener(::onBackClicked)
        } else {
            saveCardNudgeButton?.apply {
                text = resources.getString(R.string.payu_save_card_and_pay)
                setOnClickListener(::onSaveCardAndPayClicked)
            }
            continueWithoutSavingText?.setOnClickListener(::onContinueWithoutSavingClicked)
        }
    }

    /**
     * Closes the sheet through the view model rather than dismissing it directly.
     */
    private fun onCloseClicked(view: View) {
        cardViewModel?.closeBottomSheet()
    }

    /** Consumes touch events so the scroll views stay still while the overlay is shown. */
    private fun consumeTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    private fun onBackClicked(view: View) {
        cardViewModel?.closeBottomSheet()
    }

    /**
     * Marks both the EMI and card options for saving and dismisses the sheet through the
     * dismissBottomSheet observer, then submits.
     */
    fun onSaveCardAndPayClicked(view:View) {
        cardViewModel?.let {
            it.emiOption?.shouldSaveCard=true
            it.cardOption?.shouldSaveCard=true
            it.dismissBottomSheet.value = true
        }
        validateAndSubmit()
    }

    /**
     * Closes the sheet, then submits with shouldSaveCard as the pay button set it from the
     * unchecked switch.
     */
    private fun onContinueWithoutSavingClicked(view: View) {
        cardViewModel?.closeBottomSheet()
        validateAndSubmit()
    }

    /**
     * These functions are LiveData handlers. They take the fragment as a parameter and, being in
     * its companion, can read and write its private fields. Most are plain toggles between an
     * active style, drawn with the configured primary color, and the default style.
     */
    companion object {

        fun updateNameOnCardStyle(activity:AddCardFragment,isActive: Boolean) {
            if (isActive) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.nameOnCardContainer, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.nameOnCardContainer)
            }
        }

        /**
         * The active style also hides any expiry error text. Losing focus only restores the stroke
         * and leaves the error text as it is.
         */
        fun updateExpiryStyle(activity:AddCardFragment,isActive: Boolean) {
            if (isActive) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.expiryLayout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                activity.expiryErrorText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.expiryLayout)
            }
        }

        /**
         * Same pattern as the expiry style: focus hides the CVV error, and blur only resets the
         * stroke.
         */
        fun updateCvvStyle(activity:AddCardFragment,isActive: Boolean) {
            if (isActive) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.cvvLayout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                activity.cvvErrorText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.cvvLayout)
            }
        }


        /**
         * When shown, the title and description come from InternalConfig.offerInfo at the moment
         * of the update.
         */
        fun toggleOfferChangeOption(activity: AddCardFragment,isVisible: Boolean) {

            if (isVisible) {
                activity.changeOfferOption?.visibility = View.VISIBLE
                activity.offerTitle?.text = InternalConfig.offerInfo?.title
                activity.offerDetails?.text = InternalConfig.offerInfo?.description
            } else {
                activity.changeOfferOption?.visibility = View.GONE
            }
        }



        /**
         * Only a non-empty summary changes anything; null or empty leaves the section's visibility
         * and text unchanged.
         */
        fun showSiSummary(activity: AddCardFragment,summary:String?){
            if (summary != null) {
                if (summary.isNotEmpty()) {
                    activity.siSummaryLayout?.visibility=View.VISIBLE
                    activity.siSummaryTitle?.text=summary
                }
            }
        }

        fun updateEmiInstallmentStyle(activity:AddCardFragment,isActive: Boolean) {
            if (isActive) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.emiInstallmentLayout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                activity.run {
                    // Leaves the run block early when the fragment has no context, so the two text
                    // colors are not set.
                    if(activity.context?.let { null == it } == true){
                        return@run
                    }
                    selectInstallmentText?.setTextColor(
                            ContextCompat.getColor(activity.requireContext(),
                                    R.color.payu_color_0d1b2e
                            )
                    )
                    totalAmountText?.setTextColor(
                            ContextCompat.getColor(activity.requireContext(),
                                    R.color.payu_color_0d1b2e
                            )
                    )
                }
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.emiInstallmentLayout)
            }
        }

        fun updateCardNumberStyle(activity:AddCardFragment,isActive: Boolean) {
            if(isActive) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.cardNumberLayout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            }
            else
                ViewUtils.updateStrokeColor(activity.requireContext(),activity.cardNumberLayout)
        }

        fun setEmiInterestText(activity: AddCardFragment,emiInterest:String?){
            activity.emiInterestText?.text=emiInterest
        }

        fun setSelectInstallmentText(activity: AddCardFragment,emiText:String?){
            activity.selectInstallmentText?.text=emiText
        }

        /**
         * The switch is reset to unchecked on every update. If it was checked, this fires
         * onCheckedChanged, which hides the tenure section and clears isEmiSwitchChecked.
         */
        fun toggleEmiSwitchLayout(activity: AddCardFragment, isVisible: Boolean) {
            if (isVisible) {
                activity.emiSwitchLayout?.visibility = View.VISIBLE
            } else {
                activity.emiSwitchLayout?.visibility = View.GONE
            }
            activity.emiSwitch?.isChecked = false
        }

        fun toggleEmiTenuresLayout(activity: AddCardFragment,isVisible:Boolean){
            if(isVisible){
                activity.emiTenuresLayout?.visibility = View.VISIBLE
            }
            else{
                activity.emiTenuresLayout?.visibility = View.GONE
            }
        }


        fun setSaveCardNudgeVisibleFlag(activity: AddCardFragment, isVisible: Boolean) {
            activity.saveCardNudgeEnabled = isVisible
        }

        /**
         * A null type is ignored. CardBinInfo is created on demand so the type can be stored
         * before any scheme arrives.
         */
        fun updateCardType(activity: AddCardFragment,type:CardType?){
            type?.apply {
                if(activity.cardViewModel?.cardOption?.cardBinInfo==null)
                    activity.cardViewModel?.cardOption?.cardBinInfo=CardBinInfo()
                activity.cardViewModel?.cardOption?.cardBinInfo?.cardType=type
            }

        }

        /**
         * Same on-demand CardBinInfo creation as updateCardType, here for the category string.
         */
        fun updateCardCategory(activity: AddCardFragment,type: String?){
            type?.apply {
                if(activity.cardViewModel?.cardOption?.cardBinInfo==null)
                    activity.cardViewModel?.cardOption?.cardBinInfo=CardBinInfo()
                activity.cardViewModel?.cardOption?.cardBinInfo?.cardCategory=type
            }

        }

        /**
         * The scheme is stored only if cardBinInfo already exists. The issuer image is fetched
         * asynchronously for the whole cardOption, and a null scheme resets the icon to the
         * placeholder.
         */
        fun updateCardScheme(activity:AddCardFragment,scheme:CardScheme?){
            if (scheme != null) {
                activity.cardViewModel?.cardOption?.cardBinInfo?.cardScheme = scheme
                val imageParam = ImageParam(
                        activity.cardViewModel?.cardOption!!,
                        true,
                        R.drawable.payu_cards_placeholder
                )
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, object : OnFetchImageListener {
                    override fun onImageGenerated(result: ImageDetails) {
                        ImageViewUtils.setImage(activity.issuerImage, result)
                    }
                })
            } else {
                activity.issuerImage?.setImageResource(R.drawable.payu_cards_placeholder)
            }

        }

        /**
         * Hides the keyboard first, then drops CVV focus.
         */
        fun clearCvvFocus(activity: AddCardFragment,shouldClear: Boolean) {
            if (shouldClear) {
                ViewUtils.hideSoftKeyboard(activity.activity)
                activity.cvvEdit!!.clearFocus()
            }
        }

        fun setConsentTextVisibility(activity: AddCardFragment,isVisible: Boolean) {
            if (isVisible) {
                activity.consentText?.visibility = View.VISIBLE
            } else {
                activity.consentText?.visibility = View.GONE
            }
        }

        fun hideKeyboard(activity: AddCardFragment, shouldHide: Boolean) {
            if (shouldHide) {
                ViewUtils.hideSoftKeyboard(activity.activity)
            }
        }


        fun setCardNumberBackground(activity: AddCardFragment, shouldSet: Boolean) {
            if (shouldSet) {
                activity.cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            }
        }

        /**
         * Showing makes the name section visible at once and fades it in over animationDuration
         * with deceleration. Hiding runs only if the section is visible and no fade-out is already
         * running. The section stays visible until AnimationEndListener sets it GONE, so two hide
         * updates within the animation window start only one fade.
         */
        fun fadeLayout(activity: AddCardFragment, showAnimation: Boolean) {
            if (showAnimation) {
                activity.nameOnCardLayout?.visibility = View.VISIBLE
                    val alphaAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
                    alphaAnimation.interpolator = DecelerateInterpolator()
                    alphaAnimation.duration = activity.animationDuration
                     activity.nameOnCardLayout?.animation = alphaAnimation
            } else {
                activity.nameOnCardLayout?.apply {
                    if (visibility == View.VISIBLE && !activity.fadingOut) {
                        activity.fadingOut = true
                        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)

                        fadeOut.interpolator = AccelerateInterpolator()

                        fadeOut.duration = activity.animationDuration
                        activity.nameOnCardLayout?.animation = fadeOut
                        fadeOut.setAnimationListener(AnimationEndListener(activity))
                    }
                }
            }
        }

        fun requestCvvFocus(activity: AddCardFragment,shouldFocus:Boolean){
            if(shouldFocus){
                activity.cvvEdit!!.requestFocus()
            }
        }

        /**
         * Detaching reverses attachScrollListeners: the layout listener is removed, the overlay
         * hidden and both scroll views get scrolling back by clearing their touch listeners.
         */
        fun toggleScrollListeners(activity: AddCardFragment,shouldAttach:Boolean){
            if(shouldAttach){
                activity.attachScrollListeners()
            }
            else{
                ViewUtils.removeViewTreeListener(activity.globalLayoutListener, activity.addCardLayout)
                activity.transparentView?.visibility = View.GONE
                activity.addCardScrollView?.setOnTouchListener(null)
                activity.activityScrollView?.setOnTouchListener(null)
            }
        }

        /**
         * Acts only on the sheet stored in bottomSheet; it does nothing when none has been shown.
         */
        fun dismissBottomSheet(activity: AddCardFragment,shouldDismiss:Boolean){
            if(shouldDismiss){
                activity.bottomSheet?.dismiss()
            }
        }

        fun toggleProgressDialog(
            activity: AddCardFragment,
            showProgressDialog: Boolean
        ) {
            if(showProgressDialog){
                ViewUtils.showProgressDialog(activity.context)
            }
            else{
                ViewUtils.hideProgressDialog()
            }
        }

        fun clearExpiryInput(activity: AddCardFragment,shouldClear:Boolean){
            if(shouldClear){
                activity.expiryEdit?.text?.clear()
            }
        }

        /**
         * A non-empty message resets the card field background and shows the message in the same
         * color resource as the no-error state of showCardError. Null or empty hides the text. In
         * both cases focus returns to the card number field unless the view model reports
         * global-vault mode.
         */
        fun updateOfferMessage(activity: AddCardFragment,offerMessage:String?){
            if (!offerMessage.isNullOrEmpty()) {
                activity.cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)

                activity.offerText?.text=offerMessage

                activity.offerText?.visibility=View.VISIBLE

                activity.offerText?.setTextColor(
                        ContextCompat.getColor(
                                activity.requireContext(),
                                R.color.payu_color_36b37e
                        )
                )
            } else {
                activity.offerText?.visibility = View.GONE
            }

            activity.cardNumberEdit?.let { cardField ->
                activity.cardViewModel?.let { viewModel ->
                    if (!viewModel.isInGlobalVault) cardField.requestFocus()
                }
            }
        }

        /**
         * The flag is always copied to the view model. The red background and bank-down text
         * appear only when the bank is down and the card is valid. A bank-up update changes
         * nothing visible here, and null is ignored.
         */
        fun updateBankDownStyle(activity:AddCardFragment,isDown:Boolean?){
            isDown?.let{
                activity.cardViewModel?.isBankDown=it
                val isValidCard = activity.cardViewModel?.isValidCard
                if(it){
                    if(isValidCard!!) {
                        activity.cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_red)
                        activity.offerText?.text = activity.resources.getString(R.string.payu_bankdown)
                        activity.offerText?.visibility = View.VISIBLE
                        activity.offerText?.setTextColor(ContextCompat.getColor(
                                activity.requireContext(),
                                R.color.payu_color_de350b
                        ))
                    }
                }
            }

        }
        /**
         * The value is a color resource id and is resolved against the fragment's context.
         */
        fun updateOfferTextColor(activity:AddCardFragment,color:Int){
            activity.offerText?.setTextColor(
                    ContextCompat.getColor(
                            activity.requireContext(),
                            color
                    )
            )
        }
        /**
         * The snackbar is shown only while the host activity is neither finishing nor destroyed.
         */
        fun showPaymentOptionError(activity:AddCardFragment,shouldClose:Boolean?){
            activity.activity?.apply {
                if (!this.isDestroyed && !this.isFinishing) {
                    ViewUtils.showSnackBar(activity.getString(R.string.payment_option_error_message), R.drawable.payu_emi, activity.activity)
                }
            }
        }

        fun toggleProceedButton(activity: AddCardFragment, shouldEnable: Boolean) {
            if (shouldEnable) {
                ViewUtils.enableView(activity.payButton)
            } else {
                ViewUtils.disableView(activity.payButton)
            }
        }

        /**
         * The expiry tooltip is anchored to its icon; a null model does nothing.
         */
        fun showTextToolTip(activity:AddCardFragment,toolTipModel:ToolTipModel?){
            toolTipModel?.let {
                ViewUtils.showTextToolTip(
                        activity.requireActivity(),
                        activity.expiryTooltipIcon!!,
                        null,
                        it
                )
            }
        }
        fun showCvvToolTip(activity:AddCardFragment,toolTipModel:ToolTipModel?){
            toolTipModel?.let {
                ViewUtils.showImageToolTip(
                        activity.requireActivity(),
                        activity.cvvTooltipIcon!!,
                        null,
                        it
                )
            }
        }
        /**
         * A new sheet is created for every layout id, but only while the activity is alive.
         * setListener runs right after show(); because show commits a fragment transaction that
         * runs later, the listener is in place before the sheet builds its view and calls
         * getInflatedView.
         */
        fun showEmiBottomSheet(activity:AddCardFragment,id:Int){
            if(activity.activity != null && !activity.requireActivity().isFinishing && !activity.requireActivity().isDestroyed) {
                activity.bottomSheet = RoundedCornerBottomSheet.newInstance(id)
                activity.bottomSheet?.apply {
                    show(activity.requireActivity().supportFragmentManager, activity.bottomSheet?.tag)
                }
                activity.bottomSheet?.setListener(activity)
            }
        }
        /**
         * Null clears the error styling and text. Any other value draws the error stroke and shows
         * the message under the expiry field.
         */
        fun showExpiryError(activity:AddCardFragment,errorMessage:String?){
            if (null == errorMessage) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.expiryLayout)
                activity.expiryErrorText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.expiryLayout, R.color.payu_color_de350b)
                activity.expiryErrorText?.visibility = View.VISIBLE
                activity.expiryErrorText?.text = errorMessage
            }
        }
        fun showCvvError(activity: AddCardFragment, errorMessage: String?) {
            if (null == errorMessage) {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.cvvLayout)
                activity.cvvErrorText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.cvvLayout, R.color.payu_color_de350b)
                activity.cvvErrorText?.visibility = View.VISIBLE
                activity.cvvErrorText?.text = errorMessage
            }
        }

        /**
         * offerText is shared between offer, bank-down and card-error messages. With no error, the
         * stroke follows focus, and the offer text is reset to its default string, hidden and
         * recolored. An error draws the error stroke and shows the message in the error color.
         */
        fun showCardError(activity:AddCardFragment,errorMessage:String?){
            if (null == errorMessage) {
                if (activity.cardNumberEdit!!.hasFocus()) {
                    ViewUtils.updateStrokeColor(activity.requireActivity(), activity.cardNumberLayout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                } else {
                    ViewUtils.updateStrokeColor(activity.requireContext(), activity.cardNumberLayout)
                }
                activity.offerText?.text =  activity.resources.getString(R.string.payu_offer_s)
                activity.offerText?.visibility = View.GONE
                activity.offerText?.setTextColor(
                        ContextCompat.getColor(
                                activity.requireContext(),
                                R.color.payu_color_36b37e
                        )
                )
            } else {
                ViewUtils.updateStrokeColor(activity.requireContext(), activity.cardNumberLayout, R.color.payu_color_de350b)
                activity.offerText?.text = errorMessage
                activity.offerText?.visibility = View.VISIBLE
                activity.offerText?.setTextColor(
                        ContextCompat.getColor(
                                activity.requireContext(),
                                R.color.payu_color_de350b
                        )
                )
            }

        }
        fun setCardNumberValid(activity:AddCardFragment,isValid:Boolean){
            activity.cardNumberValid = isValid
        }
        /**
         * Replaces all existing input filters on the card field with a single LengthFilter. For a
         * positive limit, text already at or over it is cut to the limit and the cursor placed at
         * the end; for example a 23-character text with a limit of 19 keeps the first 19. That
         * setText also runs the card-number watcher.
         */
        fun applyCardNumberLengthLimit(activity:AddCardFragment,length:Int){
            activity.cardNumberEdit?.let {
                val inputFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
                it.filters = inputFilters
            }
            if (length > 0) {
                if(activity.cardNumberEdit?.text?.length!! >= length ) {
                    val str = activity.cardNumberEdit?.text?.toString()
                    activity.cardNumberEdit?.setText(str?.substring(0, length))
                    activity.cardNumberEdit?.setSelection(length)
                }
            }
        }
        /**
         * The same truncation as applyCardNumberLengthLimit, applied to the global-vault field.
         */
        fun applyAddCardGvLengthLimit(activity:AddCardFragment,length:Int){
            activity.addCardGvEdit?.let {
                val inputFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
                it.filters = inputFilters
            }
            if (length > 0) {
                if(activity.addCardGvEdit?.text?.length!! >= length ) {
                    val str = activity.addCardGvEdit?.text?.toString()
                    activity.addCardGvEdit?.setText(str?.substring(0, length))
                    activity.addCardGvEdit?.setSelection(length)
                }
            }
        }

        /**
         * When the offer applies, the offer amount is the payment amount minus the offer discount,
         * for example 1000 minus 100 gives 900, or null when no discount is configured. The last
         * flag is true only for a non-CASHBACK offer with discount details. Afterwards
         * onOfferChanged is called only if BIN info has been recorded for the card.
         */
        fun applyOfferDiscount(activity: AddCardFragment, isApplicable: Boolean) {
            if (isApplicable) {
                val offerAmount = InternalConfig.offerInfo?.discountDetailsOfOffers?.discount?.let { discount ->
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(discount)
                }
                activity.sharedViewModel?.updateOfferAmounts(
                        offerAmount,
                        activity.discountAmount,
                        activity.totalAmount,
                        false,
                    InternalConfig.offerInfo?.offerType != "CASHBACK" && InternalConfig.offerInfo?.discountDetailsOfOffers != null,
                    )
            }
            else{
                activity.sharedViewModel?.updateOfferState(
                    false,
                        (InternalConfig.offerInfo?.discountDetailsOfOffers != null) && (InternalConfig.offerInfo?.offerType != "CASHBACK")
                )
            }

            activity.cardViewModel?.cardOption?.cardBinInfo?.run {
                activity.cardViewModel?.onOfferChanged()
            }
        }

        /**
         * Only the input filter is replaced; existing CVV text is not trimmed.
         */
        fun applyCvvLengthLimit(activity: AddCardFragment, length: Int) {
            activity.cvvEdit?.let {
                val inputFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
                it.filters = inputFilters
            }

        }

        /**
         * Caches the new total. For a non-CASHBACK offer with a discount, it also sends the
         * payment amount minus that discount (for example 500 minus 50 gives 450) with the final
         * flag true. Otherwise the offer amount is null and the flag is false.
         */
        fun onDiscountChanged(activity: AddCardFragment,moneyResult: Double?){
            activity.totalAmount = moneyResult

            if (InternalConfig.offerInfo?.discountDetailsOfOffers?.discount != null
                    && InternalConfig.offerInfo?.offerType != "CASHBACK") {
                activity.sharedViewModel?.updateOfferAmounts(
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.offerInfo?.discountDetailsOfOffers?.discount!!),
                        activity.discountAmount,
                        moneyResult,
                        false,
                        true
                )
            } else {
                activity.sharedViewModel?.updateOfferAmounts(
                        null,
                        activity.discountAmount,
                        moneyResult,
                        false,
                        false
                )
            }
        }
        fun onTokenChanged(activity:AddCardFragment,token:String?){
        }
        /**
         * Any non-null event triggers payment; its contents are not read.
         */
        fun submitCard(activity:AddCardFragment,isSubmit:Event?){
            isSubmit?.let {
                activity.cardViewModel?.makePayment()
            }
        }
        fun toggleEmiInterest(activity: AddCardFragment, isVisible: Boolean) {
            activity.emiInterestText?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        /**
         * Vault mode hides the regular card layout and field. Turning it off only hides the vault
         * layout and does not show the regular ones again.
         */
        fun toggleGlobalVaultLayout(activity: AddCardFragment, isGlobalVault: Boolean) {
            if (isGlobalVault) {
                activity.cardNumberGvLayout?.visibility = View.VISIBLE
                activity.cardNumberLayout?.visibility = View.GONE
                activity.cardNumberEdit?.visibility = View.GONE
            } else {
                activity.cardNumberGvLayout?.visibility = View.GONE
            }
        }
        fun toggleSwitchSaveCardLayout(activity: AddCardFragment,isVisible:Boolean){
            if(isVisible){
                activity.switchSaveCardLayout?.visibility = View.VISIBLE
            }
            else{
                activity.switchSaveCardLayout?.visibility = View.GONE
            }
        }
        fun hideToolTip(shouldHide: Boolean) {
            if(shouldHide)
                ViewUtils.hideToolTip()
        }
        fun setCardNumberLabel(activity:AddCardFragment,label:String?){
            activity.cardNumberLabel?.text=label
        }
    }

    /** Shows the image of the Global Vault saved card. */
    class PaymentOptionImageListener(private val fragment: AddCardFragment) : OnFetchImageListener {
        /**
         * Runs whenever the image fetch started in onCreateView completes.
         */
        override fun onImageGenerated(result: ImageDetails) {
            ImageViewUtils.setImage(fragment.issuerImageGv, result)
        }
    }

    /** Hides the name-on-card section once it has faded out, and allows the next fade-out. */
    class AnimationEndListener(private val fragment: AddCardFragment) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        /**
         * Runs when the fade-out started by fadeLayout finishes.
         */
        override fun onAnimationEnd(animation: Animation?) {
            fragment.nameOnCardLayout?.visibility = View.GONE
            fragment.fadingOut = false
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    }
}
