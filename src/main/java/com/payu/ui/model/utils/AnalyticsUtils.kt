/*
 * Every public logger here builds an event name and a property map and passes both to logData,
 * which writes one info line to the Android log. The GV loggers share gvProperties, so the plain
 * event and its "Kibana "-prefixed copy carry the same four keys. The object keeps no state
 * besides the constant tag, so its methods can be called in any order.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType

/**
 * Logs the checkout's analytics events, each with its properties, to the "PayUAnalytics" log.
 */
object AnalyticsUtils {

    private const val TAG = "PayUAnalytics"

    /**
     * The line reads "<package>: <event> {key=value, ...}". The keys keep the order given to
     * mapOf, and null values print as "null". For example, a null session id logs "Checkout Screen
     * Loaded {checkoutSessionId=null}".
     */
    fun logData(context: Context, eventName: String, properties: Map<String, Any?>) {
        Log.i(TAG, "${context.packageName}: $eventName $properties")
    }

    fun logCheckoutL1CTAClickEvent(context: Context, ctaName: String, section: String) {
        logData(context, "L1 CTA Clicked", mapOf("ctaName" to ctaName, "section" to section))
    }

    fun logCheckoutScreenLoadedEvent(context: Context, checkoutSessionId: Long?) {
        logData(context, "Checkout Screen Loaded", mapOf("checkoutSessionId" to checkoutSessionId))
    }

    /**
     * The trailing parameters come in a different order here than in logGVDataForKibana, and two
     * of them are Booleans, so a swapped pair still compiles. Pass these arguments by name.
     */
    fun logGvDataShown(context: Context, eventName: String, lastRecommendedIndex: Int, hasGvToken: Boolean, isGvUnlockHidden: Boolean, gvSavedOptionsCount: Int) {
        logData(context, eventName, gvProperties(lastRecommendedIndex, gvSavedOptionsCount, isGvUnlockHidden, hasGvToken))
    }

    /** The same GV data as logGvDataShown, sent to the Kibana log. */
    fun logGVDataForKibana(context: Context, eventName: String, lastRecommendedIndex: Int, gvSavedOptionsCount: Int, isGvUnlockHidden: Boolean, hasGvToken: Boolean) {
        // This writes to the same log as logData, with "Kibana " put before the event name. For
        // example, "GV Shown" becomes "Kibana GV Shown".
        logData(context, "Kibana $eventName", gvProperties(lastRecommendedIndex, gvSavedOptionsCount, isGvUnlockHidden, hasGvToken))
    }

    fun logL2ClickEvents(context: Context, paymentType: PaymentType, ctaName: String) {
        logData(context, "L2 CTA Clicked", mapOf("paymentType" to paymentType.name, "ctaName" to ctaName))
    }

    fun logMakePaymentEvent(context: Context, paymentOption: PaymentOption, screen: String, ctaName: String) {
        // An option without a payment type logs "paymentType=null" and does not fail.
        logData(context, "Make Payment", mapOf("paymentType" to paymentOption.paymentType?.name, "screen" to screen, "ctaName" to ctaName))
    }

    fun logGVProceedToPayClicked(context: Context, ctaText: String, position: Int) {
        logData(context, "GV Proceed To Pay Clicked", mapOf("ctaName" to ctaText, "position" to position))
    }

    /** The CTA name of a global vault option's type, or null for a type that has none. */
    fun getCTANameValueForPaymentType(paymentType: PaymentType): String? = when (paymentType) {
        PaymentType.CARD -> "Card"
        PaymentType.UPI -> "UPI"
        PaymentType.NB -> "Net Banking"
        PaymentType.SODEXO -> "Sodexo"
        PaymentType.CLOSED_LOOP_WALLET -> "Closed Loop Wallet"
        else -> null
    }

    /**
     * The keys are written in the order listed here, whichever order the callers' parameters take.
     */
    private fun gvProperties(lastRecommendedIndex: Int, gvSavedOptionsCount: Int, isGvUnlockHidden: Boolean, hasGvToken: Boolean) = mapOf(
        "lastRecommendedIndex" to lastRecommendedIndex,
        "gvSavedOptionsCount" to gvSavedOptionsCount,
        "isGvUnlockHidden" to isGvUnlockHidden,
        "hasGvToken" to hasGvToken
    )
}
