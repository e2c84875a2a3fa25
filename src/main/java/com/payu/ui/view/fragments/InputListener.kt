package com.payu.ui.view.fragments

/**
 * Receives the text of a field watched by CardTextWatcher; requestCode is the field's view id.
 */
interface InputListener {
    /**
     * input carries the separators CardTextWatcher inserted.
     */
    fun onInputChanged(input: String, requestCode: Int)
}
