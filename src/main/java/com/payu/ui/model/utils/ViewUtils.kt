package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.PayUToolbar
import com.payu.ui.R
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.ToolTipModel

/**
 * View helpers shared by the payment screens: theme colours from the merchant's config (a colour
 * string such as "#0A7AFF") with a colour resource as fallback, snackbars, the soft keyboard, the
 * progress dialog, tooltips and enabled states.
 */
object ViewUtils {

    /**
     * The alpha of a disabled view; enableView restores 1.
     */
    private const val DISABLED_ALPHA = 0.5f

    /**
     * Each of these holds one shared instance. Showing a new one replaces the old, and hiding
     * clears the reference.
     */
    private var snackBar: Snackbar? = null
    private var progressDialog: Dialog? = null
    private var toolTip: PopupWindow? = null

    /** The colour the string names, or the fallback resource's colour when it names none. */
    @ColorInt
    private fun parseColor(context: Context, color: String?, @ColorRes defaultColorRes: Int): Int =
        parseColor(color) ?: ContextCompat.getColor(context, defaultColorRes)

    private fun parseColor(color: String?): Int? =
        try {
            // Blank text, and strings Color.parseColor rejects, fall back; surrounding spaces are
            // trimmed first. "#RRGGBB", "#AARRGGBB" and names such as "red" are accepted.
            color?.takeIf { it.isNotBlank() }?.let { Color.parseColor(it.trim()) }
        } catch (e: IllegalArgumentException) {
            null
        }

    /**
     * The result truncates: 8dp at density 2.75 gives 22px.
     */
    private fun dp(context: Context, value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    fun isInternetAvailable(context: Context): Boolean {
        // A missing connectivity service counts as offline.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Shows the message with the icon at the bottom of the activity. The no-internet snackbar
     * stays until it is dismissed (NetworkManager does so once online); the others time out.
     */
    fun showSnackBar(message: String?, @DrawableRes iconRes: Int, activity: Activity?) {
        // A finishing activity gets no snackbar.
        if (activity == null || activity.isFinishing) return
        // Only one snackbar is kept, so a new message replaces the one showing.
        snackBar?.dismiss()
        // The icon decides the duration. The no-internet snackbar must use payu_no_internet to
        // stay up.
        val duration = if (iconRes == R.drawable.payu_no_internet) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
        snackBar = Snackbar.make(activity.findViewById(android.R.id.content), message ?: "", duration).apply {
            // The icon goes on the Material library's own text view. If that view is not found,
            // the message shows without an icon.
            view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
                setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
                compoundDrawablePadding = dp(activity, 8)
            }
            show()
        }
    }

    fun dismissSnackBar() {
        snackBar?.dismiss()
        snackBar = null
    }

    fun showNetworkError(context: Context?) {
        context ?: return
        // The application context outlives the screen, so the watch survives the activity. The
        // snackbar still needs an Activity and is skipped for any other context.
        NetworkManager.registerReceiver(context.applicationContext)
        showSnackBar(context.getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, context as? Activity)
    }

    /** The toolbar handed to the api layer with a payment. */
    fun getToolbar(context: Context, additionalCharge: Double?) = PayUToolbar()

    fun updateBackgroundColor(context: Context, view: View?, color: String?, @ColorRes defaultColorRes: Int) {
        // This tints the background rather than replacing it, so the drawable's shape and corners
        // stay.
        view?.backgroundTintList = ColorStateList.valueOf(parseColor(context, color, defaultColorRes))
    }

    /** Leaves the button's own text colour when the string names no colour. */
    fun updateButtonTextColor(button: Button?, color: String?) {
        parseColor(color)?.let { button?.setTextColor(it) }
    }

    fun updateTextColor(context: Context, view: TextView?, color: String?, @ColorRes defaultColorRes: Int) {
        view?.setTextColor(parseColor(context, color, defaultColorRes))
    }

    fun updateStrokeColor(context: Context, view: View?, color: String?, @ColorRes defaultColorRes: Int) {
        setStroke(context, view, parseColor(context, color, defaultColorRes))
    }

    /** Without a colour the stroke takes the neutral colour of an unfocused field. */
    fun updateStrokeColor(context: Context, view: View?, @ColorRes colorRes: Int = R.color.payu_color_338f9dbd) {
        setStroke(context, view, ContextCompat.getColor(context, colorRes))
    }

    /**
     * mutate() gives this view its own drawable, so views sharing the resource keep their stroke.
     * A background that is not a GradientDrawable is left as it is. The stroke is 1dp wide.
     */
    private fun setStroke(context: Context, view: View?, @ColorInt color: Int) {
        (view?.background?.mutate() as? GradientDrawable)?.setStroke(dp(context, 1), color)
    }

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String?) {
        // Without a colour, the spinner keeps its theme tint.
        parseColor(color)?.let { progressBar?.indeterminateTintList = ColorStateList.valueOf(it) }
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = DISABLED_ALPHA
    }

