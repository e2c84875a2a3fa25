package com.payu.ui

import com.payu.base.StandInApiLayer
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.DiscountDetails
import com.payu.base.models.EMIOption
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption

/**
 * The calling app's part: a payment of 1000.00 with options of each kind and four offers, handed to
 * the stand-in api layer. Start the checkout with:
 *     SdkUiInitializer.apiLayer = CheckoutExample.apiLayer()
 *     startActivity(Intent(context, CheckoutActivity::class.java))
 */
object CheckoutExample {
    /**
     * The Net Banking list marks only its last bank, Bank of India, as down, and the BIN table
     * marks the same bank down for card 401288. Offer order matters, because tests take
     * `offers[2]`, the no cost EMI offer, by index. That offer has no discount amount, while the
     * other three carry fixed amounts of 50, 100 and 75.
     */
    fun apiLayer() = StandInApiLayer(
        PayUPaymentParams(amount = "1000.00", phone = "9876543210",
            payUSIParams = PayUSIParams("1000.00", "month", 1, "2026-12-13", "2027-12-13")),
        CheckoutConfig(primaryColor = "#2E7D32", baseTextColor = "#FFFFFF", merchantLogo = R.drawable.payu_cards_placeholder,
            customNoteDetails = mapOf(PaymentType.SODEXO to "Sodexo meal cards pay for food and groceries only")),
        paymentModes = arrayListOf(
            PaymentMode("Cards (Credit/Debit)", PaymentType.CARD, arrayListOf(PaymentOption().apply { paymentType = PaymentType.CARD })),
            PaymentMode("Net Banking", PaymentType.NB, options(PaymentType.NB, "SBI" to "SBIB", "HDFC Bank" to "HDFB", "ICICI Bank" to "ICIB",
                "Axis Bank" to "AXIB", "Kotak Bank" to "162B", "Yes Bank" to "YESB", "Punjab National Bank" to "PNBB", "Bank of India" to "BOIB")
                .apply { last().isBankDown = true }),
            PaymentMode("UPI", PaymentType.UPI, options(PaymentType.UPI, "UPI ID" to "UPI", "Phone number" to "TEZOMNI", "PhonePe" to "PHONEPE",
                "Paytm" to "PAYTM", make = { UPIOption() }), isOfferAvailable = true),
            // A wallet asks for the payer's phone number first.
            PaymentMode("Wallets", PaymentType.WALLET, options(PaymentType.WALLET, "PhonePe Wallet" to "PPEW", "Amazon Pay" to "AMZPAY")
                .onEach { (it.otherParams as HashMap<String, Any?>)["paymentState"] = PaymentState.MobileEligibility }),
            PaymentMode("EMI", PaymentType.EMI, arrayListOf(
                emiGroup("Credit Card EMI", PaymentState.CardTenureEligibility, "HDFC Bank" to "HDFC", "ICICI Bank" to "ICICI"),
                emiGroup("Debit Card EMI", PaymentState.CardnumTenureEligibility, "HDFC Debit" to "HDFCD", "Axis Debit" to "AXISD"),
                emiGroup("Cardless EMI", PaymentState.MobilePanTenureEligibility, "ZestMoney" to "ZESTMON", "Bajaj Finserv" to "BAJFIN"),
                emiGroup("Pay Later EMI", PaymentState.CardnumMobileTenureEligibility, "Kotak Pay Later" to "KOTAKPL", "SBI Pay Later" to "SBIPL"),
                emiGroup("Card and Mobile EMI", PaymentState.CardMobileTenureEligibility, "IDFC First" to "IDFC", "RBL Bank" to "RBL")))
        ),
        offers = arrayListOf(
            OfferInfo("HDFC50", "Flat ₹50 off", "On HDFC Bank cards and net banking", "INSTANT", DiscountDetails(50.0),
                categories = arrayListOf("CC", "DC", "NB"), bankCodes = arrayListOf("HDFB", "HDFC"), cardBins = null),
            OfferInfo("UPI100", "₹100 cashback", "On payments by UPI", "CASHBACK", DiscountDetails(100.0), categories = arrayListOf("UPI")),
            OfferInfo("NOCOST", "No cost EMI", "On HDFC Bank credit card EMI", "INSTANT", null, isNoCostEmi = true,
                categories = arrayListOf("EMI"), bankCodes = arrayListOf("HDFC")),
            OfferInfo("PPEW75", "₹75 off", "On PhonePe Wallet", "INSTANT", DiscountDetails(75.0),
                categories = arrayListOf("WALLET"), bankCodes = arrayListOf("PPEW"))
        ),
        quickOptions = arrayListOf(
            PaymentMode("Saved cards", PaymentType.CARD, arrayListOf(
                savedCard("HDFC Bank", "4111 11XX XXXX 1111", CardScheme.VISA, CardType.CC, "1111"),
                savedCard("ICICI Bank", "5555 55XX XXXX 4444", CardScheme.MASTERCARD, CardType.DC, "4444").apply { isTokenTxn = true }), isGlobalVaultPaymentMode = true),
            PaymentMode("Sodexo", PaymentType.SODEXO, arrayListOf(SodexoCardOption().apply {
                // This meal card's balance of 1500.00 is above the 1000.00 payment amount.
                bankName = "Sodexo Meal Card"; paymentType = PaymentType.SODEXO; cardNumber = "6375 1234 5678 9012"; balance = "1500.00" })),
            PaymentMode("Closed loop wallet", PaymentType.CLOSED_LOOP_WALLET, arrayListOf(SodexoCardOption().apply {
                // This wallet's balance of 400.00 is below the 1000.00 payment amount.
                bankName = "Store Wallet"; paymentType = PaymentType.CLOSED_LOOP_WALLET; cardNumber = "9000 0000 0000 0001"; balance = "400.00" }))
        ),
        // The gateway's BINs: an HDFC credit card (EMI, the HDFC50 offer), an Axis debit card, a debit card of a bank that is down.
        cardBins = mapOf("411111" to binInfo(CardScheme.VISA, CardType.CC, "HDFC Bank", "HDFC"),
            "555555" to binInfo(CardScheme.MASTERCARD, CardType.DC, "Axis Bank", "AXIB"),
            "401288" to binInfo(CardScheme.VISA, CardType.DC, "Bank of India", "BOIB").apply { isBankDown = true }),
        // The payers with an account: a UPI ID and two phone numbers.
        payerAccounts = setOf("ravi.k@okhdfc", "9876543210", "9123456780")
    )

