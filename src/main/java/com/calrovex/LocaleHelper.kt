package com.calrovex

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    /** Returns a context whose configuration carries the language [lang] ("en", "hi", ...). */
    fun setLocale(context: Context, lang: String): Context {
        val locale = Locale(lang)
        // This also changes the process-wide default locale, not only the returned context's.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