    fun shakeAnimationInView(view: View) {
        // The view moves sideways up to 8dp and back, in four cycles over 500ms.
        view.startAnimation(TranslateAnimation(0f, dp(view.context, 8).toFloat(), 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(4f)
        })
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    fun showSoftKeyboard(view: View) {
        // The view is focused first, because showSoftInput acts on the focused view.
        view.requestFocus()
        inputMethodManager(view.context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Opens the keyboard for the activity's focused view. */
    fun showSoftKeyboard(activity: Activity) {
        activity.currentFocus?.let { showSoftKeyboard(it) }
    }

    fun hideSoftKeyboardFromToken(activity: Activity, view: View?) {
        // This falls back to the focused view, then to the decor view, so some window token is
        // always used.
        val token = (view ?: activity.currentFocus ?: activity.window.decorView).windowToken
        inputMethodManager(activity)?.hideSoftInputFromWindow(token, 0)
    }

    fun hideSoftKeyboard(activity: Activity?) {
        activity?.let { hideSoftKeyboardFromToken(it, null) }
    }

    /** A modal spinner; one at a time. */
    fun showProgressDialog(context: Context?) {
        // Skipped when a spinner is already showing or the activity is finishing.
        if (context == null || progressDialog?.isShowing == true || (context as? Activity)?.isFinishing == true) return
        progressDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog cannot be cancelled, so only hideProgressDialog closes it.
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        // The reference is cleared even when the dialog was no longer showing.
        progressDialog = null
    }

    /**
     * Keeps the overlay as tall as the layout it covers while it is shown; returns the listener to
     * hand back to removeViewTreeListener.
     */
    fun attachViewTreeListener(layout: View?, overlay: View?): ViewTreeObserver.OnGlobalLayoutListener? {
        layout ?: return null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // This runs on every layout pass. An overlay without layout params is left alone.
            val params = overlay?.layoutParams ?: return@OnGlobalLayoutListener
            // Setting layoutParams requests another layout, so it is done only when the height
            // differs; otherwise it would repeat on every pass.
            if (params.height != layout.height) {
                params.height = layout.height
                overlay.layoutParams = params
            }
        }
        layout.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun removeViewTreeListener(listener: ViewTreeObserver.OnGlobalLayoutListener?, view: View?) {
        // This must be the listener instance attachViewTreeListener returned, on the same view.
        listener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
    }

    /**
     * Shows the tooltip's text under the anchor. The popup takes no touches, so a tap goes to the
     * overlay beneath, whose handler closes it with hideToolTip.
     */
    fun showTextToolTip(activity: Activity, anchor: View, onDismiss: PopupWindow.OnDismissListener?, toolTipModel: ToolTipModel) {
        val padding = dp(activity, 8)
        showToolTip(anchor, onDismiss, TextView(activity).apply {
            text = toolTipModel.text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setPadding(padding, padding, padding, padding)
        })
    }

    /** Shows the tooltip's image under the anchor, as showTextToolTip does for text. */
    fun showImageToolTip(activity: Activity, anchor: View, onDismiss: PopupWindow.OnDismissListener?, toolTipModel: ToolTipModel) {
        showToolTip(anchor, onDismiss, ImageView(activity).apply { setImageResource(toolTipModel.imageRes) })
    }

    private fun showToolTip(anchor: View, onDismiss: PopupWindow.OnDismissListener?, content: View) {
        // One tooltip at a time. The previous one is dismissed first, which fires its onDismiss.
        hideToolTip()
        // The popup is not focusable, so the screen under it keeps focus.
        toolTip = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
            isTouchable = false
            setOnDismissListener(onDismiss)
            // Placed below the anchor, aligned to its end edge.
            showAsDropDown(anchor, 0, 0, Gravity.END)
        }
    }

    fun hideToolTip() {
        toolTip?.dismiss()
        toolTip = null
    }
}
