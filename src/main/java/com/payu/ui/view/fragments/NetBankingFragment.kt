package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.BankAdapter
import com.payu.ui.model.adapters.OfferDetailsAdapter
import com.payu.ui.model.adapters.TopBankAdapter
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.BankListViewModel
import com.payu.ui.viewmodel.EmiViewModelFactory
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * Fragment class for displaying Net Banking options for payment.
 * Implements the [BankAdapter.OnBankAdapterListener] interface to handle bank selection events.
 */
internal class NetBankingFragment : Fragment(), BankAdapter.OnBankAdapterListener,
    View.OnClickListener, OfferDetailsAdapter.OnOfferDetailsListener {

    // UI components used across the fragment.
    private var changeOfferButton: TextView? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var changeOfferOption: RelativeLayout? = null
    /**
     * The fee added to the payment amount in the currency conversion header.
     */
    private var additionalCharge: Double = 0.0

    /*
 * Top Banks
 */
    private var topBanksRecycler: RecyclerView? = null
    private var topBankView: RelativeLayout? = null
    private var topBankAdapter: TopBankAdapter? = null
    /**
     * Tells onPaymentEvent whether the top bank adapter or the full bank adapter should make the
     * payment.
     */
    private var topBankSelected: Boolean = false

    // Arguments passed to the fragment.
    private var allBanks: ArrayList<PaymentOption>? = null
    private var offers: ArrayList<OfferInfo>? = null
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null

    private var banksRecycler: RecyclerView? = null
    private var bankAdapter: BankAdapter? = null
    private var offerDetailsAdapter: OfferDetailsAdapter? = null

    private var paymentViewModel: PaymentOptionViewModel? = null
    private var allBanksTitle: TextView? = null
    private var searchErrorLayout: LinearLayout? = null
    private var searchErrorText: TextView? = null

    // Initialized in onViewCreated.
    private var bankListViewModel: BankListViewModel? = null

    private var searchView: SearchView? = null
    private var searchEditText: EditText? = null
    private var searchIcon: ImageView? = null
    private var searchCloseButton: ImageView? = null
    private var otherOptionsLayout: LinearLayout? = null

    // Header and summary UI components
    private var addNewCardHeader: RelativeLayout? = null
    private var savedOptionTitle: TextView? = null
    private var offerText: TextView? = null
    private var addIcon: ImageView? = null
    private var rightArrow: ImageView? = null
    private var savedOptionDetails: TextView? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryLayout: RelativeLayout? = null
    private var searchViewLayout: RelativeLayout? = null

    /**
     * Override the onCreate method to get the bank lists, payment type, payment state and additional charge from the arguments.
     *
     * @param savedInstanceState the saved instance state Bundle object
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the arguments from the fragment's arguments.
        val arguments = arguments
        // Without arguments, every list and state stays null and the fee stays 0.0.
        if (arguments != null) {

            // Get the saved banks list and all banks list from the arguments.
            arguments.getParcelableArrayList<PaymentOption>("savedBanksList")
            allBanks = arguments.getParcelableArrayList("allBanksList")
            offers = arguments.getParcelableArrayList("offersList")
            // as? leaves the field null when the value is missing or has another type.
            paymentType = arguments.get("paymentType") as? PaymentType
            paymentState = arguments.get("paymentState") as? PaymentState
            // Bundle.getDouble returns 0.0 when the key is missing, so no fee is added.
            additionalCharge = arguments.getDouble("additionalCharge")
        }
    }

    /**
     * Override the onCreateView method to inflate the layout for the fragment and display the available Net Banking options.
     *
     * @param inflater the LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the view for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_net_banking, container, false)

    /**
     * Called immediately after [onCreateView] has returned, but before any saved state has been restored.
     *
     * @param view  The View returned by [onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     * saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the paymentViewModel object using the ViewModelProvider with the fragment's activity as the scope.
        paymentViewModel = ViewModelProvider(
                activity ?: throw Exception("Invalid Activity")
        )[PaymentOptionViewModel::class.java]

        val data: HashMap<String, Any> = HashMap()

        // The view model gets one of two inputs. If offers were passed, only offersList goes in.
        // Otherwise it gets the payment state, type and bank list, and any of these that are null
        // are left out of the map.
        if (offers.isNullOrEmpty()) {
            paymentState?.let { data["paymentState"] = it }
            paymentType?.let { data["paymentType"] = it }
            allBanks?.let { data["allBanksList"] = it }
        } else {
            offers?.let { data["offersList"] = it }
        }

        val application = requireActivity().application
        val factory = EmiViewModelFactory(application, data)
        // This view model is scoped to this fragment, while paymentViewModel is scoped to the
        // activity and shared with the other payment fragments.
        bankListViewModel = ViewModelProvider(this, factory)[BankListViewModel::class.java]

        // The log label is the flow level followed by the payment type name, for example "L2 NB".
        if (bankListViewModel?.isL3Flow == true) {
            paymentViewModel?.setScreenName("L3 " + paymentType?.name)
        } else {
            paymentViewModel?.setScreenName("L2 " + paymentType?.name)
        }

        // Bind views
        bindViews(view)

        // Adjust the margin based on the initial state
        adjustSearchIconMargin()

        // Observe viewModel
        observeViewModel()
    }

    /**
     * Bind views from the layout to the fragment's properties for easy access.
     * @param view The layout view for the fragment.
     */
    private fun bindViews(view: View) {
        banksRecycler = view.findViewById(R.id.rvAllBanks)
        addNewCardHeader = view.findViewById(R.id.rlHeaderAddNewCard)
        searchViewLayout = view.findViewById(R.id.rlSearchView)

        view.findViewById<RecyclerView>(R.id.rv_quick_options)
        view.findViewById<LinearLayout>(R.id.ll_quick_options)
        otherOptionsLayout = view.findViewById(R.id.llOtherOptions)

        view.findViewById<TextView>(R.id.tvGlobalVaultTitle)

        allBanksTitle = view.findViewById(R.id.tvAllBanks)
        searchErrorLayout = view.findViewById(R.id.llSearchError)
        searchErrorText = view.findViewById(R.id.tvSearchErrorText)

        savedOptionTitle = view.findViewById(R.id.tvAccessSavedOption)
        addIcon = view.findViewById(R.id.ivAddIcon)
        rightArrow = view.findViewById(R.id.ivRightArrow)
        savedOptionDetails = view.findViewById(R.id.tvAccessSavedOptionDetails)
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryLayout = view.findViewById(R.id.tv_si_summary_title_layout)

        // Offer
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        changeOfferOption = view.findViewById(R.id.changeOfferOption)
        offerText = view.findViewById(R.id.tvOfferText)

        changeOfferButton?.setOnClickListener(this)

        // Initialize the banksRecycler RecyclerView and set its layout manager to a LinearLayoutManager.
        banksRecycler?.layoutManager = LinearLayoutManager(context)

        // Top Banks Recycler
        topBanksRecycler = view.findViewById(R.id.rvTopBanks)
        // Top banks are laid out three to a row.
        topBanksRecycler?.layoutManager = GridLayoutManager(context, 3)
        topBankView = view.findViewById(R.id.rlTopBankView)

        // Initialize searchView
        searchView = view.findViewById(R.id.searchView)
        // These ids name child views inside the appcompat SearchView layout. findViewById returns
        // null when one is absent, and that field then stays null.
        searchEditText = searchView?.findViewById(R.id.search_src_text)
        searchIcon = searchView?.findViewById(R.id.search_button)

        searchCloseButton = searchView?.findViewById(R.id.search_close_btn)

        // Set OnClickListener for searchCloseButton
        searchCloseButton?.setOnClickListener { view: View -> clearSearch(view) }

        // Set OnClickListener for changeOfferButton
        changeOfferButton?.setOnClickListener { view: View -> onChangeOfferClicked(view) }

        // Set OnFocusChangeListener for searchEditText
        searchEditText?.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            onSearchFocusChanged(v, hasFocus)
        }

        // Set OnSearchClickListener for searchView
        searchView?.setOnSearchClickListener(View.OnClickListener { v: View ->
            resetOfferState(
                v
            )
        })

        // Set OnQueryTextListener for searchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                bankListViewModel?.onQueryTextChanged(query)
                // Returning false lets SearchView carry out its default action after the query is
                // passed to the view model.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                bankListViewModel?.onQueryTextChanged(newText)
                // Every keystroke is forwarded, and the filtered list reaches the adapters through
                // searchQuery and filterAdapters.
                return false
            }
        })

        // Clear search text
        searchView?.setQuery("", false)
        bankListViewModel?.resetSearch()

        // Moves focus off the search field if it already holds it, so the keyboard does not open
        // when the screen first appears.
        focusSearchLayout()

        // Set OnClickListener for otherOptionsLayout
        otherOptionsLayout?.setOnClickListener(this)

        searchErrorLayout?.setOnClickListener(this)
        addNewCardHeader?.setOnClickListener(this)
    }

    /**
     * Called when the change offer button is clicked.
     *
     * @param view The view that was clicked.
     */
    private fun onChangeOfferClicked(view: View?) {
        // Taps within 2000 ms of the previous accepted tap are dropped, so the offer sheet cannot
        // open twice.
        if(MultipleClickHandler.isSafeOnClickListener(2000L)){
            paymentViewModel?.onChangeOfferClicked()
        }
    }

    /**
     * Called when the search view is clicked.
     *
     * @param v The view that was clicked.
     */
    private fun resetOfferState(v: View?) {
        bankListViewModel?.let {
            // Opening the search hides the all banks title and the close button, clears the bank
            // selection and shows the search hint icon.
            it.allBanksTitleVisible.value = false
            it.searchCloseVisible.value = false
            it.resetSelection.value = true
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so an opened search field stretches
            // across the row.
            it.searchWidth.value = -1
            it.searchDrawable.value = true
        }
    }

    /**
     * Called when the focus of the search edit text changes.
     */
    private fun onSearchFocusChanged(v: View?, hasFocus: Boolean) {
        // Check if the search edit text lost focus.
        if (!hasFocus) {
            bankListViewModel?.let { viewModel ->
                /**
                 * Hide the keyboard if the search text is not empty, otherwise reset the search.
                 */
                if (searchEditText?.text.toString().isNotEmpty()) {
                    // Focus lost with text typed only hides the keyboard and keeps the filter.
                    // Focus lost on an empty field resets the search state.
                    viewModel.hideKeyboard.value = true
                } else {
                    viewModel.resetSearch()
                }
            }
        }
    }

    /**
     * Clear the search text, request focus on the search and hide the close button when the search close button is clicked.
     *
     * @param view The search close button view.
     */
    private fun clearSearch(view: View) {
        bankListViewModel?.let {
            // Writing "" to searchText reaches the EditText through setSearchText, and the
            // SearchView's own text watcher then reports the change to onQueryTextChange.
            it.searchText.value = ""
            it.requestSearchFocus.value = true
            it.searchCloseVisible.value = false
        }
    }

    /**
     * Observes the ViewModel LiveData and updates the UI accordingly.
     */
    private fun observeViewModel() {
        // Observers are registered after bindViews, so every callback can use the bound views.
        bankListViewModel?.let { vm ->
            // Observe searchText LiveData and update the search view
            vm.searchText.observe(viewLifecycleOwner, Observer { text ->
                setSearchText(text)
            })

            // Observe searchIconified LiveData and update the searchView
            vm.searchIconified.observe(viewLifecycleOwner, Observer { iconified ->
                setSearchIconified(iconified)
            })

            // Observe hideKeyboard LiveData.
            vm.hideKeyboard.observe(viewLifecycleOwner, Observer { hideKeyboard ->
                hideKeyboard(hideKeyboard)
            })

            // Observe searchDrawable LiveData.
            vm.searchDrawable.observe(viewLifecycleOwner, Observer { searchDrawable ->
                setSearchDrawable(searchDrawable)
            })


            vm.searchWidth.observe(viewLifecycleOwner, Observer { width ->
                setSearchWidth(width)
            })

            vm.resetSelection.observe(viewLifecycleOwner) { resetSelection ->
                resetBankSelection(resetSelection)
            }

            vm.searchCloseVisible.observe(viewLifecycleOwner) { isVisible ->
                setSearchCloseVisible(isVisible)
            }

            vm.allBanksTitleVisible.observe(viewLifecycleOwner) { isVisible ->
                setAllBanksTitleVisible(isVisible)
            }

            vm.searchQuery.observe(viewLifecycleOwner) { query ->
                filterAdapters(query)
            }

            vm.refreshSearchIcon.observe(viewLifecycleOwner) { refresh ->
                onRefreshSearchIcon(refresh)
            }

            vm.allBanksTitle.observe(viewLifecycleOwner) { title -> setAllBanksTitle(title) }
            vm.requestSearchFocus.observe(viewLifecycleOwner) { focus -> this.requestSearchFocus(focus) }

            vm.showCurrencyConversion.observe(viewLifecycleOwner) { isSearch ->
                showCurrencyConversion(isSearch)
            }

            vm.upiAvailable.observe(viewLifecycleOwner) { tez -> showSavedOptions(tez) }

            vm.tezomniAvailable.observe(viewLifecycleOwner) { isTrue ->
                showSavedOptionDetails(isTrue)
            }

            vm.offerTextVisible.observe(viewLifecycleOwner) { offerVisible ->
                setOfferTextVisible(offerVisible)
            }

            // Observe banksList LiveData and set banks list in the adapter
            vm.bankList.observe(viewLifecycleOwner, Observer { banksList ->
                setBankList(banksList)
            })

            vm.offerDetailsList.observe(viewLifecycleOwner, Observer { offersList ->
                setOfferDetailsList(offersList)
            })

            vm.searchViewVisible.observe(viewLifecycleOwner, Observer { searchViewVisible ->
                setSearchViewVisible(searchViewVisible)
            })

            vm.searchLayoutVisible.observe(viewLifecycleOwner, Observer { searchViewLayoutVisible ->
                setSearchLayoutVisible(searchViewLayoutVisible)
            })

            vm.siSummaryTitle.observe(viewLifecycleOwner, Observer { siSummaryTitle ->
                showSiSummary(siSummaryTitle)
            })
        }

        // The observers on the shared activity-scoped view model follow the view's lifecycle.
        paymentViewModel?.let { vm ->
            vm.changeOfferVisible.observe(viewLifecycleOwner) { isChangeOfferVisible ->
                showChangeOffer(isChangeOfferVisible)
            }
            vm.upiOptionsChanged.observe(viewLifecycleOwner) { value ->
                updateUpiOptions(value)
            }

            vm.proceedPaymentEvent.observe(viewLifecycleOwner) { event ->
                onPaymentEvent(event)
            }
        }
        // The top bank visibility is applied after the other observers are registered.
        bankListViewModel?.topBanksVisible?.observe(viewLifecycleOwner) { topBanksVisible ->
            setTopBanksVisible(topBanksVisible)
        }
    }

    /**
     * Resets the selection of the bank adapter when requested.
     *
     * @param resetSelection whether the selection should be reset
     */
    private fun resetBankSelection(resetSelection: Boolean) {
        // A false value leaves the current selection in place.
        if (resetSelection) {
            bankAdapter?.resetSelection()
        }
    }

    /**
     * Sets the SI summary title based on the given string value.
     *
     * @param s The SI summary title string value; nothing is shown when it is null or empty.
     */
    private fun showSiSummary(s: String?) {
        // A null or empty title leaves the summary layout as it was. It is never hidden here.
        if (!s.isNullOrEmpty()) {
            siSummaryLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = s
        }
    }

    /**
     * Sets the bank list to the bank adapter and updates the UI accordingly.
     *
     * @param banksList The list of banks to set to the adapter.
     */
    private fun setBankList(banksList: ArrayList<PaymentOption>?) {
        // Set the bank list to the adapter if the banksList is not null
        banksList?.let {
            // The top bank grid is only built for net banking when Utils has a non-empty top bank
            // list. In every other case both top bank views are hidden, and the full bank list is
            // still shown.
            if(banksList.firstOrNull()?.paymentType == PaymentType.NB && Utils.getTopBankList().isNotEmpty()){
                topBankAdapter = TopBankAdapter(requireActivity(), this, paymentType!!, Utils.getTopBankList(), paymentState, childFragmentManager)
                topBanksRecycler?.adapter = topBankAdapter
            } else {
                // Make the topBanksRecycler gone
                topBanksRecycler?.visibility = View.GONE
                topBankView?.visibility = View.GONE
            }
            // Every new list replaces the adapter, so any earlier selection in the list is lost.
            // This also happens when updateUpiOptions posts a new bankList.
            bankAdapter = BankAdapter(requireActivity(), this, paymentType!!, banksList, paymentState)
            banksRecycler?.adapter = bankAdapter
        }
    }

    /**
     * Sets the request search focus based on the given boolean value.
     *
     * @param isFocusRequested the boolean value to determine if the focus should be requested or not
     */
    private fun requestSearchFocus(isFocusRequested: Boolean) {
        // A false value never clears focus.
        if (isFocusRequested) {
            searchEditText?.requestFocus()
        }
    }

    /**
     * Shows or hides the currency conversion header with the total amount.
     *
     * @param isSearch whether the currency conversion header should be shown
     */
    private fun showCurrencyConversion(isSearch: Boolean) {
        if (isSearch) {
            val amount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull()
            // The fee is added to the parameter amount before formatting. For example, "100.00"
            // plus 2.5 gives 102.5.
            val totalAmount = amount?.plus(additionalCharge)
            addNewCardHeader?.visibility = View.VISIBLE
            // Change the header title
            savedOptionTitle?.text = context?.getString(R.string.payu_choose_currency_to_pay)
            // Show the equivalent amount
            savedOptionDetails?.text = context?.getString(R.string.payu_equivalent_to_amount, Utils.formatAmount(totalAmount?.toString()))
            savedOptionDetails?.visibility = View.VISIBLE
            // Change the header icon
            addIcon?.setImageResource(R.drawable.payu_all_currencies)
            // The currency header is informational only, so the arrow is hidden.
            rightArrow?.visibility = View.GONE
        } else {
            addNewCardHeader?.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the change offer UI based on the value of isChangeOfferVisible.
     *
     * @param isChangeOfferVisible a Boolean indicating whether the change offer UI should be visible
     */
    private fun showChangeOffer(isChangeOfferVisible: Boolean) {
        // The change offer row is only shown once a bank adapter exists. If changeOfferVisible
        // arrives before the bank list, the row stays hidden until the value is posted again.
        if (bankAdapter != null) {
            if (isChangeOfferVisible) {
                changeOfferOption?.visibility = View.VISIBLE
                offerTitle?.text = InternalConfig.offerInfo?.title
                offerDetails?.text = InternalConfig.offerInfo?.description
            } else {
                changeOfferOption?.visibility = View.GONE
            }
        } else {
            changeOfferOption?.visibility = View.GONE
        }
    }

    /**
     * Updates the available UPI options based on the current payment type.
     *
     * @param upiOptionAvailable the changed value
     */
    private fun updateUpiOptions(upiOptionAvailable: Boolean) {
        paymentType?.let { paymentType ->
            bankListViewModel?.let {
                /**
                 * Check if the payment type is UPI and update the UI accordingly.
                 * If the payment type is not UPI, update the UI with the available payment types.
                 */
                when (paymentType) {
                    PaymentType.UPI -> {
                        // Both it.paymentOptions!! calls require the bank list view model to hold
                        // payment options whenever the payment type is UPI.
                        it.upiAvailable.value = Utils.isPaymentTypeAvailable(
                            it.paymentOptions!!,
                            PaymentType.UPI
                        )
                        it.tezomniAvailable.value = Utils.isPaymentOptionAvailable(
                            it.paymentOptions!!,
                            "TEZOMNI"
                        )
                        // The offer text is shown only when an offer is selected and that offer
                        // applies to UPI.
                        it.offerTextVisible.value = Utils.isOfferSelected() &&
                                Utils.isOfferAvailable(
                                    "UPI",
                                    PaymentType.UPI
                                )
                        // For UPI the list shown is reduced to the intent apps taken from the
                        // payment options, and posting it runs setBankList again.
                        it.bankList.value = it.paymentOptions?.let {
                            Utils.getIntentAppsList(
                                it
                            )
                        }
                    }
                    else -> {
                        it.bankList.value = it.paymentOptions
                    }
                }
            }
        }
    }

    /**
     * Sets the visibility of the top banks recycler and view based on the given boolean value.
     *
     * @param topBanksVisible the boolean value to determine if the top banks recycler and view are visible or not
     */
    private fun setTopBanksVisible(topBanksVisible: Boolean){
        if(topBanksVisible){
            topBankView?.visibility = View.VISIBLE
            topBanksRecycler?.visibility = View.VISIBLE
        } else {
            topBankView?.visibility = View.GONE
            topBanksRecycler?.visibility = View.GONE
        }
    }

    /**
     * Updates the visibility of the search view based on the given boolean value.
     *
     * @param searchViewVisible the boolean value to determine if the search view is visible or not
     */
    private fun setSearchViewVisible(searchViewVisible: Boolean) {
        // The flag is applied inverted: true hides the search view.
        searchView?.visibility = if (searchViewVisible) View.GONE else View.VISIBLE
    }

    /**
     * Updates the visibility of the search layout based on the given boolean value.
     *
     * @param searchLayoutVisible the boolean value to determine if the search layout is visible or not
     */
    private fun setSearchLayoutVisible(searchLayoutVisible: Boolean) {
        // The flag is applied inverted: true hides the search layout.
        searchViewLayout?.visibility = if (searchLayoutVisible) View.GONE else View.VISIBLE
    }

    /**
     * Updates the visibility of the saved options view based on the given boolean value.
     *
     * @param value the boolean value to determine if the saved options view is visible or not
     */
    private fun showSavedOptions(value: Boolean) {
        // This reuses the add new card header as the UPI ID entry row. The details line stays
        // hidden unless TEZOMNI is available.
        if (value) {
            addNewCardHeader?.visibility = View.VISIBLE
            savedOptionTitle?.text = context?.getString(R.string.payu_pay_by_upi_id)
            savedOptionDetails?.text = context?.getString(R.string.payu_or_phone_number)
            savedOptionDetails?.visibility = View.GONE
        } else {
            addNewCardHeader?.visibility = View.GONE
        }
    }

    /**
     * Shows the details of saved option based on the given value.
     *
     * @param value the value indicating whether to show saved option details or not
     */
    private fun showSavedOptionDetails(value: Boolean) {
        // This only ever shows the details line. Hiding it is left to showSavedOptions.
        if (value) {
            savedOptionDetails?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the visibility of the offer text view based on the given visibility flag.
     *
     * @param visibility the flag indicating the visibility of the offer text view
     */
    private fun setOfferTextVisible(visibility: Boolean) {
        if (visibility) {
            offerText?.visibility = View.VISIBLE
        } else {
            offerText?.visibility = View.GONE
        }
    }

    /**
     * Sets the title of all banks.
     *
     * @param title The title of all banks to be set.
     */
    private fun setAllBanksTitle(title: String?) {
        allBanksTitle?.text = title
    }

    /**
     * Filters the banks adapter and offer details adapter based on the given search query.
     *
     * @param query The search query to filter the adapters with.
     */
    private fun filterAdapters(query: String?) {
        (bankAdapter ?: offerDetailsAdapter)?.filter?.filter(query)
    }

    /**
     * Shows an error message and displays the search error layout or banks recycler view based on the provided parameters.
     * @param shouldShowErrorView A boolean indicating whether to show the error view or not.
     * @param searchText The search text that triggered the error.
     */
    override fun showError(shouldShowErrorView: Boolean, searchText: String?) {
        /**
         * Check if the error view should be shown.
         * If true, hide the banks recycler view and show the search error layout.
         * Otherwise, show the banks recycler view and hide the search error layout.
         */
        if (shouldShowErrorView) {
            banksRecycler?.visibility = View.GONE
            searchErrorLayout?.visibility = View.VISIBLE
            // The no-results message includes the text the user typed.
            searchErrorText?.text = resources.getString(R.string.payu_no_results_found_related_to, searchText)
        } else {
            banksRecycler?.visibility = View.VISIBLE
            searchErrorLayout?.visibility = View.GONE
        }
    }

    /**
     * Sets the search text to the search edit text.
     *
     * @param text The search text to set.
     */
    private fun setSearchText(text: String?) {
        searchEditText?.setText(text)
    }

    /**
     * Toggles the visibility of the search close button.
     *
     * @param isVisible A boolean indicating whether the search close button should be visible or not.
     */
    private fun setSearchCloseVisible(isVisible: Boolean) {
        // GONE is used rather than INVISIBLE, so the close button gives up its space when hidden.
        searchCloseButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Sets the iconified state of the searchView.
     *
     * @param iconified The iconified state to set.
     */
    private fun setSearchIconified(iconified: Boolean?) {
        searchView?.isIconified = iconified!!
    }

    /**
     * Refreshes the margin of the search icon.
     * @param hasFocus The changed value.
     */
    fun onRefreshSearchIcon(hasFocus: Boolean) {
        // The focus value is not used, and the same margin is applied every time.
        adjustSearchIconMargin()
    }

    /**
     * Sets the end margin of the search icon.
     */
    private fun adjustSearchIconMargin() {
        searchIcon?.let { searchIcon ->
            val searchIconParams = searchIcon.layoutParams as LinearLayout.LayoutParams
            // getDimension returns pixels as a float, and toInt truncates it. The cast requires
            // the search icon's parent to be a LinearLayout and throws otherwise.
            searchIconParams.marginEnd = searchIcon.resources.getDimension(R.dimen.payu_dimen_minus_12dp).toInt()
            searchIcon.layoutParams = searchIconParams
        }
    }

    /**
     * Toggles the visibility of the all banks title.
     *
     * @param isVisible A boolean indicating whether the all banks title should be visible or not.
     */
    private fun setAllBanksTitleVisible(isVisible: Boolean) {
        allBanksTitle?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Sets the width of the search view.
     *
     * @param width The width of the search view.
     */
    fun setSearchWidth(width: Int) {
        // Only the width field of the current layout params is changed.
        searchView?.let { it.layoutParams.width = width }
    }

    /**
     * Hides the keyboard from the search edit text.
     *
     * @param shouldHideKeyboard The changed value.
     */
    fun hideKeyboard(shouldHideKeyboard: Boolean) {
        // Return if the fragment is not attached to an activity.
        if (activity == null) {
            // This check comes first because requireActivity throws when the fragment is not
            // attached.
            return
        }

        // Check if the activity is finishing or destroyed
        val activity = requireActivity()
        // The input method is not touched while the activity is finishing or already destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Hide the keyboard.
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                    searchEditText?.windowToken,
                    0
            )
        }
    }

    /**
     * Sets the search drawable based on the given boolean value.
     *
     * @param showSearchDrawable A boolean value to determine if the search header icon should be visible.
     */
    fun setSearchDrawable(showSearchDrawable: Boolean) {
        /**
         * Set the search drawable for the search edit text view if showSearchDrawable is true
         * and the search edit text is not null.
         */
        if (showSearchDrawable) {
            searchEditText?.let { editText ->
                editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.payu_search_hint, 0, 0, 0)
                // getDimension returns pixels, so the padding follows the screen density.
                editText.compoundDrawablePadding = activity!!.resources.getDimension(R.dimen.payu_dimen_8dp).toInt()
            }
        }
    }

    /**
     * Moves the focus to the search view layout when the search edit text has focus.
     */
    private fun focusSearchLayout() {
        // Focus moves to the layout only if that layout is focusable. When it moves, the search
        // field loses focus and onSearchFocusChanged runs.
        if (searchEditText?.hasFocus() == true && searchViewLayout != null) {
            /**
             * Check if the search view layout is focusable, and if so, set its focus.
             */
            searchViewLayout?.let { layout ->
                if (layout.isFocusable) {
                    layout.requestFocus()
                }
            }
        }
    }

    /**
     * Applies the selected offer for the chosen payment option.
     *
     * @param paymentOption the selected payment option
     * @param isOfferValid  the validity of the offer
     */
    override fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean) {
        // If Offer is not Cashback
        if (InternalConfig.offerInfo?.offerType != "CASHBACK") {
            // If offer is applicable then apply the offer
            InternalConfig.offerInfo?.discountDetailsOfOffers?.discount?.let {
                paymentViewModel?.updateOfferAmounts(
                        SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()?.minus(
                            it
                        ),
                        paymentOption.additionalCharge,
                        paymentOption.gst,
                        Utils.isEnachPayment(paymentOption.paymentType),
                        true)
            }
        }

        // For TWID and OLAM bank codes, update the offer validity
        val bankCode = Utils.getValueFromPaymentOption("bankCode", paymentOption.otherParams as? HashMap<String, Any>).toString()
        // Only these two bank codes pass the item's validity to the view model.
        if (bankCode == "TWID" || bankCode == "OLAM") {
            paymentViewModel?.updateOfferValidity(isOfferValid)
        }
    }

    /**
     * Updates the offer state when the item is unselected.
     */
    override fun itemUnSelected(){
        paymentViewModel?.let {
            // The eNACH flag comes from this fragment's payment type, not from an item.
            val isEnach = Utils.isEnachPayment(paymentType)
            // This is false when offerInfo or its discount details are null, or when the offer is
            // a cashback, because cashback offers never change the payable amount here.
            val shouldApplyOffer = InternalConfig.offerInfo?.discountDetailsOfOffers != null &&
                    InternalConfig.offerInfo?.offerType != "CASHBACK"

            // Called when the user clears a selection, so the view model can restore the amount to
            // match the offer.
            it.updateOfferState(isEnach, shouldApplyOffer)
        }
    }

    /**
     * Updates the offer validity and remembers whether the top bank adapter raised it.
     */
    override fun openBottomSheetOnValidation(isOfferValid: Boolean, isTopBankAdapter: Boolean) {
        // Remembers which adapter raised the validation, so that onPaymentEvent sends makePayment
        // to the top bank adapter or to the full bank adapter.
        topBankSelected = isTopBankAdapter
        paymentViewModel?.updateOfferValidity(isOfferValid)
        paymentViewModel?.updateOfferAmounts(isOfferApplied = isOfferValid)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id

        when (viewId) {
            R.id.llSearchError, R.id.llOtherOptions -> {
                // Tapping the error text or the other options row takes focus away from the search
                // field.
                focusSearchLayout()
            }

            R.id.rlHeaderAddNewCard -> {
                // allBanks must have been passed in the arguments, because this header is
                // clickable whenever it is visible.
                val selectedPaymentOption = Utils.getUpiCollectPaymentOption(allBanks!!)

                (selectedPaymentOption as? UPIOption)?.let { selectedOption ->

                    val paymentFlowState = PaymentFlowState()

                    // With both UPI and TEZOMNI, the VPA flow opens and the header details line is
                    // shown. With UPI alone, the VPA flow opens without it. Otherwise the mobile
                    // number flow is used.
                    if (Utils.isPaymentOptionAvailable(allBanks!!, "UPI") && Utils.isPaymentOptionAvailable(allBanks!!, "TEZOMNI")) {
                        paymentFlowState.paymentState = PaymentState.VPAEligibility
                        savedOptionDetails?.visibility = View.VISIBLE
                    } else if (Utils.isPaymentOptionAvailable(allBanks!!, "UPI")) {
                        paymentFlowState.paymentState = PaymentState.VPAEligibility
                    } else {
                        paymentFlowState.paymentState = PaymentState.MobileEligibility
                    }

                    val paymentModel = Utils.getPaymentModel(selectedOption, paymentFlowState)

                    val fragment: Fragment = WalletFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("paymentModel", paymentModel)
                    fragment.arguments = bundle

                    // The tag "WalletFragment" names the opened screen for the shared view model.
                    paymentViewModel?.openFragment(fragment, "WalletFragment")
                    AnalyticsUtils.logL2ClickEvents(requireContext(), PaymentType.UPI, "Other")
                } ?: run {
                    // Shown when the bank list holds no UPI collect option, so no wallet screen is
                    // opened.
                    ViewUtils.showSnackBar(context?.getString(R.string.payu_please_try_another_payment), R.drawable.payu_upi, requireActivity())
                }
            }

                R.id.changeOfferButton -> {
                    if (MultipleClickHandler.isSafeOnClickListener()) {
                        paymentViewModel?.onChangeOfferClicked() ?: return
                    }
                }

                else -> {
                    // do nothing
                }
            }
    }

    /**
     * Handles the selection of an EMI payment option: bank options update the payment state,
     * other options show their EMI option list.
     *
     * @param paymentOption the payment option selected by the user
     */
    override fun emiSelected(paymentOption: PaymentOption) {
        // Returning here when optionList is null is what keeps the optionList!! in the EMI branch
        // below from throwing.
        paymentOption.optionList ?: return

        // Check if the selected option is an instance of EMIOption and get its values
        (paymentOption as? EMIOption)?.let { emiOption ->
            if (emiOption.isBankOption) {
                // Bails out if the fragment is detached or the API layer has not been initialised.
                // In that case the payment state is not updated.
                val activity = activity ?: return
                val apiLayer = SdkUiInitializer.getApiLayer() ?: return

                // Set the payment option data and update the payment state
                val paymentFlowState = PaymentFlowState()
                // Carries this fragment's payment state, which may be null, into the model passed
                // to the API layer.
                paymentFlowState.paymentState = paymentState

                val paymentModel = Utils.getPaymentModel(paymentOption, paymentFlowState)
                apiLayer.updatePaymentState(paymentModel, ViewUtils.getToolbar(activity.applicationContext, paymentOption.additionalCharge))
            } else {
                // Show the EMI options of the selected bank
                paymentViewModel?.showPaymentOptionList(paymentOption.optionList!!, PaymentType.EMI)
            }
        }
    }

    /**
     * This function sets the list of OfferInfo to the offerDetailsAdapter and also hides the change offer option.
     * @param offerDetailsList The list of OfferInfo to be set to the adapter.
     */
    private fun setOfferDetailsList(offerDetailsList: ArrayList<OfferInfo>?) {
        offerDetailsList?.let {
            // Set offerDetailsAdapter to the banks recycler
            offerDetailsAdapter = OfferDetailsAdapter(activity!!, this, it, paymentViewModel!!)
            banksRecycler?.adapter = offerDetailsAdapter
            // The change offer row is hidden while the user is picking from the offer list.
            changeOfferOption?.visibility = View.GONE
        }
    }

    /**
     * Performs necessary actions when a payment event occurs.
     *
     * @param event the Event object representing the payment event
     */
    private fun onPaymentEvent(event: Event?) {
        // Null events are ignored. The payment goes through the adapter that last raised
        // openBottomSheetOnValidation, and topBankSelected stays false until that callback runs.
        if(event != null){
            if(topBankSelected){
                topBankAdapter?.makePayment()
            } else {
                bankAdapter?.makePayment()
            }
        }
    }

    companion object
}
