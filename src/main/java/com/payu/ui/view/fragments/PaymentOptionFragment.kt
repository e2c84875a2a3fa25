/*
 * Builds the checkout screen that lists payment options. It inflates a layout, binds its views,
 * and then drives every section from LiveData in a PaymentOptionViewModel shared with the host
 * activity. Each observer in observeViewModel passes its value to one private handler, which
 * changes visibility, swaps RecyclerView adapters, or opens a bottom sheet or fragment. All clicks
 * come back through onClick, which routes by view id: either it re-renders the quick options here
 * or it calls the view model. Several fields are filled by handlers and read later as analytics
 * payload, so their values depend on which LiveData emitted first.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.PaymentOptionViewModel

class PaymentOptionFragment : Fragment(), View.OnClickListener {

    private val logTag = "PaymentOptionFragment"

    private var paymentOptionViewModel: PaymentOptionViewModel? = null

    private var quickOptionsLayout: LinearLayout? = null

    private var gvUnlockLayout: RelativeLayout? = null

    private var otherOptionsLayout: LinearLayout? = null

    private var quickOptionsRecycler: RecyclerView? = null

    private var gvResultInfoIcon: ImageView? = null

    private var gvSettingsIcon: ImageView? = null

    private var otherOptionsRecycler: RecyclerView? = null

    private var gvUnlockContainer: ConstraintLayout? = null

    private var gvTitleLayout: RelativeLayout? = null

    private var gvUnlockResultLayout: RelativeLayout? = null

    private var checkoutOptionsLayout: RelativeLayout? = null

    private var viewAllButton: TextView? = null

    /**
     * Set by the view-all click and read by onGvDataChanged, so a fresh quick-options list keeps
     * the expanded or truncated mode the user last chose.
     */
    private var isShowingAllQuickOptions = false

    private var siSummaryTitle: TextView? = null

    private var changeOfferButton: TextView? = null

    private var changeOfferLayout: RelativeLayout? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null

    private var gvUnlockResultText: TextView? = null

    private var recommendedOptionLayout: LinearLayout? = null

    private var recommendedOptionsRecycler: RecyclerView? = null

    private var phoneSettingLayout: RelativeLayout? = null

    private var gvPhoneNumberText: TextView? = null

    private var allPaymentModes: ArrayList<PaymentMode> = ArrayList()

    /**
     * Size of the latest non-empty recommended list minus one, sent with the GV analytics events.
     * For example, three recommended options give 2.
     */
    private var lastRecommendedIndex = 0

    /**
     * Recorded only when a stored GV user token exists and the quick list is non-empty; otherwise
     * it keeps its earlier value.
     */
    private var gvSavedOptionsCount = 0

    /**
     * Becomes true once a stored token is found; this class never sets it back to false.
     */
    private var hasGvToken = false

    /**
     * Set to true when gvUnlocked emits true, and reported in the GV analytics events.
     */
    private var isGvUnlockHidden = false

    /**
     * Cached from the view model so the screen-loaded analytics event can include it. It stays
     * null until the session id emits.
     */
    private var checkoutSessionId : Long? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.checkout_payment_options, container, false)
        val scrollView = view.findViewById<NestedScrollView>(R.id.svCheckoutOptions)
        quickOptionsLayout = view.findViewById(R.id.ll_quick_options)
        gvUnlockLayout = view.findViewById(R.id.llUnlockSavedOptionsGlobalVault)
        otherOptionsLayout = view.findViewById(R.id.ll_other_options)
        gvUnlockContainer = view.findViewById(R.id.clUnlockSavedOptions)
        quickOptionsRecycler = view.findViewById(R.id.rv_quick_options)
        // The quick and recommended lists start horizontal. The quick list's manager is replaced
        // with a vertical one each time its options are rendered.
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        otherOptionsRecycler = view.findViewById(R.id.rv_other_options)
        otherOptionsRecycler?.layoutManager = LinearLayoutManager(context)
        gvResultInfoIcon = view.findViewById(R.id.tvGvUnlockSavedOptionsResultInfo)
        gvResultInfoIcon?.setOnClickListener(this)
        gvSettingsIcon = view.findViewById(R.id.ivGvSettings)
        gvSettingsIcon?.setOnClickListener(this)
        gvUnlockResultLayout = view.findViewById(R.id.rlUnlockSavedOptionsResult)
        gvTitleLayout = view.findViewById(R.id.rlGlobalVaultTitle)
        gvUnlockResultText = view.findViewById(R.id.tvUnlockSavedOptionsResult)
        checkoutOptionsLayout = view.findViewById(R.id.rlCheckoutOptions)
        viewAllButton = view.findViewById(R.id.tvViewAll)
        viewAllButton?.setOnClickListener(this)
        // The checkout options block stays hidden until the first non-null other-options list
        // arrives.
        checkoutOptionsLayout?.visibility = View.GONE
        siSummaryTitle = view.findViewById<TextView>(R.id.tv_si_summary_title)
        offerTitle = view.findViewById<TextView>(R.id.tvOfferTitle)
        offerDetails = view.findViewById<TextView>(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById<TextView>(R.id.changeOfferButton)
        changeOfferLayout = view.findViewById<RelativeLayout>(R.id.changeOfferOption)
        changeOfferButton?.setOnClickListener(this)
        recommendedOptionsRecycler = view.findViewById<RecyclerView>(R.id.rvrecommendedoptions)
        gvPhoneNumberText = view.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
        gvPhoneNumberText?.setOnClickListener(this)
        recommendedOptionLayout = view.findViewById<LinearLayout>(R.id.inrecommendedoption)
        recommendedOptionLayout?.setOnClickListener(this)
        recommendedOptionsRecycler?.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        phoneSettingLayout = view.findViewById(R.id.phonesettinglayout)

        // Initialize PaymentOptionViewModel in fragment
        val viewModel = activity?.let {
            // Scoping the provider to the activity gives this fragment the same view model
            // instance the activity and its other fragments get, so bottomSheet and openFragment
            // reach the host. When activity is null, an exception is thrown instead.
            ViewModelProvider(it).get(PaymentOptionViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        paymentOptionViewModel = viewModel
        viewModel.setScreenName("L1 Checkout Screen")
        // Observers are registered only after paymentOptionViewModel is assigned, because every
        // handler reads it. Binding them to viewLifecycleOwner stops delivery when this view is
        // destroyed. A LiveData that already holds a value delivers it again once the new view
        // starts.
        observeViewModel()
        return view
    }

    private fun observeViewModel() {
        paymentOptionViewModel?.let {
            it.quickOptions?.observe(viewLifecycleOwner) { updatedQuickOptions ->
                onGvDataChanged(updatedQuickOptions)
            }

            it.checkoutSessionId?.observe(viewLifecycleOwner) {
                checkoutSessionId ->  onCheckoutSessionIdChanged(checkoutSessionId)
            }

            it.otherOptions?.observe(viewLifecycleOwner) { updatedOtherOptions ->
                onOtherOptionsChanged(updatedOtherOptions)
            }

            it.siSummaryTitle?.observe(viewLifecycleOwner) { updatedSiSummaryTitle ->
                onSiSummaryTitleChanged(updatedSiSummaryTitle)
            }

            it.changeOfferVisible?.observe(viewLifecycleOwner) { updatedOfferVisible ->
                onOfferVisibilityChanged(updatedOfferVisible)
            }
            it.gvUnlockState?.observe(viewLifecycleOwner) { updatedGvUnlockState ->
                onUnlockStateChanged(updatedGvUnlockState)
            }
            it.gvUnlockVisible?.observe(viewLifecycleOwner) { updatedGvUnlockVisible ->
                showGvUnlockLayout(updatedGvUnlockVisible)
            }
            it.savedOptionsState?.observe(viewLifecycleOwner) { updatedSavedOptionsState ->
                onSavedOptionsStateChanged(updatedSavedOptionsState)
            }
            it.gvLogout?.observe(viewLifecycleOwner) { updatedGvLogout ->
                onGvLogoutClicked(updatedGvLogout)
            }
            it.openManageCards?.observe(viewLifecycleOwner) { openManageCards ->
                openManageCards(openManageCards)
            }
            it.recommendedOptions?.observe(viewLifecycleOwner) { recommendedOptions ->
                onRecommendedOptionsChanged(recommendedOptions)
            }
            it.gvUnlocked?.observe(viewLifecycleOwner) { gvUnlocked ->
                onGvUnlockedChanged(gvUnlocked)
            }
            it.phoneSettingVisible?.observe(viewLifecycleOwner) { phoneSettingVisible ->
                setPhoneSettingVisible(phoneSettingVisible)
            }
            it.sodexoLoad?.observe(viewLifecycleOwner) { sodexoLoad ->
                showSodexoLoadBottomSheet(sodexoLoad)
            }
            it.refreshRequested?.observe(viewLifecycleOwner) { refreshRequested ->
                onRefreshRequested(refreshRequested)
            }
        }
    }

    private fun openManageCards(openManageCards: Boolean) {
        // Acts only on a true emission while the activity is alive; a false emission does nothing.
        if (openManageCards && activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            val quickOptions = paymentOptionViewModel?.quickOptions?.value
            val initiatedFrom = context?.getString(R.string.payu_view_all)!!
            val savedCardsFragment = SavedCardsFragment()
            val bundle = Bundle()
            // The current quick options go to SavedCardsFragment under the PayUSavedCards key,
            // with the add-card action flagged hidden and the view-all label as initiated_from.
            bundle.putParcelableArrayList("PayUSavedCards", quickOptions)
            bundle.putBoolean("should_hide_add_card", true)
            bundle.putString("initiated_from", initiatedFrom)
            savedCardsFragment.arguments = bundle
            // Navigation goes through the view model rather than through a fragment transaction
            // here.
            paymentOptionViewModel?.openFragment(savedCardsFragment, null)
            requireActivity().applicationContext?.let {
                AnalyticsUtils.logCheckoutL1CTAClickEvent(
                    it, "Manage Cards", "Quick Options"
                )
            }
        }

        }


    private fun onOtherOptionsChanged(it: ArrayList<PaymentMode>?) {
        // A null list hides the section and finishes the host activity if it is still alive.
        if (it == null) {
            otherOptionsLayout?.visibility = View.GONE
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                activity?.finish()
            }
        } else {
            // Each later non-null list is appended, so allPaymentModes accumulates across
            // emissions.
            allPaymentModes.addAll(it)
            checkoutOptionsLayout?.visibility = View.VISIBLE
            // A new adapter is built on every emission instead of updating the existing one.
            otherOptionsRecycler?.adapter = OtherPaymentOptionsAdapter(
                context, paymentOptionViewModel!!, it, childFragmentManager
            )
            context?.let {
                // Uses checkoutSessionId as last cached, which is null if the session id has not
                // emitted before this list.
                AnalyticsUtils.logCheckoutScreenLoadedEvent(
                    it, checkoutSessionId
                )
            }
        }
    }

    private fun onGvUnlockedChanged(it: Boolean) {
        // Only true has an effect; false leaves the GV sections as they are.
        if (it) {
            gvTitleLayout?.visibility = View.GONE
            gvUnlockLayout?.visibility = View.GONE
            isGvUnlockHidden = true
        }
    }

    private fun onGvDataChanged(it: ArrayList<PaymentMode>?) {
        if (it != null && it.isNotEmpty()) {
            gvTitleLayout?.visibility = View.VISIBLE
            // Keeps the mode chosen through view-all: expanded shows every option, otherwise at
            // most two are shown.
            if (isShowingAllQuickOptions) {
                showQuickOptions(it)
            } else {
                showTruncatedQuickOptions(it)
            }

            // These events carry the field values as they stand now. hasGvToken and
            // gvSavedOptionsCount are updated further down, so on the first emission they still
            // hold their previous values, false and 0.
            requireContext()?.let {
                AnalyticsUtils.logGvDataShown(
                    requireContext(),
                    "GV Data Shown",
                    lastRecommendedIndex,
                    hasGvToken,
                    isGvUnlockHidden,
                    gvSavedOptionsCount
                )

                AnalyticsUtils.logGVDataForKibana(
                    requireContext(),
                    "GV Data Shown",
                    lastRecommendedIndex,
                    gvSavedOptionsCount,
                    isGvUnlockHidden,
                    hasGvToken
                )

            }
        } else {
            // A null or empty list hides the whole quick-options block, including its title and
            // the view-all button.
            quickOptionsLayout?.visibility = View.GONE
            quickOptionsRecycler?.visibility = View.GONE
            viewAllButton?.visibility = View.GONE
            gvTitleLayout?.visibility = View.GONE
            gvTitleLayout?.visibility = View.GONE
        }

        // Show the stored GV phone number when a GV user token exists
        val storedUserToken = Utils.getGlobalVaultStoredUserToken(requireContext())
        // The token check uses the pair's first element, and the displayed text comes from its
        // second.
        if (!storedUserToken.first.isNullOrEmpty()) {
            val userTokenResult = Utils.getGlobalVaultStoredUserToken(requireContext())
            gvPhoneNumberText?.text = userTokenResult.second
            phoneSettingLayout?.visibility = View.VISIBLE

            // Track GV token availability and saved options count
            hasGvToken = true
            // With a token but an empty list, the count keeps its earlier value.
            if (it != null && it.isNotEmpty()) {
                gvSavedOptionsCount = it.size
            }
        }
    }

    private fun onCheckoutSessionIdChanged(it: Long?) {
        checkoutSessionId = it
    }

    private fun onSiSummaryTitleChanged(it: String?) {
        // Any emission shows the title, and a null value leaves it with empty text.
        siSummaryTitle?.visibility = View.VISIBLE
        siSummaryTitle?.text = it
    }

    private fun onGvLogoutClicked(it: Boolean) {
        // Runs for every emitted value, true or false. It clears the GV session and then logs an
        // event with an empty property map.
        paymentOptionViewModel?.clearGvSession()
        val properties = HashMap<String, Any>()
        AnalyticsUtils.logData(requireContext(), "GV Logout Clicked", properties)
    }


    override fun onClick(p0: View?) {
        val viewId: Int? = p0?.id
        when (viewId) {
            R.id.tvViewAll -> {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    // The button's current label decides the new mode: the view-all label expands
                    // the list, and any other label collapses it. The label is then flipped so the
                    // next tap does the opposite.
                    isShowingAllQuickOptions = viewAllButton?.text.toString() == context?.getString(
                        R.string.payu_view_all
                    )
                    if (isShowingAllQuickOptions) {
                        showQuickOptions(paymentOptionViewModel?.quickOptions?.value!!)
                        viewAllButton?.text = context?.getString(R.string.payu_view_less)
                    } else {
                        showTruncatedQuickOptions(paymentOptionViewModel?.quickOptions?.value!!)
                        viewAllButton?.text = context?.getString(R.string.payu_view_all)
                    }

                    AnalyticsUtils.logCheckoutL1CTAClickEvent(
                        requireActivity().applicationContext, "View All", "Quick Options"
                    )
                }
            }

            R.id.changeOfferButton -> {
                // Clicks that come within 2000 ms of an earlier accepted click are ignored, so
                // the offers open only once per burst of taps.
                if (MultipleClickHandler.isSafeOnClickListener(2000)) {
                    paymentOptionViewModel?.onChangeOfferClicked()
                }
            }

            R.id.tvGvUnlockSavedOptionsResultInfo -> {
                // Posting a layout id to the shared bottomSheet LiveData asks its observer to show
                // that sheet; the second element is null here.
                paymentOptionViewModel?.bottomSheet?.value =
                    Pair(R.layout.global_vault_info_bottomsheet, null)
            }

            R.id.tvGlobalVaultPhoneNumber, R.id.ivGvSettings -> {
                // Both the phone number and the settings icon reset GV state before the logout
                // sheet is requested.
                paymentOptionViewModel?.resetState(resetGlobalVault = true)
                paymentOptionViewModel?.bottomSheet?.value =
                    Pair(R.layout.global_vault_logout_bottomsheet, null)
            }
        }

    }

    private fun showQuickOptions(quickOptions: ArrayList<PaymentMode>) {
        gvUnlockContainer?.visibility = View.GONE
        quickOptionsRecycler?.visibility = View.VISIBLE
        // In expanded mode the button stays visible for more than two options so the user can
        // collapse the list; with two or fewer there is nothing to toggle.
        if (quickOptions.size > 2) {
            viewAllButton?.visibility = View.VISIBLE
        } else {
            viewAllButton?.visibility = View.GONE
        }
        // Vertical here, replacing the horizontal manager set in onCreateView.
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        quickOptionsRecycler?.adapter = QuickOptionsAdapter(
            requireActivity(), paymentOptionViewModel!!, quickOptions
        )
    }


    private fun onRecommendedOptionsChanged(it: ArrayList<PaymentMode>?) {
        if (it != null && it.isNotEmpty()) {
            val adapter = paymentOptionViewModel?.let { it1 ->
                RecommendedOptionAdapter(
                    context, it1, it
                )
            }
            recommendedOptionsRecycler?.adapter = adapter
            // The click listener is attached after the adapter is set on the RecyclerView and
            // receives this fragment.
            adapter?.setOnItemClickListener(RecommendedOptionClickListener(this))
            // A non-empty recommended list also reveals the quick-options block, even if an empty
            // quick list had hidden it.
            quickOptionsLayout?.visibility = View.VISIBLE
            recommendedOptionLayout?.visibility = View.VISIBLE
            lastRecommendedIndex = it.size - 1
        } else {
            recommendedOptionLayout?.visibility = View.GONE
        }
    }

    private fun showTruncatedQuickOptions(quickOptions: ArrayList<PaymentMode>) {
        gvUnlockContainer?.visibility = View.GONE
        quickOptionsLayout?.visibility = View.VISIBLE
        // For example, five options show the first two with view-all visible, and two options show
        // both with view-all hidden.
        if (quickOptions.size > 2) {
            viewAllButton?.visibility = View.VISIBLE
            quickOptionsRecycler?.adapter = QuickOptionsAdapter(
                requireActivity(),
                paymentOptionViewModel!!,
                ArrayList(quickOptions.take(2))
            )
        } else {
            viewAllButton?.visibility = View.GONE
            quickOptionsRecycler?.adapter = QuickOptionsAdapter(
                requireActivity(),
                paymentOptionViewModel!!,
                quickOptions
            )
        }
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun onSavedOptionsStateChanged(it: Boolean) {
        // True shows the no-saved-options text together with the unlock section and title. False
        // hides the unlock section and shows the title, phone setting and quick lists.
        if (it) {
            gvUnlockResultLayout?.visibility = View.VISIBLE
            gvUnlockResultText?.visibility = View.VISIBLE
            gvUnlockResultText?.text = context?.getString(R.string.payu_no_saved_options)
            gvUnlockLayout?.visibility = View.VISIBLE
            gvTitleLayout?.visibility = View.VISIBLE
        } else {
            gvUnlockLayout?.visibility = View.GONE
            gvTitleLayout?.visibility = View.VISIBLE
            phoneSettingLayout?.visibility = View.VISIBLE
            quickOptionsLayout?.visibility = View.VISIBLE
            quickOptionsRecycler?.visibility = View.VISIBLE
        }
    }

    private fun onRefreshRequested(it: Boolean) {
        // Puts the view model's savedOtherOptions back into otherOptions. That emission runs
        // onOtherOptionsChanged again, which appends to allPaymentModes and rebuilds the adapter.
        paymentOptionViewModel?.let { viewModel ->
            viewModel.otherOptions.value = viewModel.savedOtherOptions
        }
    }

    private fun onOfferVisibilityChanged(offerVisible: Boolean) {
        if (offerVisible) {
            changeOfferLayout?.visibility = View.VISIBLE
            // The text comes from InternalConfig.offerInfo, not from the emitted flag; a null
            // offerInfo leaves both fields empty.
            offerTitle?.text = InternalConfig.offerInfo?.title
            offerDetails?.text = InternalConfig.offerInfo?.description
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    private fun onUnlockStateChanged(isUnlocked: Boolean) {
        if (isUnlocked) {
        }
    }

    private fun showGvUnlockLayout(showUnlockLayout: Boolean) {
        gvUnlockLayout?.visibility = if (showUnlockLayout) View.VISIBLE else View.GONE
    }

    private fun setPhoneSettingVisible(visible: Boolean) {
        if (visible) {
            phoneSettingLayout?.visibility = View.VISIBLE
        } else {
            phoneSettingLayout?.visibility = View.GONE
        }
    }

    private fun showSodexoLoadBottomSheet(sodexoLoad: Pair<Boolean, SodexoCardOption?>) {
        // All four must hold: the load flag, a card, its balance, and a payment amount that parses
        // as a double. For example, an amount of "abc" gives null, and no sheet is shown.
        if (sodexoLoad.first && sodexoLoad.second != null && sodexoLoad.second?.balance != null && SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() != null) {
            val sodexoCard = sodexoLoad.second
            val balance = sodexoCard!!.balance!!
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()!!
            val clwHandler = ClwBottomSheetHandler(context, { loadAmount ->
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    val amount = loadAmount.toDouble()
                    sodexoCard.loadAmount = amount.toString()
                    paymentOptionViewModel?.loadSodexoCard(sodexoCard)
                }
            }, sodexoCard.bankName, balance, amount.toString())
            val bottomSheet = RoundedCornerBottomSheet.newInstance(
                R.layout.load_and_pay_bottom_sheet, clwHandler
            )
            // Shown through childFragmentManager, so the sheet belongs to this fragment.
            bottomSheet?.show(childFragmentManager, "bottomSheetFragment")
        }
    }
}
