package com.payu.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.StandInApiLayer
import com.payu.base.models.InternalConfig
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.viewmodel.PaymentOptionViewModel
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens the checkout with the example payment, as the calling app does. */
abstract class CheckoutTestSupport {
    lateinit var apiLayer: StandInApiLayer
    lateinit var activity: CheckoutActivity

    fun open(): CheckoutActivity {
        apiLayer = CheckoutExample.apiLayer()
        // A static, so it is cleared in clearCheckout; otherwise the next test would see this
        // payment.
        SdkUiInitializer.apiLayer = apiLayer
        // setup() runs create, start and resume; idle() then runs the posted main looper work so
        // the first screen is in place.
        return Robolectric.buildActivity(CheckoutActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Taps are debounced by a clock that earlier tests moved on, and AndroidX keeps the first test's
     * application for later view models unless it is let go.
     */
    @Before
    fun resetStatics() {
        // Found by field name: renaming either field makes this throw NoSuchFieldException.
        // Setting null needs both to be nullable statics.
        MultipleClickHandler::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun clearCheckout() {
        SdkUiInitializer.apiLayer = null
        // Also static; a test that preselects an offer would otherwise pass it on to the next
        // test.
        InternalConfig.offerInfo = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The checkout's shared view model, the screen it shows, that screen's views and their texts. */
    fun shared() = ViewModelProvider(activity)[PaymentOptionViewModel::class.java]
    /**
     * Fails at once if no screen is in the container.
     */
    fun screen(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
    fun <T : View> view(id: Int, root: View = screen().requireView()): T = root.findViewById(id)
    fun text(id: Int, root: View = screen().requireView()) = view<TextView>(id, root).text.toString()

    /** Taps wait out the double-tap guard. */
    fun tap(id: Int, root: View = screen().requireView()) {
        // Moves the paused looper clock two seconds on, so the double-tap guard's window must stay
        // under two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view<View>(id, root).performClick()
        idle()
    }

    /** Types one key at a time. */
    fun type(id: Int, keys: String) {
        // One key at a time, so text watchers see each step, as a typist's input would (e.g. the
        // card number is grouped as it grows).
        keys.forEach { view<EditText>(id).append(it.toString()) }
        idle()
    }

    /** The text of the snackbar the activity shows, or null. */
    fun snackbarText(activity: CheckoutActivity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
