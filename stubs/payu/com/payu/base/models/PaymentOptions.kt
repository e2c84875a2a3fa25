// Stand-in for the payment maker's base library (com.payu.base): the payment options it hands to the screens.
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** Parcelable through Java serialization, so every subclass reads back as its own class. */
abstract class SerialParcelable : Parcelable, Serializable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SerialParcelable> {
            @Suppress("DEPRECATION")
            override fun createFromParcel(source: Parcel) = source.readSerializable() as SerialParcelable
            override fun newArray(size: Int) = arrayOfNulls<SerialParcelable>(size)
        }
    }
}

enum class PaymentType { CARD, NB, UPI, WALLET, EMI, SODEXO, CLOSED_LOOP_WALLET, ENACH }

class PaymentMode(
    var name: String? = null,
    var type: PaymentType? = null,
    var optionDetail: ArrayList<PaymentOption>? = null,
    var isBankDown: Boolean = false,
    var isOfferAvailable: Boolean = false,
    var isGlobalVaultPaymentMode: Boolean = false
) : SerialParcelable()

/** otherParams is a HashMap<String, Any?> holding e.g. "bankCode"; optionList holds sub-options (EMI banks, tenures). */
open class PaymentOption : SerialParcelable() {
    var bankName: String? = null
    var paymentType: PaymentType? = null
    var otherParams: Any? = null
    var optionList: ArrayList<PaymentOption>? = null
    var additionalCharge: Double? = null
    var gst: Double? = null
    var isBankDown = false
}

open class CardOption : PaymentOption() {
    var cardNumber: String = ""
    var nameOnCard: String? = null
    var expiryMonth: String? = null
    var expiryYear: String? = null
    var cvv: String? = null
    var cardBinInfo: CardBinInfo? = null
    var shouldSaveCard = false
}

class SavedCardOption : CardOption() {
    var cardToken: String? = null
    var isTokenTxn = false
}

/** fetchedStatus: -1 fetching, 0 failed, 1 balance fetched. */
class SodexoCardOption : CardOption() {
    var balance: String? = null
    var loadAmount: String? = null
    var fetchedStatus = 1
}

class UPIOption : PaymentOption() {
    var vpa: String? = null
}

/** A bank (isBankOption, optionList = tenures) or a tenure (months, interestRate a year in %, priced by calculateEmiApi). */
class EMIOption : CardOption(), Cloneable {
    var isBankOption = false
    var months = 0
    var interestRate = 0.0
    var emiValue: Double? = null
    var interestCharged: Double? = null
    var discount: Double? = null

    public override fun clone() = super.clone() as EMIOption
}

/** What the gateway knows of a card from its BIN (first six digits): scheme, type, issuing bank and whether it is down. */
class CardBinInfo : SerialParcelable() {
    var cardType: CardType? = null
    var cardCategory: String? = null
    var cardScheme: CardScheme? = null
    var bankName: String? = null
    var bankCode: String? = null
    var isBankDown = false
}

enum class CardType(val typeName: String) { CC("Credit Card"), DC("Debit Card") }

enum class CardScheme { VISA, MASTERCARD, MAESTRO, AMEX, RUPAY, DINERS, JCB, DISCOVER, SODEXO }
