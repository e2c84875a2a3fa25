/*
 * Shows the EMI tenure screen of a card payment flow. onCreate reads the EMI option list and a
 * PaymentState from the arguments. onCreateView inflates one of five layouts for that state,
 * attaches the field handlers that layout needs, looks up the shared summary, offer, pay and
 * save-card views, and then starts observing both view models. From then on, nearly all screen
 * changes arrive as LiveData values that go to the lambdas in the companion object. Clicks mostly
 * write back into the view models or call their pay paths. Bottom sheets are opened from a layout
 * id, and their inflated views come back through getInflatedView.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.handlers.CardNumTenureHandler
import com.payu.ui.view.fragments.handlers.CardNumberHandler
import com.payu.ui.view.fragments.handlers.CardTenureHandler
import com.payu.ui.view.fragments.handlers.EmiTenureHandler
import com.payu.ui.view.fragments.handlers.MobileNumberHandler
import com.payu.ui.view.fragments.handlers.OfferHandler
import com.payu.ui.view.fragments.handlers.VerifyErrorHandler
import com.payu.ui.viewmodel.EmiViewModelFactory
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentOptionViewModel
import com.payu.ui.viewmodel.TenureViewModel
import kotlin.text.toDoubleOrNull

/**
 * Fragment for handling different payment flows for card.
 */
