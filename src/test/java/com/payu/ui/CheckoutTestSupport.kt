package com.payu.ui

import android.os.Looper
import android.widget.TextView
import com.payu.base.StandInApiLayer
import com.payu.base.models.InternalConfig
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.model.utils.MultipleClickHandler
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Opens the checkout with the example payment, as the calling app does. */
abstract class CheckoutTestSupport {
    lateinit var apiLayer: StandInApiLayer

    fun open(): CheckoutActivity {
        apiLayer = CheckoutExample.apiLayer()
        SdkUiInitializer.apiLayer = apiLayer
        return Robolectric.buildActivity(CheckoutActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Taps are debounced by a clock that earlier tests moved on, and AndroidX keeps the first test's
     * application for later view models unless it is let go.
     */
    @Before
    fun resetStatics() {
        MultipleClickHandler::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun clearCheckout() {
        SdkUiInitializer.apiLayer = null
        InternalConfig.offerInfo = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The text of the snackbar the activity shows, or null. */
    fun snackbarText(activity: CheckoutActivity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
