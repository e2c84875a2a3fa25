package com.payu.ui.viewmodel

/**
 * A one-off signal posted through LiveData; observers act on any non-null value.
 */
open class Event