class EmiTenureFragment : Fragment(), View.OnClickListener, OfferHandler.OfferClickListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Scoped to this fragment through EmiViewModelFactory. It is the source of almost every
     * observed value and the target of every pay call.
     */
    private lateinit var tenureViewModel: TenureViewModel
    /**
     * Created only in the MobilePan, CardnumMobile and CardMobile states. In any other state it
     * stays null, and its observeLiveData call in onCreateView does nothing.
     */
    private var emiInstallmentHandler: MobileNumberHandler? = null
    private var paymentViewModel: PaymentOptionViewModel? = null
    /**
     * Created in the same three states as emiInstallmentHandler. It also gets observeErrors with
     * the view lifecycle owner.
     */
    private var mobileNumberHandler: VerifyErrorHandler? = null
    private var payButton: Button? = null
    /**
     * Created only in the MobilePanTenureEligibility state.
     */
    private var panInputHandler: CardNumberHandler? = null
    /**
     * Created only in the CardTenureEligibility and CardMobileTenureEligibility states.
     */
    private var cardTenureHandler: CardTenureHandler? = null
    private var addCardLayout: LinearLayout? = null
    /**
     * Created in onCreate, so it exists before any view. It is the one handler bound in every
     * state that inflates a layout.
     */
    private var amountSummaryHandler: EmiTenureHandler? = null
    private var summaryHandler: OfferHandler? = null
    private var addCardScrollView: NestedScrollView? = null
    private var activityScrollView: NestedScrollView? = null
    /**
     * Kept so toggleAddCardLayout can remove the same listener that attachLayoutListeners added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var summaryTitleText: TextView? = null
    private var summaryTitleLayout: RelativeLayout? = null
    /**
     * Created in every state except MobilePanTenureEligibility.
     */
    private var cardNumTenureHandler: CardNumTenureHandler? = null
    private var emiIcon: ImageView? = null
    private var footerEmiName: TextView? = null
    /**
     * Starts empty and is replaced by the "emiList" argument in onCreate. copyEmiList later
     * replaces it with clones of each list the view model posts.
     */
    private var emiList: ArrayList<PaymentOption>? = ArrayList()
    /**
     * Built once, on the first tenure sheet. Later sheets call setList with the current emiList,
     * so cloned lists from copyEmiList reach the adapter that already exists.
     */
    private var tenureAdapter: EmiTenuresAdapter? = null
    /**
     * Holds only the sheet most recently opened by openBottomSheet. Every dismiss path in this
     * fragment acts on that one reference.
     */
    private var bottomSheet: RoundedCornerBottomSheet? = null
    private var paymentState: PaymentState? = null
    private var transparentView: View? = null
    private var emiSummaryLayout: RelativeLayout? = null
    private var processingFeeLayout: RelativeLayout? = null
    private var changeOfferLayout: RelativeLayout? = null
    private var changeOfferButton: TextView? = null
    private var emiSummaryTitle: TextView? = null
    private var processingFeeTitle: TextView? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var saveCardSwitchLayout: RelativeLayout? = null
    private var savedCardNudgeIcon: ImageView? = null
    private var nudgePayButton: Button? = null
    private var continueWithoutSavingText: TextView? = null
    private var saveCardCheckBox: CheckBox? = null
    /**
     * Decides which version of the save-card nudge sheet setupSaveCardNudge builds; set through
     * saveCardNudgeVisible.
     */
    private var showingNudge: Boolean = false

    /**
     * Observes the live data in the tenureViewModel and the paymentViewModel.
     *
     * This method sets up observers for various live data fields to trigger
     * corresponding actions or updates in the fragment when data changes. It includes observers for
     * events such as loading states, EMI icon changes, progress dialogs, and more.
     */
    private fun observeViewModel() {
        tenureViewModel?.customNoteText?.observe(viewLifecycleOwner) { showSummaryTitle(this, it) }
        tenureViewModel?.internalFlag?.observe(viewLifecycleOwner) { onInternalFlagChanged(this, it) }
        tenureViewModel?.payButtonEnabled?.observe(viewLifecycleOwner) { enableOrDisablePay(this, it) }
        tenureViewModel?.emiIcon?.observe(viewLifecycleOwner) { loadEmiIcon(this, it) }
        tenureViewModel?.footerEmiName?.observe(viewLifecycleOwner) { setFooterEmiName(this, it) }
        tenureViewModel?.emiTenureList?.observe(viewLifecycleOwner) { copyEmiList(this, it) }
        tenureViewModel?.bottomSheetLayout?.observe(viewLifecycleOwner) { openBottomSheet(this, it) }
        tenureViewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismissSheet(this, it) }
        tenureViewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismissBottomSheet(this, it) }
        tenureViewModel?.progressDialogVisible?.observe(viewLifecycleOwner) { toggleProgressDialog(this, it) }
        tenureViewModel?.emiSummary?.observe(viewLifecycleOwner) { updateSummaryVisibility(this, it) }
        tenureViewModel?.processingFee?.observe(viewLifecycleOwner) { updateProcessingFee(this, it) }
        paymentViewModel?.changeOfferVisible?.observe(viewLifecycleOwner) { updateOfferVisibility(this, it) }
        tenureViewModel?.amountAfterOffer?.observe(viewLifecycleOwner) { updateAmount(this, it) }
        tenureViewModel?.emiRequest?.observe(viewLifecycleOwner) { calculateEmi(this, it) }
        tenureViewModel?.proceedToPay?.observe(viewLifecycleOwner) { proceedToPay(this, it) }
        tenureViewModel?.offerInvalid?.observe(viewLifecycleOwner) { dropInvalidOffer(this, it) }
        tenureViewModel?.refreshSummary?.observe(viewLifecycleOwner) { refreshSummaryState(this, it) }
        paymentViewModel?.proceedPaymentEvent?.observe(viewLifecycleOwner) { refreshOnEvent(this, it) }
        tenureViewModel?.tenureCleared?.observe(viewLifecycleOwner) { showTenureRevisitSnackBar(this, it) }
        tenureViewModel?.overlayVisible?.observe(viewLifecycleOwner) { toggleAddCardLayout(this, it) }
        paymentViewModel?.offerApplied?.observe(viewLifecycleOwner) { handleChangeOfferToggle(this, it) }
        tenureViewModel?.hideKeyboard?.observe(viewLifecycleOwner) { hideKeyboard(this, it) }
        tenureViewModel?.saveCardSwitchVisible?.observe(viewLifecycleOwner) { toggleSaveCardSwitch(this, it) }
        tenureViewModel?.saveCardNudgeVisible?.observe(viewLifecycleOwner) { updateShowingNudge(this, it) }
    }

    /**
     * Reads the arguments before onCreateView, which passes emiList and paymentState to the view
     * model factory.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        amountSummaryHandler = EmiTenureHandler(requireActivity())
        arguments?.let {
            // If the argument key is absent, emiList becomes null. That replaces the empty list
            // the field started with.
            emiList = it.getParcelableArrayList("emiList")
            paymentState = it["paymentState"] as? PaymentState
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The provider is scoped to the activity, so this PaymentOptionViewModel is the one shared
        // by that activity's fragments. Without an activity, an exception is thrown.
        paymentViewModel = activity?.let {
            ViewModelProvider(it).get(PaymentOptionViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        // The view model gets the same list and state this fragment read from its arguments,
        // through a map keyed "emiList" and "paymentState".
        val factory = EmiViewModelFactory(
            requireActivity().application,
            hashMapOf<String, Any>(
                "emiList" to emiList!!,
                "paymentState" to paymentState!!
            )
        )
        // The provider is scoped to this fragment, so the TenureViewModel lasts only as long as
        // this fragment does.
        tenureViewModel = ViewModelProvider(this, factory).get(TenureViewModel::class.java)
        // Each state picks a layout and the handlers whose fields that layout holds. Every handler
        // gets the same tenureViewModel.
        val view = when (paymentState) {
            PaymentState.CardTenureEligibility -> {
                val cardNumberTenureView =
                    inflater.inflate(R.layout.fragment_card_tenure, container, false)
                cardNumTenureHandler = CardNumTenureHandler(tenureViewModel)
                cardNumTenureHandler?.bindViews(cardNumberTenureView)
                cardTenureHandler = CardTenureHandler(tenureViewModel)
                cardTenureHandler?.bindViews(cardNumberTenureView)
                cardNumberTenureView
            }

            PaymentState.CardnumTenureEligibility -> {
                val layoutView =
                    inflater.inflate(R.layout.fragment_cardnum_tenure, container, false)
                cardNumTenureHandler = CardNumTenureHandler(tenureViewModel)
                // Only this state passes the extra true argument to bindViews.
                cardNumTenureHandler?.bindViews(layoutView, true)
                layoutView
            }

            PaymentState.MobilePanTenureEligibility -> {
                val mobilePanView =
                    inflater.inflate(R.layout.fragment_mobile_pan_tenure, container, false)

                mobileNumberHandler = VerifyErrorHandler(tenureViewModel)
                mobileNumberHandler?.bindViews(mobilePanView)
                mobileNumberHandler?.observeErrors(viewLifecycleOwner)
                emiInstallmentHandler = MobileNumberHandler(tenureViewModel)
                emiInstallmentHandler?.bindViews(mobilePanView)
                panInputHandler = CardNumberHandler(tenureViewModel)
                panInputHandler?.bindViews(mobilePanView)
                mobilePanView
            }

            PaymentState.CardnumMobileTenureEligibility -> {
                val cardNumberBnplTenureView =
                    inflater.inflate(R.layout.fragment_cardnum_mobile_tenure, container, false)

                cardNumTenureHandler = CardNumTenureHandler(tenureViewModel)
                cardNumTenureHandler?.bindViews(cardNumberBnplTenureView)
                emiInstallmentHandler = MobileNumberHandler(tenureViewModel)
                emiInstallmentHandler?.bindViews(cardNumberBnplTenureView)
                mobileNumberHandler = VerifyErrorHandler(tenureViewModel)
                mobileNumberHandler?.bindViews(cardNumberBnplTenureView)
                mobileNumberHandler?.observeErrors(viewLifecycleOwner)
                cardNumberBnplTenureView
            }

            PaymentState.CardMobileTenureEligibility -> {
                val mobileCardTenureView =
                    inflater.inflate(R.layout.fragment_card_mobile_tenure, container, false)
                cardNumTenureHandler = CardNumTenureHandler(tenureViewModel)
                cardNumTenureHandler?.bindViews(mobileCardTenureView)
                mobileNumberHandler = VerifyErrorHandler(tenureViewModel)
                mobileNumberHandler?.bindViews(mobileCardTenureView)
                mobileNumberHandler?.observeErrors(viewLifecycleOwner)
                emiInstallmentHandler = MobileNumberHandler(tenureViewModel)
                emiInstallmentHandler?.bindViews(mobileCardTenureView)
                cardTenureHandler = CardTenureHandler(tenureViewModel)
                cardTenureHandler?.bindViews(mobileCardTenureView)
                mobileCardTenureView
            }

            else -> {
                // Any other state inflates nothing. The view lookups and click listeners below are
                // then skipped, and onCreateView returns null.
                null
            }
        }
        // The fragment is passed as the OfferClickListener, so offer clicks come back through
        // onChangeOfferClicked.
        summaryHandler = tenureViewModel?.let { OfferHandler(this, it) }
        // Each lookup is by id. When a layout lacks an id, the field stays null, and every later
        // use of these fields is null-safe.
        view?.run {
            summaryHandler?.bindViews(this)
            amountSummaryHandler?.bindViews(this, tenureViewModel)
            summaryTitleLayout = this.findViewById(R.id.tv_si_summary_title_layout)
            summaryTitleText = this.findViewById(R.id.tv_si_summary_title)
            emiIcon = this.findViewById(R.id.ivEmiIcon)
            footerEmiName = this.findViewById(R.id.tvFooterEmiName)
            emiSummaryLayout = this.findViewById(R.id.emiSummary)
            processingFeeLayout = this.findViewById(R.id.emiSummaryProcessingFee)
            changeOfferLayout = this.findViewById(R.id.changeOfferOption)
            changeOfferButton = this.findViewById(R.id.changeOfferButton)
            // The summary and processing-fee rows share the child id tv_emi_summary_title. Looking
            // it up inside each parent layout keeps the two titles apart.
            emiSummaryTitle = emiSummaryLayout?.findViewById(R.id.tv_emi_summary_title)
            processingFeeTitle = processingFeeLayout?.findViewById(R.id.tv_emi_summary_title)
            offerDetails = this.findViewById(R.id.tvOfferDetails)
            offerTitle = this.findViewById(R.id.tvOfferTitle)
            payButton = this.findViewById(R.id.btnPay)
            transparentView = this.findViewById(R.id.transparentView)
            addCardScrollView = this.findViewById(R.id.scrollViewAddCard)
            // This scroll view belongs to the hosting activity, not this fragment's layout.
            // attachLayoutListeners freezes it together with the add-card scroll view.
            activityScrollView = activity?.findViewById(R.id.scrollViewActivity)
            addCardLayout = this.findViewById(R.id.llAddCard)
            saveCardCheckBox = this.findViewById(R.id.switchSaveCard)
            // A single onClick serves the pay button, the change-offer button, the overlay and the
            // nudge icon, and dispatches on the view id.
            payButton?.setOnClickListener(this@EmiTenureFragment)
            changeOfferButton?.setOnClickListener(this@EmiTenureFragment)
            transparentView?.setOnClickListener(this@EmiTenureFragment)
            savedCardNudgeIcon = findViewById(R.id.ivSavedCardNudge)
            saveCardSwitchLayout = findViewById(R.id.rlSwitchSaveCard)
            savedCardNudgeIcon?.setOnClickListener(this@EmiTenureFragment)
            saveCardCheckBox?.setOnCheckedChangeListener(this@EmiTenureFragment)
        }
        // Runs after the views are looked up, so the first values delivered to the observers find
        // their target views already set.
        observeViewModel()
        // Each of these handler calls is skipped through the null-safe call when the current state
        // did not create that handler.
        cardTenureHandler?.observeCardChanges(requireActivity(), viewLifecycleOwner)
        tenureViewModel?.let {
            cardNumTenureHandler?.observeCardChanges(requireContext(), viewLifecycleOwner)
            amountSummaryHandler?.observeViewModel(tenureViewModel, requireContext(), viewLifecycleOwner)
        }
        emiInstallmentHandler?.observeLiveData(viewLifecycleOwner)
        panInputHandler?.observeViewModel(requireContext(), viewLifecycleOwner)
        // Offers are observed only when both the shared view model and emiList are non-null.
        paymentViewModel?.let { it1 ->
            emiList?.let { it2 ->
                summaryHandler?.observeOffers(
                    it1,
                    it2, viewLifecycleOwner
                )
            }
        }
        return view
    }

    /**
     * Shows the transparent overlay and makes both scroll views consume every touch, so neither
     * scrolls. toggleAddCardLayout with false undoes all three steps.
     */
    private fun attachLayoutListeners() {
        layoutListener =
            ViewUtils.attachViewTreeListener(addCardLayout, transparentView)
        transparentView?.visibility = View.VISIBLE
        addCardScrollView?.setOnTouchListener { _, _ -> true }
        activityScrollView?.setOnTouchListener { _, _ -> true }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnPay -> {
                // Calls too close together are filtered by MultipleClickHandler. The change-offer
                // button passes 2000 to the same check.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    ViewUtils.hideSoftKeyboard(requireActivity())
                    // Copies the switch state into tenureToPay before either path runs, so pay()
                    // and the nudge both see the current choice.
                    saveCardCheckBox?.run { tenureViewModel?.tenureToPay?.shouldSaveCard = isChecked }
                    // Only a visible, unchecked switch takes the showSaveCardNudge() path. A hidden
                    // switch, or a missing checkbox (the comparison is then false), goes to pay().
                    if (saveCardSwitchLayout?.visibility == View.VISIBLE && saveCardCheckBox?.isChecked == false) {
                        tenureViewModel?.showSaveCardNudge()
                    } else
                        tenureViewModel?.pay()
                }
            }

            // This button is throttled, but onChangeOfferClicked, which OfferHandler calls,
            // reaches the same view model method without the check.
            R.id.changeOfferButton -> if (MultipleClickHandler.isSafeOnClickListener(2000)) {
                paymentViewModel?.onChangeOfferClicked()
            }

            R.id.transparentView -> {
                // Clearing overlayVisible runs toggleAddCardLayout, which hides this overlay and
                // gives touch back to both scroll views.
                tenureViewModel?.overlayVisible?.value = false
                // Set together with overlayVisible, so a tap on the overlay both closes the
                // add-card overlay and requests that the tooltip hide.
                tenureViewModel?.hideToolTip?.value = true
            }

            // saveCardNudgeVisible is set before bottomSheetLayout, so showingNudge is already true
            // by the time the sheet for this layout is opened through openBottomSheet. hideKeyboard
            // hides the keyboard through hideKeyboard.
            R.id.ivSavedCardNudge -> {
                tenureViewModel?.run {
                    hideKeyboard.value = true
                    saveCardNudgeVisible.value = true
                    bottomSheetLayout.value = R.layout.save_card_nudge_bottomsheet
                }
            }
        }
    }

    /**
     * Called by OfferHandler, and it forwards to the shared view model exactly as the change-offer
     * button does.
     */
    override fun onChangeOfferClicked() {
        paymentViewModel?.onChangeOfferClicked()
    }

    /**
     * Both setups run for every sheet that opens. Each one looks up its own ids, so in a sheet
     * without those ids the lookups give null and the null-safe calls do nothing.
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        setupEmiTenureList(view)
        setupSaveCardNudge(view)
    }

    /**
     * With showingNudge true, the sheet offers only a back button that closes it. With false, it
     * offers save-and-pay and continue-without-saving, and both end in pay().
     */
    private fun setupSaveCardNudge(inflatedView: View) {
        nudgePayButton = inflatedView.findViewById(R.id.btnSaveCardNudgePayNow)
        continueWithoutSavingText = inflatedView.findViewById(R.id.tvContinueWithoutSaving)
        if (showingNudge) {
            nudgePayButton?.text = resources.getString(R.string.payu_back)
            continueWithoutSavingText?.visibility = View.GONE
            nudgePayButton?.setOnClickListener {
                tenureViewModel?.closeBottomSheet()
            }
        } else {
            nudgePayButton?.text = resources.getString(R.string.payu_save_card_and_pay)
            nudgePayButton?.setOnClickListener {
                tenureViewModel?.let {
                    // showingNudge is read again at click time, since saveCardNudgeVisible can
                    // change it after the listener was set.
                    if (!showingNudge)
                        it.tenureToPay?.shouldSaveCard = true
                    // dismissBottomSheet set to true dismisses the current sheet through the
                    // dismiss observers before paying.
                    it.dismissBottomSheet.value = true
                }
                // Runs after dismissBottomSheet is set to true, so the sheet is closed before the
                // payment starts.
                tenureViewModel?.pay()
            }
            // Leaves shouldSaveCard as the pay button last set it from the switch, closes the
            // sheet and pays.
            continueWithoutSavingText?.setOnClickListener {
                tenureViewModel?.closeBottomSheet()
                tenureViewModel?.pay()
            }
        }
    }

    /**
     * With a null or empty emiList, nothing in the sheet is wired up: no close handler and no
     * adapter.
     */
    private fun setupEmiTenureList(inflatedView: View) {
        if (!emiList.isNullOrEmpty()) {
            val emiListView = inflatedView.findViewById<RecyclerView>(R.id.rvEmiTenures)
            val closeIcon = inflatedView.findViewById<ImageView>(R.id.ivCloseIcon)
            closeIcon?.setOnClickListener {
                bottomSheet?.dismiss()
            }
            emiListView?.layoutManager = LinearLayoutManager(context)
            // The first call builds the adapter with the current list. Later calls keep the
            // adapter and swap its list.
            if (tenureAdapter == null)
                tenureAdapter = EmiTenuresAdapter(
                    context,
                    emiList!!,
                    tenureViewModel
                )
            else
                tenureAdapter?.setList(emiList!!)
            emiListView?.adapter = tenureAdapter
        }
    }

    /**
     * Called by the bottom sheet through OnBottomSheetListener, and closes the most recently
     * opened sheet.
     */
    override fun handleBottomSheetClose() {
        bottomSheet?.dismiss()
    }

    /**
     * Each toggle shows a snackbar for the new state and writes the value straight into
     * tenureToPay. The pay button copies the value again before paying.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, checkValue: Boolean) {
        when (buttonView?.id) {
            R.id.switchSaveCard -> {
                if (!checkValue) {
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_not_be_saved), R.drawable.payu_cards_placeholder, activity)
                } else {
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_be_saved), R.drawable.payu_cards_placeholder, activity)
                }
                tenureViewModel?.tenureToPay?.shouldSaveCard = checkValue
            }
        }
    }

    /**
     * Each lambda takes the fragment as its first argument and the observed value as its second.
     * The observers pass this, so the lambdas hold no fragment reference of their own.
     */
    companion object {
        /**
         * A null value hides the whole EMI summary row. A non-null value shows the row with that
         * text.
         */
        private val updateSummaryVisibility = { frag: EmiTenureFragment, value: String? ->
            if (value != null) {
                frag.emiSummaryLayout?.visibility = View.VISIBLE
                frag.emiSummaryTitle?.text = value
            } else
                frag.emiSummaryLayout?.visibility = View.GONE
        }

        /**
         * Works like updateSummaryVisibility, but for the processing-fee row.
         */
        private val updateProcessingFee = { frag: EmiTenureFragment, value: String? ->
            if (value != null) {
                frag.processingFeeLayout?.visibility = View.VISIBLE
                frag.processingFeeTitle?.text = value
            } else
                frag.processingFeeLayout?.visibility = View.GONE
        }

        /**
         * A null or empty value changes nothing, so once the title layout is shown it is never
         * hidden here.
         */
        private val showSummaryTitle = { frag: EmiTenureFragment, value:String? ->
            if (value != null && value.isNotEmpty()) {
                frag.summaryTitleLayout?.visibility = View.VISIBLE
                frag.summaryTitleText?.text = value
            }
        }

        private val loadEmiIcon = { frag: EmiTenureFragment, value:ImageDetails? ->
            ImageViewUtils.setImage(frag.emiIcon, value)
        }

        private val setFooterEmiName = { frag: EmiTenureFragment, value:String? ->
            frag.footerEmiName?.text = value
        }

        /**
         * A true value enables the pay button, and false disables it.
         */
        private val enableOrDisablePay = { frag: EmiTenureFragment, value:Boolean? ->
            if(value!!)
                ViewUtils.enableView(frag.payButton)
            else
                ViewUtils.disableView(frag.payButton)
        }

        /**
         * Each element is cast to EMIOption before cloning, so any other PaymentOption type throws
         * ClassCastException. A null list gives an empty emiList. interestCharged is cleared each
         * time.
         */
        private val copyEmiList = { frag: EmiTenureFragment, value:ArrayList<PaymentOption>? ->
            frag.emiList = ArrayList()
            value.orEmpty().forEach {
                frag.emiList?.add((it as EMIOption).clone() as EMIOption)
            }
            InternalConfig.interestCharged = null
        }
        /**
         * Registered on dismissBottomSheet together with the next lambda. Each one dismisses the
         * current sheet only when the flag is true.
         */
        private val dismissSheet = { frag: EmiTenureFragment, flag: Boolean? ->
            if(flag == true) {
                frag.bottomSheet?.dismiss()
            }
        }

        private val dismissBottomSheet = { frag: EmiTenureFragment, flag: Boolean? ->
            if(flag == true) {
                frag.bottomSheet?.dismiss()
            }
        }

        /**
         * The Int is a layout resource id for RoundedCornerBottomSheet.newInstance. Nothing is
         * shown while the activity is finishing or destroyed.
         */
        val openBottomSheet = { frag: EmiTenureFragment, flag: Int ->
            frag.run {
                if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                    // Replaces the reference, so a sheet opened earlier can no longer be dismissed
                    // through bottomSheet.
                    bottomSheet = RoundedCornerBottomSheet.newInstance(flag)
                    bottomSheet?.let {
                        it.show(requireActivity().supportFragmentManager, bottomSheet?.tag)
                    }
                    // Registers this fragment so that getInflatedView and handleBottomSheetClose
                    // reach it for the new sheet.
                    bottomSheet?.setListener(this)
                }
            }
        }

        /**
         * Only true hides the keyboard. False and null do nothing.
         */
        private val hideKeyboard = { frag: EmiTenureFragment, flag: Boolean? ->
            if(flag == true) {
                ViewUtils.hideSoftKeyboard(frag.activity)
            }
        }

        private val calculateEmi = { frag: EmiTenureFragment, flag: CalculateEmiRequest ->
            frag.tenureViewModel?.run {
                // progressDialogVisible shows the progress dialog through toggleProgressDialog
                // before the call; the view model receives the API result.
                progressDialogVisible.value = true
                SdkUiInitializer.getApiLayer()?.calculateEmiApi(flag, this)
            }
        }

        /**
         * The flag is true when emiOfferInfo is set, or when offerInfo is set and its type is not
         * "CASHBACK". For example, a CASHBACK offerInfo with no emiOfferInfo gives false.
         */
        private val updateAmount = { frag: EmiTenureFragment, value: Double? ->
            frag.paymentViewModel?.run {
                updateOfferAmounts(value, isOfferApplied = InternalConfig.offerInfo?.offerType != "CASHBACK" && InternalConfig.offerInfo != null || InternalConfig.emiOfferInfo != null)
            }
        }

        /**
         * True clears emiOfferInfo and shows offerInfo's title and description. It also hides the
         * summary and fee rows, which updateSummaryVisibility and updateProcessingFee can show
         * again later.
         */
        private val updateOfferVisibility = { frag: EmiTenureFragment, value:Boolean? ->
            if (value == true) {
                InternalConfig.emiOfferInfo = null
                frag.changeOfferLayout?.visibility = View.VISIBLE
                frag.offerTitle?.text = InternalConfig.offerInfo?.title
                frag.offerDetails?.text = InternalConfig.offerInfo?.description
                frag.emiSummaryLayout?.visibility = View.GONE
                frag.processingFeeLayout?.visibility = View.GONE
            } else
                frag.changeOfferLayout?.visibility = View.GONE
        }
        /**
         * Only true shows the dialog. False and null both hide it.
         */
        private val toggleProgressDialog = { frag: EmiTenureFragment, show: Boolean? ->
            if (show == true)
                ViewUtils.showProgressDialog(frag.context)
            else
                ViewUtils.hideProgressDialog()
        }
        /**
         * The value is ignored, so every emission of tenureCleared shows the snackbar.
         */
        private val showTenureRevisitSnackBar = { frag: EmiTenureFragment, _: Boolean? ->
            ViewUtils.showSnackBar(
                frag.requireContext().resources.getString(R.string.payu_tenure_revisit_message),
                R.drawable.payu_emi,
                frag.requireActivity()
            )
        }
        /**
         * Ignores the value and asks the view model to show the tenure summary again.
         */
        private val refreshSummaryState = { frag: EmiTenureFragment, _: Boolean? ->
            frag.tenureViewModel?.showTenureSummary()
        }

        /**
         * Any non-null Event from the shared view model starts makePayment, whatever the event
         * holds.
         */
        private val refreshOnEvent = { frag: EmiTenureFragment, value: Event? ->
            if (value != null)
                frag.tenureViewModel?.makePayment()
        }

        /**
         * Ignores the value and always marks the offer invalid in the shared view model.
         */
        private val dropInvalidOffer = { frag: EmiTenureFragment, value: Boolean? ->
            frag.paymentViewModel?.updateOfferValidity(false)
        }

        /**
         * Ignores the value, so any emission of proceedToPay, even false, calls makePayment.
         */
        private val proceedToPay = { frag: EmiTenureFragment, value: Boolean? ->
            frag.tenureViewModel?.makePayment()
        }

        /**
         * False and null both take the second branch. It removes the layout listener, hides the
         * overlay and gives touch back to both scroll views.
         */
        private val toggleAddCardLayout = { frag: EmiTenureFragment, show: Boolean? ->
            if (show == true) {
                frag.attachLayoutListeners()
            } else {
                ViewUtils.removeViewTreeListener(frag.layoutListener, frag.addCardLayout)
                frag.transparentView?.visibility = View.GONE
                frag.addCardScrollView?.setOnTouchListener(null)
                frag.activityScrollView?.setOnTouchListener(null)
            }
        }
        /**
         * For a no-cost EMI offer, recalculates EMIs with its key. Posting to emiRequest runs
         * calculateEmi. Any other offer goes to applyOffer(true). Turning the toggle off clears
         * offerInfo first, then calls applyOffer(false). onOfferChanged() runs in every case.
         */
        private val handleChangeOfferToggle = { frag: EmiTenureFragment, value: Boolean ->
            var calculateEmiRequest: CalculateEmiRequest? = null
            if (value) {
                if (InternalConfig.offerInfo?.isNoCostEmi == true) {
                    val offerKeysList = ArrayList<String>()
                    InternalConfig.offerInfo?.offerKey?.let {
                        offerKeysList.add(it)
                    }
                    // A missing amount, or one that fails to parse, such as "abc", gives 0.0 for
                    // the request.
                    val amount =
                        SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.amount?.toDoubleOrNull()
                            ?: 0.0
                    frag.tenureViewModel?.let {
                        calculateEmiRequest = CalculateEmiRequest(
                            bankCodes = it.bankCodes(),
                            offerKeys = offerKeysList,
                            amount = amount
                        )
                    }
                    calculateEmiRequest?.let { request ->
                        frag.tenureViewModel?.let { vm ->
                            vm.noCostOfferKeys = ArrayList()
                            // Null keys are skipped when copying into noCostOfferKeys.
                            request.offerKeys?.forEach { key ->
                                key?.let { vm.noCostOfferKeys.add(it) }
                            }
                            // Set to false before emiRequest is posted. Posting emiRequest runs
                            // calculateEmi, which calls the API with this request.
                            vm.tenuresPriced = false
                            vm.emiRequest.value = request
                        }
                    }
                } else
                    frag.tenureViewModel?.applyOffer(value)
            } else {
                // offerInfo is cleared before applyOffer(false), so the view model never sees the
                // old offer during that call.
                InternalConfig.offerInfo = null
                frag.tenureViewModel?.applyOffer(value)
            }
            frag.tenureViewModel?.onOfferChanged()
        }
        /**
         * A null value counts as false, which gives the save-and-pay version of the nudge sheet.
         */
        private val updateShowingNudge = { frag: EmiTenureFragment, value: Boolean? ->
            frag.showingNudge= value?:false
        }
        /**
         * Only true shows the switch row. When the row is hidden, the pay button skips the nudge
         * check.
         */
        private val toggleSaveCardSwitch = { frag: EmiTenureFragment, value: Boolean? ->
            if (value == true)
                frag.saveCardSwitchLayout?.visibility = View.VISIBLE
            else
                frag.saveCardSwitchLayout?.visibility = View.GONE
        }
        private val onInternalFlagChanged = { frag: EmiTenureFragment, value: Boolean? ->
            // The flag is observed, but nothing in this fragment reacts to it.
        }
    }
}