    /**
     * Only scheme, type, bank name and bank code are set. The caller can still adjust the returned
     * object, as the down-bank entry does with `isBankDown`.
     */
    private fun binInfo(scheme: CardScheme, type: CardType, bank: String, code: String) = CardBinInfo().apply {
        cardScheme = scheme; cardType = type; bankName = bank; bankCode = code
    }

    /**
     * Makes one option per (name, code) pair, in the given order, with the code under "bankCode".
     * `make` lets UPI build `UPIOption`s instead of the default. `otherParams` is created with
     * `hashMapOf`, which is what lets the wallet mode cast it to `HashMap` and add "paymentState"
     * afterwards.
     */
    private fun options(type: PaymentType, vararg banks: Pair<String, String>, make: () -> PaymentOption = { PaymentOption() }) =
        banks.mapTo(ArrayList()) { (name, code) ->
            make().apply { bankName = name; paymentType = type; otherParams = hashMapOf<String, Any?>("bankCode" to code) }
        }

    /** An EMI group names its banks' eligibility form; each bank has 3, 6 and 9 month tenures (9: a fee). */
    private fun emiGroup(name: String, state: PaymentState, vararg banks: Pair<String, String>) = EMIOption().apply {
        // The group row carries only the eligibility state, not a bank code.
        bankName = name
        paymentType = PaymentType.EMI
        otherParams = hashMapOf<String, Any?>("paymentState" to state)
        optionList = banks.mapTo(ArrayList()) { (bank, code) ->
            EMIOption().apply {
                bankName = bank
                paymentType = PaymentType.EMI
                // Bank rows are flagged as bank options and carry both the code and the state. The
                // tenure rows beneath them carry only the code.
                isBankOption = true
                otherParams = hashMapOf<String, Any?>("bankCode" to code, "paymentState" to state)
                // Each bank gets the same three tenures: 3 months at 13.0, 6 at 14.0 and 9 at 15.0
                // percent.
                optionList = arrayListOf(3 to 13.0, 6 to 14.0, 9 to 15.0).mapTo(ArrayList()) { (m, rate) ->
                    EMIOption().apply {
                        bankName = bank; paymentType = PaymentType.EMI; months = m; interestRate = rate
                        otherParams = hashMapOf<String, Any?>("bankCode" to code)
                        if (m == 9) additionalCharge = 99.0 // the bank's processing fee
                    }
                }
            }
        }
    }

    /**
     * The number is kept masked as given, and the token is what identifies the card. The BIN info
     * holds scheme and type but no bank name or code.
     */
    private fun savedCard(bank: String, number: String, scheme: CardScheme, type: CardType, token: String) = SavedCardOption().apply {
        bankName = bank
        paymentType = PaymentType.CARD
        cardNumber = number
        cardToken = token
        cardBinInfo = CardBinInfo().apply { cardScheme = scheme; cardType = type }
    }
}
