package com.payu.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A request to the screen (a sheet to open, a call to make, a message to show): each value is
 * carried out once, by the first observer that gets it. A screen whose view is made anew (back
 * from another screen) observes again, and so neither repeats the last request nor carries out
 * the next one twice.
 */
class RequestLiveData<T> : MutableLiveData<T>() {
    private var pending = false

    /**
     * Delivers only while a value is pending, so a newly registered observer skips the value
     * replayed on start. The first delivery clears the flag for every observer.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) {
            if (pending) {
                pending = false
                observer.onChanged(it)
            }
        }

    override fun setValue(value: T) {
        // Set before super.setValue, which dispatches at once to active observers.
        pending = true
        super.setValue(value)
    }
}
