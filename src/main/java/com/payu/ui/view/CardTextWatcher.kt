package com.payu.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.view.fragments.InputListener

/**
 * Splits the text into groups of groupSize - 1 characters joined by the separator, e.g. card
 * numbers "4111 1111 1111" (groupSize 5, ' ') and expiry "12/27" (groupSize 3, '/'). The
 * separator '\u0000' leaves the text as typed. Every change is reported to the listener with the
 * id of editText.
 */
class CardTextWatcher(
    private val editText: EditText,
    private val groupSize: Int,
    private val separator: Char,
    private val listener: InputListener
) : TextWatcher {

    /**
     * This guards against re-entry, because replace() calls afterTextChanged again.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || formatting) return
        if (separator != '\u0000' && groupSize > 1) {
            // Existing separators are stripped and the text regrouped: "41111111" with groupSize 5
            // becomes "4111 1111".
            val formatted = s.filter { it != separator }.chunked(groupSize - 1).joinToString(separator.toString())
            // Skipping the replace when nothing changed ends the re-entry.
            if (formatted != s.toString()) {
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
            }
        }
        // The listener gets the text with separators, after formatting.
        listener.onInputChanged(s.toString(), editText.id)
    }
}
