/*
 * Detects pastes by hooking the text context-menu action. The listener is called after the
 * superclass has handled the action, so the pasted text is already in the field when the listener
 * runs.
 */
package com.payu.ui.model.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that tells its listener when text is pasted into it.
 */
class MonitoringEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * Holds one listener at a time; passing null stops the notifications.
     */
    private var monitorListener: OnMonitorListener? = null

    fun setOnMonitorListener(listener: OnMonitorListener?) {
        monitorListener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        // Both paste actions count as a paste. The listener hears of them even when the superclass
        // returns false.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            monitorListener?.onTextPaste()
        }
        return handled
    }

    interface OnMonitorListener {
        fun onTextPaste()
    }
}
