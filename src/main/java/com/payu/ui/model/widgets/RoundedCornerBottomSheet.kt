package com.payu.ui.model.widgets

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with rounded top corners that inflates the given layout and hands the inflated
 * view to its listener, which binds it. The listener also hears when the user closes the sheet.
 */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    private var listener: OnBottomSheetListener? = null

    /** May be set after show(): the view is handed over once the sheet inflates it. */
    fun setListener(listener: OnBottomSheetListener?) {
        this.listener = listener
    }

    /**
     * This needs the arguments set by newInstance; requireArguments throws for a sheet created any
     * other way.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt(LAYOUT_ID), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 16dp at density 3 gives a 48px radius.
        val radius = CORNER_RADIUS_DP * resources.displayMetrics.density
        (view.parent as? View)?.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            // cornerRadii pairs run top-left, top-right, bottom-right, bottom-left, so only the
            // top corners are rounded.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        // A listener set after the view is created never receives it.
        listener?.getInflatedView(view, this)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only a cancel (back, outside tap or swipe) reaches the listener; dismiss() from code
        // does not.
        listener?.handleBottomSheetClose()
    }

    interface OnBottomSheetListener {
        fun getInflatedView(v: View, parent: RoundedCornerBottomSheet)
        fun handleBottomSheetClose()
    }

    companion object {
        private const val LAYOUT_ID = "layoutId"
        private const val CORNER_RADIUS_DP = 16

        fun newInstance(@LayoutRes layoutId: Int, listener: OnBottomSheetListener? = null): RoundedCornerBottomSheet =
            RoundedCornerBottomSheet().apply {
                arguments = Bundle().apply { putInt(LAYOUT_ID, layoutId) }
                // The listener is not stored in the arguments. A sheet recreated by the system has
                // none until setListener is called.
                this.listener = listener
            }
    }
}
